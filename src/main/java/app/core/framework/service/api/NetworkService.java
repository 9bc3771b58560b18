package app.core.framework.service.api;

import android.os.Handler;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.service.impl.ScreenNavigator;
import app.core.framework.service.impl.ServiceRequest;

/**
 * A service loaded by the ServiceManager: it is configured from its service XML and sends requests,
 * posting each result to a Handler.
 */
public interface NetworkService {

    void setContext(AppContext appContext);

    void setScreenNavigator(ScreenNavigator screenNavigator);

    void setBaseUrl(String baseUrl);

    void setVerbose(boolean verbose);

    void setOfflineMode(boolean offlineMode);

    void configure(ServiceSettings serviceSettings, ResultStatus status);

    ServiceRequest createRequest();

    void sendRequest(ServiceRequest request, Handler handler);

    void sendRequestAsync(ServiceRequest request, Handler handler);
}
