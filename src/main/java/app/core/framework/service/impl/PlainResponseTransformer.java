package app.core.framework.service.impl;

import app.core.framework.service.api.ServiceResponse;

/**
 * Transforms any other non-empty text: the trimmed text is the MESSAGE field.
 */
public class PlainResponseTransformer extends DefaultResponseTransformer {

    @Override
    public boolean canTransform(String body) {
        return body != null && body.trim().length() > 0;
    }

    @Override
    public ServiceResponse transform(String body, ResultStatus status) {
        ServiceResponse response = new ServiceResponse();
        response.fields.put("MESSAGE", body.trim());
        return response;
    }
}
