package app.core.framework.service.api;

import app.core.framework.service.impl.ResultStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a request: its status and the named values read from the response body.
 */
public class ServiceResponse {

    public ResultStatus status = new ResultStatus();
    public Map<String, String> fields = new HashMap<String, String>();

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getField(String name) {
        return fields.get(name);
    }
}
