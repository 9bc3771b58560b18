package app.framework.core.api;

/**
 * The application's preferences, as the container hands them out.
 */
public interface Preferences {
}
