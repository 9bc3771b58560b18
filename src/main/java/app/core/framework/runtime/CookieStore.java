package app.core.framework.runtime;

import java.net.HttpCookie;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies that services send: one cookie per name, in the order first added.
 */
public class CookieStore {

	public Map<String, HttpCookie> cookies = new LinkedHashMap<String, HttpCookie>();

	/**
	 * A cookie replaces the one stored under its name.
	 */
	public synchronized void add(HttpCookie cookie, boolean sessionCookie) {
		cookies.put(cookie.getName(), cookie);
	}

	/**
	 * The stored cookies as a request header value, such as "a=1; b=2".
	 */
	public synchronized String getCookieString() {
		StringBuilder sb = new StringBuilder();
		for (HttpCookie cookie : cookies.values()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
