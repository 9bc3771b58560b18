package app.framework.core.impl;

import java.util.HashMap;

/**
 * The application's named string properties, such as baseurl and Region.
 */
public class PropertyStore extends HashMap<String, String> {
}
