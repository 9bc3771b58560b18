package app.framework.core.api;

/**
 * A dialog that asks the user for a value.
 */
public interface PromptDialog {
}
