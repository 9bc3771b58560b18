/*
 * Matches a non-null URL containing /mobile-deposit anywhere, ignoring case.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

public class MobileDepositFilter extends UrlFilter {
	
	@Override
	public boolean matches (String url) {
		return url != null 
				&& url.toLowerCase().indexOf("/mobile-deposit") >= 0
				;
	}
}
