package app.core.framework.service.impl;

/**
 * One request to a service: an endpoint that replaces the service's, if set, and the HTTP method
 * ("GET", otherwise a POST is sent).
 */
public class ServiceRequest {

    public String endpoint = null;
    public String method = null;
}
