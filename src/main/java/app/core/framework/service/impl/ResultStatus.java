package app.core.framework.service.impl;

/**
 * Outcome of an operation: a code (0 succeeded, 1 failed), a message and the exception, if any.
 */
public class ResultStatus {

    public int code = 0;
    public String message = null;
    public Exception exception = null;

    public boolean hasError() {
        return code != 0;
    }

    public void setFailed() {
        code = 1;
    }

    public void setSucceeded() {
        code = 0;
        message = null;
        exception = null;
    }

    public void setException(Exception e) {
        exception = e;
        message = e.toString();
    }
}
