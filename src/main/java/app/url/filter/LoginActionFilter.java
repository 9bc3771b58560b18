/*
 * matches answers false for every URL; the verify and view markers are looked up in the lowercased
 * URL, so they must stay lowercase.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

public class LoginActionFilter extends UrlFilter {
	
	public String verifyMarker = "login_action=verify";
	public String viewMarker = "login_action=view";
	
	@Override
	public boolean matches (String url) {
		boolean isLoginPage = url != null
				&& url.toLowerCase().indexOf(verifyMarker) >= 0;
				
		if (!isLoginPage && url != null //marker
						&& url.toLowerCase().indexOf(viewMarker) >= 0) {
			//no action taken
		}
		
		return false;
	}
}
