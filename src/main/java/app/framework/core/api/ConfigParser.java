package app.framework.core.api;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.api.ServiceSettings;
import app.core.framework.service.impl.ResultStatus;

/**
 * Parses the XML of one service into its ServiceSettings.
 */
public interface ConfigParser {

    void setApp(AppContext app);

    void setServiceName(String serviceName);

    ServiceSettings parse(String xml, ResultStatus status);
}
