package app.core.framework.service.impl;

import java.util.LinkedHashMap;

/**
 * The named parameters sent with a request, in the order the service XML lists them.
 */
public class RequestInput extends LinkedHashMap<String, String> {
}
