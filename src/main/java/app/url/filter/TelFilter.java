package app.url.filter;

import app.core.web.support.UrlFilter;

public class TelFilter extends UrlFilter {
	/**
	 * this filter is used to detect tel: prefix
	 */
	@Override
	public boolean matches (String url) {
		return url != null 
				&& url.toLowerCase().startsWith("tel:")
				;
	}
}
