package app.core.framework.service.api;

/**
 * An activity that hands out the app configuration, an AppConfiguration, to the services it hosts.
 */
public interface ConfigurationProvider {

    Object getConfiguration();
}
