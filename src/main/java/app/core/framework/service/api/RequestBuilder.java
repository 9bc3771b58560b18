package app.core.framework.service.api;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.impl.RequestInput;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.service.impl.ServiceRequest;
import app.settings.model.ConfigNode;

/**
 * Builds the input of a request from the request parameters of the service XML.
 */
public interface RequestBuilder {

    void setParameters(ConfigNode parameters);

    RequestInput build(AppContext appContext, ServiceRequest request, ResultStatus status);
}
