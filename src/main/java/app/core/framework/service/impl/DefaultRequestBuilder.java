package app.core.framework.service.impl;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.api.RequestBuilder;
import app.settings.model.ConfigNode;

/**
 * Builds the request input from the param entries of the service XML's request node, such as
 * {@code <param name="version">{App.VERSION}</param>}. A value in braces is a special name that the
 * AppContext resolves; any other value is sent as it is.
 */
public class DefaultRequestBuilder implements RequestBuilder {

    public ConfigNode parameters = null;

    @Override
    public void setParameters(ConfigNode parameters) {
        this.parameters = parameters;
    }

    @Override
    public RequestInput build(AppContext appContext, ServiceRequest request, ResultStatus status) {
        RequestInput input = new RequestInput();
        status.setSucceeded();
        if (parameters == null) return input;
        for (ConfigNode param : parameters.findChildren("param")) {
            String value = param.getValue();
            if (value != null && value.startsWith("{") && value.endsWith("}")) {
                value = appContext.resolveString(value.substring(1, value.length() - 1), status);
                if (status.hasError()) return input;
            }
            input.put(param.lookupValue("name"), value);
        }
        return input;
    }
}
