package app.framework.config.parser;

import app.settings.model.ConfigNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a loaded XML configuration: its tag name, its attributes, its text and its child
 * elements.
 */
public class ConfigElement implements ConfigNode {

    public String name;
    public String value = null;
    public Map<String, String> attributes = new LinkedHashMap<String, String>();
    public List<ConfigNode> children = new ArrayList<ConfigNode>();

    public ConfigElement(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void addChild(ConfigNode node) {
        children.add(node);
    }

    @Override
    public ConfigNode findChild(String name) {
        for (ConfigNode child : children) {
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    @Override
    public List<ConfigNode> findChildren(String name) {
        List<ConfigNode> found = new ArrayList<ConfigNode>();
        for (ConfigNode child : children) {
            if (child.getName().equals(name)) found.add(child);
        }
        return found;
    }

    /**
     * The attribute of that name, else the text of the first child element of that name, else null.
     */
    @Override
    public String lookupValue(String key) {
        if (attributes.containsKey(key)) return attributes.get(key);
        ConfigNode child = findChild(key);
        return child == null ? null : child.getValue();
    }
}
