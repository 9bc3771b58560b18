package app.framework.core.api;

/**
 * A dialog that shows a message.
 */
public interface MessageDialog {
}
