package app.url.filter;

import app.core.web.support.UrlFilter;

public class TouchIdSchemeFilter extends UrlFilter {
	
	@Override
	public boolean matches (String url) {
		boolean isTouchId = url != null
				&& (url.indexOf("touchid://") >= 0 //touch id
						|| url.startsWith("mpajaxhandler://"))
				;
		
		return isTouchId;
		
	}
}
