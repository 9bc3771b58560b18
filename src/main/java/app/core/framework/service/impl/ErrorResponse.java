package app.core.framework.service.impl;

import app.core.framework.service.api.ServiceResponse;

/**
 * The response of a failed request; its status holds the code and message of the failure.
 */
public class ErrorResponse extends ServiceResponse {
}
