/*
 * canTransform parses the body once only to check its root, and transform parses it again with the
 * caller's status, so an accepted body is parsed twice. The configs set through the setters are
 * read only by canTransform. Fields are collected in pre-order: an element's attributes, then its
 * own text if it is a leaf, then its children.
 */
package app.core.framework.service.impl;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.api.ResponseTransformer;
import app.core.framework.service.api.ServiceResponse;
import app.framework.config.parser.ConfigDocument;
import app.framework.config.parser.ConfigElement;
import app.framework.config.parser.ConfigLoader;
import app.settings.model.ConfigNode;

import java.util.Map;

/**
 * Transforms XML bodies. It accepts well-formed XML whose root element is the root named by the
 * primary or the secondary config (any root when neither names one). Every attribute and every
 * element without child elements becomes a field; the first of a name wins.
 */
public class DefaultResponseTransformer implements ResponseTransformer {

    public AppContext appContext = null;
    public ConfigNode primaryConfig = null;
    public ConfigNode secondaryConfig = null;

    @Override
    public void setContext(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void setPrimaryConfig(ConfigNode config) {
        this.primaryConfig = config;
    }

    @Override
    public void setSecondaryConfig(ConfigNode config) {
        this.secondaryConfig = config;
    }

    @Override
    public boolean canTransform(String body) {
        // A cheap check before parsing; null, blank or JSON text such as "{...}" is rejected here.
        if (body == null || !body.trim().startsWith("<")) return false;
        // A throwaway status keeps a failed parse from marking the caller's status; malformed XML
        // leaves root null.
        ConfigDocument document = new ConfigLoader().load(body, new ResultStatus());
        if (document.root == null) return false;
        String primaryRoot = primaryConfig == null ? null : primaryConfig.lookupValue("root");
        String secondaryRoot = secondaryConfig == null ? null : secondaryConfig.lookupValue("root");
        if (primaryRoot == null && secondaryRoot == null) return true;
        String name = document.root.getName();
        // name.equals(null) is false, so when only the primary names "versions", a <versions> body
        // is accepted and an <error> body is rejected.
        return name.equals(primaryRoot) || name.equals(secondaryRoot);
    }

    @Override
    public ServiceResponse transform(String body, ResultStatus status) {
        ConfigDocument document = new ConfigLoader().load(body, status);
        // The status is already failed by ConfigLoader.
        if (status.hasError()) return null;
        ServiceResponse response = new ServiceResponse();
        // The cast holds because ConfigLoader builds only ConfigElement nodes.
        addFields((ConfigElement) document.root, response.fields);
        return response;
    }

    /**
     * For <r id="1"><id>2</id><a/></r> this gives id=1 (the attribute comes first) and a=null (an
     * empty leaf); r itself gives no field because it has children.
     */
    public void addFields(ConfigElement element, Map<String, String> fields) {
        for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
            if (!fields.containsKey(attribute.getKey())) fields.put(attribute.getKey(), attribute.getValue());
        }
        if (element.children.isEmpty() && !fields.containsKey(element.name)) {
            fields.put(element.name, element.value);
        }
        for (ConfigNode child : element.children) {
            addFields((ConfigElement) child, fields);
        }
    }
}
