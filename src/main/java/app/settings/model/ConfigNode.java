/*
 * Declares a named node holding a string value, with children found by name and a value lookup by
 * key.
 */
package app.settings.model;

import java.util.List;

public interface ConfigNode
{
    public String getName();
    public String getValue();
    public void setValue(String value);
    public void addChild(ConfigNode node);
    public ConfigNode findChild(String name);
    public List<ConfigNode> findChildren(String name);
    public String lookupValue(String key);
}
