/*
 * Turns a ServiceRequest into a reply in stages: it builds RequestInput when the service has
 * request parameters, gets the response text from a bundled asset in offline mode or from
 * ServiceHttpRequest otherwise, and lets the first matching transformer parse it. A failure at a
 * stage sends an ErrorResponse carrying the status code and message and ends the run. After a
 * successful send it checks the MESSAGE field for an expired session and may post a notifier to
 * the activity's UI thread. The service supplies all settings, builder, transformers and context.
 */
package app.container;

import android.os.Handler;
import android.os.Message;

import c.b.a.a.c.m.Helpers;
import app.core.framework.service.api.ServiceResponse;
import app.core.framework.service.api.ResponseTransformer;
import app.core.framework.service.impl.ErrorResponse;
import app.core.framework.service.impl.ServiceHttpRequest;
import app.core.framework.service.impl.ServiceRequest;
import app.core.framework.service.impl.RequestInput;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.util.net.UrlUtils;

import com.solteto.netxinvestor.nxcore.SimpleHTMLService;

/**
 * Runs one request off the main thread and reports it through the handler as a message holding
 * either a ServiceResponse or an ErrorResponse.
 */
public class RequestRunnable
  implements Runnable
{
  public final SimpleHTMLService service;
  public final ServiceRequest request;
  public final Handler handler;
  
  public RequestRunnable(SimpleHTMLService service, ServiceRequest request, Handler handler)
  {
    this.service = service;
    this.request = request;
    this.handler = handler;
  }
  
  @Override
  public void run()
  {
    // Message.obtain takes a message from the pool; only obj is set, so the receiver tells
    // outcomes apart by the type of obj.
    Message message = Message.obtain();
    // One status is shared by the builder, the HTTP request and the transformers, so each stage's
    // failure code and message are read from it.
    ResultStatus status = new ResultStatus();
    try
    {
      RequestInput params = new RequestInput();
      // Without a request template the request is sent with an empty RequestInput.
      if (this.service.settings.getRequestParameters() != null)
      {
        params = this.service.requestBuilder.build(this.service.appContext, this.request, status);
        if (status.hasError())
        {
          ErrorResponse errorResponse = new ErrorResponse();
          errorResponse.status.code = status.code;
          errorResponse.status.message = status.message;
          message.obj = errorResponse;
          this.handler.sendMessage(message);
          return;
        }
      }
      String responseText;
      // Offline mode reads responses/<serviceName>_Response.xml from assets, and params go unused.
      if (this.service.offlineMode)
      {
        // read a bundled response instead of calling the server
        responseText = Helpers.readText(this.service.appContext.getAssetManager().open("responses/" + this.service.serviceName + "_Response.xml"));
      }
      else
      {
        ServiceHttpRequest requester = new ServiceHttpRequest();
        // Endpoints that need it get baseUrl prefixed with no separator added, e.g. base B and
        // endpoint E give BE.
        String url = UrlUtils.needsBaseUrl(this.service.endpoint) ? this.service.baseUrl + this.service.endpoint : this.service.endpoint;
        requester.context = this.service.appContext;
        requester.url = url;
        responseText = requester.fetchHtml(params, status);
        if (status.hasError())
        {
          ErrorResponse errorResponse = new ErrorResponse();
          errorResponse.status.code = status.code;
          errorResponse.status.message = status.message;
          message.obj = errorResponse;
          this.handler.sendMessage(message);
          return;
        }
      }
      ServiceResponse response = null;
      // Transformers are tried in list order; only the first whose canTransform accepts the text
      // is applied, and its failure ends the run.
      for (ResponseTransformer transformer : this.service.transformers)
      {
        if (!transformer.canTransform(responseText))
        {
          continue;
        }
        response = transformer.transform(responseText, status);
        if (status.hasError())
        {
          ErrorResponse errorResponse = new ErrorResponse();
          errorResponse.status.code = status.code;
          errorResponse.status.message = status.message;
          message.obj = errorResponse;
          this.handler.sendMessage(message);
          return;
        }
        break;
      }
      // No transformer matched or the list was empty: an ErrorResponse carrying the failed status
      // is still delivered like a normal response.
      if (response == null)
      {
        status.setFailed();
        status.message = "Response could not be interpreted. No transformation was found.";
        response = new ErrorResponse();
      }
      else
      {
        status.setSucceeded();
      }
      response.setStatus(status);
      message.obj = response;
      this.handler.sendMessage(message);
      // The session check runs on this worker thread after the reply has been sent.
      String text = response.getField("MESSAGE");
      // Matched ignoring case but otherwise only against this exact sentence.
      if (text != null && text.equalsIgnoreCase("Your last session is no longer valid."))
      {
        AppComponents components = this.service.appContext.getSettings();
        String sessionValid = components.getProperties().get("isSessionValid");
        // Boolean.valueOf is false for null and for any text other than true ignoring case, so a
        // missing property counts as an invalid session.
        this.service.sessionValid = Boolean.valueOf(sessionValid);
        if (!this.service.sessionValid)
        {
          // The notifier runs on the UI thread of the activity held by the service's
          // screenNavigator.
          this.service.screenNavigator.activity.runOnUiThread(new HtmlSessionExpiredNotifier(this.service));
        }
        // Reset to true afterwards, so a later expired-session message notifies again only if
        // something sets the property to false in between.
        components.getProperties().put("isSessionValid", "true");
      }
    }
    catch (Exception e)
    {
      // Any exception, including asset, builder or transformer failures, becomes an ErrorResponse
      // with status marked failed and the exception attached.
      ErrorResponse errorResponse = new ErrorResponse();
      status.setFailed();
      status.setException(e);
      errorResponse.status.code = status.code;
      errorResponse.status.message = status.message;
      message.obj = errorResponse;
      handler.sendMessage(message);
    }
  }
}
