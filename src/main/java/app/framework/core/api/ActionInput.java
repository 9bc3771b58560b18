package app.framework.core.api;

/**
 * Input handed to the screen that is navigated to.
 */
public interface ActionInput {
}
