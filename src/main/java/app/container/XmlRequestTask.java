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

import java.io.IOException;
import java.io.InputStream;

/**
 * Worker-thread task for ServiceHandler. It builds the input, reads an offline asset or calls the
 * network, transforms the body and posts the result to the handler.
 */
public class XmlRequestTask implements Runnable {
	public final ServiceHandler service;
	
	public final ServiceRequest request;

	public final Handler handler;

	public XmlRequestTask(ServiceHandler service, ServiceRequest request, Handler handler) {
		this.service = service;
		this.request = request;
		this.handler = handler;
	}

	@Override
	public void run() {
		ResultStatus status;
		ServiceResponse response = null;
		RequestInput credentials;
		String xml;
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
			    inputStream =  service.appContext.getAssetManager().open("responses/" + service.serviceName + "_Response.xml");
				xml = Helpers.readText(inputStream);
				// GetVersionsService is answered from the asset only once. Clearing the shared
				// flag sends later requests on this handler to the network.
				if("GetVersionsService".equals(service.serviceName)) {
					service.offlineMode = false;
				}
			}
			else {

				ServiceHttpRequest simpleXMLServiceRequest = new ServiceHttpRequest();                                  

				String url;
				if (UrlUtils.needsBaseUrl(service.endpoint) == true) {
					// baseUrl is the prefix stored by setBaseUrl, and the two strings are joined
					// as they are.
					url = service.baseUrl + service.endpoint;
				}
				else {
					url = service.endpoint;
				}	
				simpleXMLServiceRequest.context = service.appContext;
				simpleXMLServiceRequest.url = url;
				
				//send a GET or a POST depending on the request method
				if (this.request.method != null && this.request.method.equals("GET")) {
					xml = simpleXMLServiceRequest.get(credentials, status);	
				}
				else {
					xml = simpleXMLServiceRequest.post(credentials, status);
				}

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
			// After configure, the order is the configured transformer (listed twice), then
			// generic, then plain. The first that accepts wins.
			for(ResponseTransformer transformer : service.transformers) {
			    if (transformer.canTransform(xml)) {
			    	response = transformer.transform(xml, status);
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

			// Null when no transformer accepted the body or when the chosen one returned null.
			if (response == null) {
				//the service response could not be parsed
				status.setFailed();
				status.message = "Response could not be interpreted. No transformation was found.";
				response = new ErrorResponse();
			} else {
				status.setSucceeded();	
			}
			
			// send the service response back to the UI thread for further processing
            response.setStatus(status);	    

	        msg.obj = response;	            
	        // Sent before the session check, so the UI always receives this response.
	        handler.sendMessage(msg);
	        
	        String logoutVal = response.getField("MESSAGE");
	        if(logoutVal != null && logoutVal.equalsIgnoreCase("Your last session is no longer valid.")) {                
	                service.screenNavigator.activity.runOnUiThread(new XmlSessionExpiredNotifier(service));     
	        }
	            
		} catch (Exception ex) {
            //THIS IS WHERE THE FAILED REQUEST IS HANDLED
            response = new ErrorResponse();
            status.setFailed();
            status.setException(ex);
        	((ErrorResponse)response).status.code = status.code; 
        	((ErrorResponse)response).status.message = status.message;
        	msg.obj = response;	            
            handler.sendMessage(msg);			
		} finally {
			
		    // Closes the offline asset stream on every path. Close errors are ignored because the
		    // message has already been sent.
		    if (inputStream != null) {
		        try {
		            inputStream.close();
		        } catch (IOException e2) { /* ignore */ }
		    }
		}
	}         
}
