package app.url.filter;

import app.core.web.support.UrlFilter;

public class MailtoFilter extends UrlFilter {
	/**
	 * this filter is used to detect mailto links anywhere in the url
	 */
	@Override
	public boolean matches (String url) {
		return url != null 
				&& url.toLowerCase().indexOf("mailto") >= 0
				;
	}
}
