package app.core.framework.service.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Named configuration values of the app, such as activeAppVersion.
 */
public class AppConfiguration {

    public Map<String, String> values = new HashMap<String, String>();

    public String getValue(String name) {
        return values.get(name);
    }
}
