package app.core.web.support;

/**
 * A rule that tells whether the web view's link is one it takes; owner is the activity that
 * registers it.
 */
public abstract class UrlFilter {
	public Object owner;

	public abstract boolean matches(String url);
}
