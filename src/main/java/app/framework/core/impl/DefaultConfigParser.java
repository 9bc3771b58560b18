package app.framework.core.impl;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.api.ServiceSettings;
import app.core.framework.service.impl.ResultStatus;
import app.framework.config.parser.ConfigDocument;
import app.framework.config.parser.ConfigLoader;
import app.framework.core.api.ConfigParser;
import app.settings.model.ConfigNode;

/**
 * Reads a service XML such as
 * {@code <service endpoint="GetVersions" offline="true"><request><param name="..">..</param></request>
 * <primary root=".."/><secondary root=".."/></service>}. Each value may be an attribute or a child
 * element; class names may start with a package alias. Without a name the service takes the name
 * it was loaded by.
 */
public class DefaultConfigParser implements ConfigParser {

    public AppContext app = null;
    public String serviceName = null;

    @Override
    public void setApp(AppContext app) {
        this.app = app;
    }

    @Override
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public ServiceSettings parse(String xml, ResultStatus status) {
        ConfigDocument document = new ConfigLoader().load(xml, status);
        if (status.hasError()) return null;
        ConfigNode root = document.root;
        ServiceSettings settings = new ServiceSettings();
        settings.serviceName = root.lookupValue("name");
        if (settings.serviceName == null) {
            settings.serviceName = serviceName;
        }
        settings.endpoint = root.lookupValue("endpoint");
        settings.offlineFlag = root.lookupValue("offline");
        settings.serviceClass = className(root.lookupValue("serviceClass"));
        settings.requestBuilderClass = className(root.lookupValue("requestBuilderClass"));
        settings.transformerClass = className(root.lookupValue("transformerClass"));
        settings.requestParameters = root.findChild("request");
        settings.primaryConfig = root.findChild("primary");
        settings.secondaryConfig = root.findChild("secondary");
        return settings;
    }

    public String className(String name) {
        return name == null ? null : app.expandPackageAlias(name);
    }
}
