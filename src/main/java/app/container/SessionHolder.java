package app.container;

/**
 * The application's session, created once by BaseApp.getSession; the container looks it up before
 * it hands out a logger.
 */
public class SessionHolder {
}
