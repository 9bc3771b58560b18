/*
 * Configures and runs XML service calls: configure reads ServiceSettings into public fields, a
 * request builder and an ordered transformer list, and each request is handed to an XmlRequestTask
 * that reads those fields directly. sendRequest runs the task on the caller's thread, while
 * sendRequestAsync starts a new thread per call, and results arrive through the Handler.
 * setBaseUrl must be called before a relative endpoint is used, since the task joins baseUrl and
 * endpoint as they are.
 */
package app.container;

import android.os.Handler;

import c.b.a.a.c.m.Helpers;
import app.core.framework.service.impl.DefaultRequestBuilder;
import app.core.framework.service.impl.ScreenNavigator;
import app.core.framework.service.impl.GenericResponseTransformer;
import app.core.framework.service.impl.DefaultResponseTransformer;
import app.core.framework.service.impl.PlainResponseTransformer;
import app.core.framework.service.impl.ServiceRequest;
import app.core.framework.service.api.NetworkService;
import app.core.framework.service.api.RequestBuilder;
import app.core.framework.service.api.ResponseTransformer;
import app.core.framework.service.api.ServiceSettings;
import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.impl.ResultStatus;

import java.util.ArrayList;
import java.util.List;

public class ServiceHandler implements NetworkService {

    public AppContext appContext = null;
    public String baseUrl = null;
    public String endpoint = null;
    public String serviceName = null;
    public ScreenNavigator screenNavigator = null;
    public RequestBuilder requestBuilder = null;
    /**
     * Set by configure or setOfflineMode; XmlRequestTask also clears it after serving
     * GetVersionsService from assets.
     */
    public boolean offlineMode = false;
    public boolean verbose = false;

    /**
     * Tried in order by XmlRequestTask, which uses the first that accepts the body; configure only
     * appends, so configuring again adds entries after the existing ones.
     */
    public List<ResponseTransformer> transformers = null;

    public ServiceHandler() {
        this.transformers = new ArrayList<ResponseTransformer>();

    }

    @Override
    public void setContext(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void setScreenNavigator(ScreenNavigator screenNavigator) {
        this.screenNavigator = screenNavigator;
    }

    @Override
    public void sendRequest(ServiceRequest request, Handler handler) {
        // Runs the whole call on the current thread, so it blocks until the message has been sent
        // to the handler.
        new XmlRequestTask(this, request, handler).run();
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void sendRequestAsync(ServiceRequest request, Handler handler) {

    	// One new thread per call, with no pool or limit.
    	Runnable xmlRequestTask = new XmlRequestTask(this, request, handler);
        (new Thread(xmlRequestTask)).start();
    }

    @Override
    public void configure(ServiceSettings serviceSettings, ResultStatus status) {

        serviceName = serviceSettings.getServiceName();
        endpoint = serviceSettings.getEndpoint();
        serviceSettings.getRequestParameters();
        String s = serviceSettings.getOfflineFlag();
        //offline mode is only switched on, never off, by the settings
        if (s != null && Helpers.readsAsTrue(s)) {
            offlineMode = true;
        }

        // Reflection failures such as an unknown class name, a missing public no-argument
        // constructor or a class of the wrong type land in the catch and are recorded in status
        // rather than thrown; fields set before the failure keep their values.
        try {
            //request builder: the configured class or the default one
            String resultString = serviceSettings.getRequestBuilderClass();
            RequestBuilder rBuilder;
            if (resultString == null) {
                rBuilder = new DefaultRequestBuilder();
            } else {
                rBuilder = (RequestBuilder) Class.forName(resultString).getConstructor().newInstance();
            }

            requestBuilder = rBuilder;
            rBuilder.setParameters(serviceSettings.getRequestParameters());
            
            //response transformer: the configured class or the default one
            resultString = serviceSettings.getTransformerClass();
            ResponseTransformer transformer;
            if (resultString == null) {
                transformer = new DefaultResponseTransformer();
            } else {
                transformer = (ResponseTransformer) Class.forName(resultString).getConstructor().newInstance();
            }

            // Uses appContext as it is now, so setContext must come before configure.
            transformer.setContext(appContext);
            transformer.setPrimaryConfig(serviceSettings.getPrimaryConfig());
            transformers.add(transformer);

            transformer.setContext(appContext);
            transformer.setSecondaryConfig(serviceSettings.getSecondaryConfig());
            transformers.add(transformer);

            // Generic and Plain transformers go after the configured one, so they are tried only
            // when it declines the body.
            GenericResponseTransformer visitor = new GenericResponseTransformer();
            transformers.add(visitor);

            PlainResponseTransformer visitor1 = new PlainResponseTransformer();
            transformers.add(visitor1);

        } catch (Exception e) {
            status.setFailed();
            status.setException(e);
        }

    }

    @Override
    public ServiceRequest createRequest() {
        return new ServiceRequest();
    }

    @Override
    public void setOfflineMode(boolean offlineMode) {
        // Unlike configure, this can also switch offline mode off.
        this.offlineMode = offlineMode;

    }

    @Override
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

}
