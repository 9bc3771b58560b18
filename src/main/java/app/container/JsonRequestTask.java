/*
 * Runs one JSON service call for a SimpleJSONService and reports the outcome to a Handler as a
 * Message whose obj is a ServiceResponse. The request input is built first, then the body is read
 * from a bundled asset in offline mode or fetched over HTTP, passed through preprocessResponse,
 * and handed to the first transformer that accepts it. Failures become an ErrorResponse carrying
 * the status code and message. After the response is sent, a session-expiry message posts
 * JsonSessionExpiredNotifier to the activity's UI thread.
 */
package app.container;

import android.os.Handler;
import android.os.Message;

import c.b.a.a.c.m.Helpers;
import app.core.framework.service.impl.ErrorResponse;
import app.core.framework.service.impl.ServiceHttpRequest;
import app.core.framework.service.impl.ServiceRequest;
import app.core.framework.service.impl.RequestInput;
import app.core.framework.service.api.ServiceResponse;
import app.core.framework.service.api.ResponseTransformer;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.util.net.UrlUtils;

import com.solteto.netxinvestor.nxcore.SimpleJSONService;

import java.io.IOException;
import java.io.InputStream;

public class JsonRequestTask implements Runnable {
	
	public final SimpleJSONService service;
	
	public final ServiceRequest request;

	public final Handler handler;

	public JsonRequestTask(SimpleJSONService service, ServiceRequest request, Handler handler) {
		this.service = service;
		this.request = request;
		this.handler = handler;
	}

	@Override
	public void run() {
		ResultStatus status;
		ServiceResponse response = null;
		RequestInput credentials;
		String json = null;
	    InputStream inputStream = null;
	    
		//complete the request:
		Message msg = Message.obtain();
		status = new ResultStatus();
      	
		try {			       
		
			//build the request input
			credentials = service.requestBuilder.build(service.appContext, this.request, status);
            
			// if the status is not OK set the callback to show the message:
			if (status.hasError()) {
				response = new ErrorResponse();  
				((ErrorResponse)response).status.code = status.code; 
				((ErrorResponse)response).status.message = status.message;
	        	msg.obj = response;	            
	            handler.sendMessage(msg);
	            
				return;    	        
			}    
        
			//execute service call
			//step 1: offline mode or service call				
			if (service.offlineMode == true) { 
			    // Offline mode reads a canned body from assets, e.g. serviceName "Quotes" opens
			    // responses/Quotes_Response.json; the stream is kept in the outer variable so the
			    // finally block closes it.
			    inputStream =  service.appContext.getAssetManager().open("responses/" + service.serviceName + "_Response.json");
				json = Helpers.readText(inputStream);
				json = service.preprocessResponse(json);
			}
			else {

				ServiceHttpRequest simpleJSONServiceRequest = new ServiceHttpRequest();                                  

				String endpoint = service.endpoint;
				if (this.request.endpoint != null) {
					// The request's own endpoint is used for this request only.
					endpoint = this.request.endpoint;
				}
				String url;
				// If needsBaseUrl reports the endpoint as relative, baseUrl is prepended with no
				// separator added, so any slash must already be in one of the two strings.
				if (UrlUtils.needsBaseUrl(endpoint) == true) {
					url = service.baseUrl + endpoint;
				}
				else {
					url = endpoint;
				}	
				simpleJSONServiceRequest.context = service.appContext;
				simpleJSONServiceRequest.url = url;
				String _json = null;

				// The match is case-sensitive: only exactly "GET" sends a GET, while null, "get"
				// or any other method sends a POST.
				if (this.request.method != null && this.request.method.equals("GET")) {
					_json = simpleJSONServiceRequest.get(credentials, status);	
				}
				else {
					_json = simpleJSONServiceRequest.post(credentials, status);
				}
				// preprocessResponse runs before the status check, so it also sees the body of
				// failed calls.
				json = service.preprocessResponse(_json);

				// if the status is not OK set the callback to show the message:
				if (status.hasError()) {
					response = new ErrorResponse();
					((ErrorResponse)response).status.code = status.code; 
					((ErrorResponse)response).status.message = status.message;
		        	msg.obj = response;	            
		            handler.sendMessage(msg);
					
					return;	
				}
			} 	            


			//step 2: type of response
			response = null;
			// Transformers are tried in list order and only the first whose canTransform accepts
			// the body is used; if its transform returns null without an error, no other is tried
			// and the no-transformation error below follows.
			for(ResponseTransformer transformer : service.transformers) {
			    if (transformer.canTransform(json)) {

			    	response = transformer.transform(json, status);

					// if the status is not ok set the callback to show the message:
					if (status.hasError()) {
						response = new ErrorResponse();
						((ErrorResponse)response).status.code = status.code; 
						((ErrorResponse)response).status.message = status.message;
			        	msg.obj = response;	            
			            handler.sendMessage(msg);
			            
						return;				            
					}																
			    	break;
			    }
			}

			if (response == null) {
				// the service response could not be parsed
				status.setFailed();
				status.message = "Response could not be interpreted. No transformation was found.";
				response = new ErrorResponse();
			} else {
				status.setSucceeded();	
			}
			
			// send the service response back to the UI thread for further processing
            response.setStatus(status);	    

	        // The response goes to the handler before the session check, so the caller gets the
	        // result before the notifier is posted.
	        msg.obj = response;	            
	        handler.sendMessage(msg);
	        
	        String logoutVal = response.getField("MESSAGE");
	        if(logoutVal != null && logoutVal.equalsIgnoreCase("Your last session is no longer valid.")) {                
	                service.screenNavigator.activity.runOnUiThread(new JsonSessionExpiredNotifier(service));   	            
	        }
	            
		} catch (Exception ex) {
            //THIS IS WHERE THE FAILED REQUEST IS HANDLED
            response = new ErrorResponse();
            // Any exception from building, reading, fetching or transforming ends here as a failed
            // ErrorResponse with the exception recorded in the status.
            status.setFailed();
            status.setException(ex);	            
        	((ErrorResponse)response).status.code = status.code; 
        	((ErrorResponse)response).status.message = status.message;
        	msg.obj = response;	            
            handler.sendMessage(msg);			
		} finally {
			
		    // inputStream is only set in offline mode; close failures are ignored and do not
		    // change the reported result.
		    if (inputStream != null) {
		        try {
		            inputStream.close();
		        } catch (IOException e2) { /* ignore */ }
		    }
		}
	}         
}
