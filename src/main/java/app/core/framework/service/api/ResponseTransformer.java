package app.core.framework.service.api;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.impl.ResultStatus;
import app.settings.model.ConfigNode;

/**
 * Turns a response body into a ServiceResponse, if it accepts the body.
 */
public interface ResponseTransformer {

    void setContext(AppContext appContext);

    void setPrimaryConfig(ConfigNode config);

    void setSecondaryConfig(ConfigNode config);

    boolean canTransform(String body);

    ServiceResponse transform(String body, ResultStatus status);
}
