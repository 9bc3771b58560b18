/*
 * Matches a URL ending, ignoring case, in /login?sessiontimedout=true or /login?timedout=true,
 * with nothing after the flag.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

public class SessionTimeoutFilter extends UrlFilter {
	@Override
	public boolean matches (String url) {
		return url != null
				&& (url.toLowerCase().endsWith("/login?sessiontimedout=true")
						|| url.toLowerCase().endsWith("/login?timedout=true")
				);
	}
}
