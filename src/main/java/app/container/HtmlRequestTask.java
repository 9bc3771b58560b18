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

import com.solteto.netxinvestor.nxcore.SimpleHTMLService;

import java.io.InputStream;

/**
 * Worker-thread task that fetches one HTML response, runs it through the service's transformers
 * and posts the result to the handler. Every early exit puts an ErrorResponse in msg.obj, sends it
 * and returns.
 */
public class HtmlRequestTask implements Runnable { 

	public final SimpleHTMLService service;
	
	public final ServiceRequest request;

	public final Handler handler;

	public HtmlRequestTask(SimpleHTMLService service, ServiceRequest request, Handler handler) {
		this.service = service;
		this.request = request;
		this.handler = handler;
	}

	@Override
	public void run() { 
		ResultStatus status;
		ServiceResponse response;
		RequestInput credentials;
		String html;
		AppComponents components;
		
		//complete the request:
		Message msg = Message.obtain();
		status = new ResultStatus();
		
		try {			
			
			//build the request input if the service settings ask for it
			credentials = new RequestInput();
			// The request input is built only when the settings carry request parameters.
			// Otherwise an empty RequestInput is sent.
			if (service.settings.getRequestParameters() != null) {          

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
			}                                      
			
			//execute service call
			//step 1: offline mode or service call
			if (service.offlineMode) {                                                          				
				// Offline responses come from a bundled asset. For serviceName "Quotes" the path
				// is responses/Quotes_Response.xml, with the .xml suffix even here.
				InputStream inputStream =  service.appContext.getAssetManager().open("responses/" + service.serviceName + "_Response.xml");
				html = Helpers.readText(inputStream);
			}
			else {
				//normal service call
				ServiceHttpRequest simpleHTMLServiceRequest = new ServiceHttpRequest();
				String url;
				// This is plain string concatenation, so any separator must already be in baseUrl
				// or endpoint.
				if (UrlUtils.needsBaseUrl(service.endpoint) == true) {
					url = service.baseUrl + service.endpoint;
				}
				else {
					url = service.endpoint;
				}
				simpleHTMLServiceRequest.context = service.appContext;
				simpleHTMLServiceRequest.url = url;			
				html = simpleHTMLServiceRequest.fetchHtml(credentials, status);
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
		            
			//convert the response to a service response object
			response = null;
			// The first transformer whose canTransform accepts the body wins, so the list order
			// sets precedence.
			for(ResponseTransformer transformer : service.transformers) {
			    if (transformer.canTransform(html)) {
			    	response = transformer.transform(html, status);
					// if the status is not OK set the callback to show the message:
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

			// Null when the list is empty, when no transformer accepted the body, or when the
			// chosen one returned null.
			if (response == null) {
				//the service response could not be parsed
				status.setFailed();
				status.message = "Response could not be interpreted. No transformation was found.";
				response = new ErrorResponse();
			} else {
				status.setSucceeded();	
			}
				
			response.setStatus(status);

			//send the service response back to the UI thread for further processing
			msg.obj = response;	            
			// The response goes out before the session check, so the UI gets it even when a logout
			// follows.
			handler.sendMessage(msg);
			
            String logoutVal = response.getField("MESSAGE");
            if(logoutVal != null && logoutVal.equalsIgnoreCase("Your last session is no longer valid.")) {                
            	components =  service.appContext.getSettings();
            	String isSessionValid = components.getProperties().get("isSessionValid");
            	// Boolean.valueOf is true only for "true" in any case. Null or any other value
            	// counts as an expired session.
            	service.sessionValid = Boolean.valueOf(isSessionValid);
            	if(!service.sessionValid) {                         
                    service.screenNavigator.activity.runOnUiThread(new HtmlSessionExpiredNotifier(service));   
            	}            	            	            
            	//Once showing the Logout pop up, set the condition back to true
            	components.getProperties().put("isSessionValid", "true");
            }	           		                        
			
		} catch (Exception ex) {            
            //THIS IS WHERE THE FAILED REQUEST IS HANDLED
            response = new ErrorResponse();
            // Any exception from the steps above, including a missing offline asset, ends here as
            // a failed status with the exception attached.
            status.setFailed();
            status.setException(ex);
        	((ErrorResponse)response).status.code = status.code; 
        	((ErrorResponse)response).status.message = status.message;
        	msg.obj = response;	            
            handler.sendMessage(msg);            
		}
	}			     	
}
