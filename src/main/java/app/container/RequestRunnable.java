package app.container;

import android.os.Handler;
import android.os.Message;

import c.b.a.a.c.m.p;
import app.framework.core.api.Response;
import app.framework.core.api.ResponseTransformer;
import app.framework.core.impl.ErrorResponse;
import app.framework.core.impl.HttpRequester;
import app.framework.core.impl.Request;
import app.framework.core.impl.RequestParams;
import app.framework.core.impl.ResultStatus;
import app.framework.util.net.UrlHelper;

import com.solteto.netxinvestor.nxcore.SimpleHTMLService;

import java.io.PrintStream;

/**
 * Runs one request off the main thread and reports it through the handler as a message holding
 * either a Response or an ErrorResponse.
 */
public class RequestRunnable
  implements Runnable
{
  public final SimpleHTMLService service;
  public final Request request;
  public final Handler handler;
  
  public RequestRunnable(SimpleHTMLService paramSimpleHTMLService, Request paramRequest, Handler paramHandler)
  {
    this.service = paramSimpleHTMLService;
    this.request = paramRequest;
    this.handler = paramHandler;
  }
  
  @Override
  public void run()
  {
    Message message = Message.obtain();
    ResultStatus status = new ResultStatus();
    try
    {
      RequestParams params = new RequestParams();
      // Without a request template the request is sent with empty RequestParams.
      if (this.service.config.getRequestTemplate() != null)
      {
        params = this.service.requestBuilder.build(this.service.app, this.request, status);
        PrintStream out = System.out;
        String requestText = "$$$$$$ Request is " + this.request;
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
      if (this.service.useLocalResponses)
      {
        // read a bundled response instead of calling the server
        responseText = p.q0(this.service.app.getAssetManager().open("responses/" + this.service.serviceName + "_Response.xml"));
      }
      else
      {
        HttpRequester requester = new HttpRequester();
        // Relative service URLs are prefixed with baseUrl; absolute ones pass unchanged.
        String url = UrlHelper.isRelative(this.service.url) ? this.service.baseUrl + this.service.url : this.service.url;
        requester.app = this.service.app;
        requester.url = url;
        responseText = requester.send(params, status);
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
      Response response = null;
      // The first transformer that accepts the text is used; later ones are not tried, even when
      // its transform fails.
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
      if (response == null)
      {
        status.fail();
        status.message = "Response could not be interpreted. No transformation was found.";
        response = new ErrorResponse();
      }
      else
      {
        // Cleared so a successful response carries no leftover failure state.
        status.reset();
      }
      response.setStatus(status);
      message.obj = response;
      this.handler.sendMessage(message);
      // The response is already sent; this check only updates session state.
      String text = response.getValue("MESSAGE");
      if (text != null && text.equalsIgnoreCase("Your last session is no longer valid."))
      {
        AppComponents components = this.service.app.getComponents();
        String sessionValid = components.getServiceManager().get("isSessionValid");
        // Boolean.valueOf gives false for null or anything but "true" ignoring case, which shows
        // the expiry notice on the UI thread.
        this.service.sessionValid = Boolean.valueOf(sessionValid);
        if (!this.service.sessionValid)
        {
          SimpleHTMLService expiredService = this.service;
          expiredService.container.activity.runOnUiThread(new HtmlSessionExpiredNotifier(expiredService));
        }
        // Set back to "true" so the notice needs a fresh invalid flag before it shows again.
        components.getServiceManager().put("isSessionValid", "true");
      }
    }
    catch (Exception e)
    {
      ErrorResponse errorResponse = new ErrorResponse();
      status.fail();
      status.setException(e);
      errorResponse.status.code = status.code;
      errorResponse.status.message = status.message;
      message.obj = errorResponse;
      handler.sendMessage(message);
    }
  }
}
