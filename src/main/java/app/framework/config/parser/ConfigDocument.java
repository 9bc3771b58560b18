package app.framework.config.parser;

import app.settings.model.ConfigNode;

/**
 * A loaded XML configuration; root is its document element.
 */
public class ConfigDocument {

    public ConfigNode root = null;
}
