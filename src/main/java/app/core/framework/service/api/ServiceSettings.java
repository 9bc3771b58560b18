/*
 * Holds what DefaultConfigParser reads from one service XML. A field stays null when the XML lacks
 * its value, except serviceName, which falls back to the name the service was loaded by.
 */
package app.core.framework.service.api;

import app.settings.model.ConfigNode;

/**
 * The configuration of one service as its service XML gives it.
 */
public class ServiceSettings {

    public String serviceName = null;
    public String endpoint = null;
    /**
     * Kept as raw text, such as "true"; nothing here converts it.
     */
    public String offlineFlag = null;
    public String serviceClass = null;
    /**
     * Class names arrive already passed through the context's expandPackageAlias.
     */
    public String requestBuilderClass = null;
    public String transformerClass = null;
    /**
     * The request node, whose param children DefaultRequestBuilder reads.
     */
    public ConfigNode requestParameters = null;
    /**
     * The primary and secondary nodes give the "root" names that decide which XML bodies
     * DefaultResponseTransformer accepts.
     */
    public ConfigNode primaryConfig = null;
    public ConfigNode secondaryConfig = null;

    public String getServiceName() {
        return serviceName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getOfflineFlag() {
        return offlineFlag;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public String getRequestBuilderClass() {
        return requestBuilderClass;
    }

    public String getTransformerClass() {
        return transformerClass;
    }

    public ConfigNode getRequestParameters() {
        return requestParameters;
    }

    public ConfigNode getPrimaryConfig() {
        return primaryConfig;
    }

    public ConfigNode getSecondaryConfig() {
        return secondaryConfig;
    }
}
