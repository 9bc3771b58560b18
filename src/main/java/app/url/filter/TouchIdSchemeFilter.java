package app.url.filter;

import app.core.web.support.UrlFilter;

import java.io.PrintStream;

public class TouchIdSchemeFilter extends UrlFilter {
	
	@Override
	public boolean matches (String url) {
		boolean isTouchId = url != null
				&& (url.indexOf("touchid://") >= 0 //touch id
						|| url.startsWith("mpajaxhandler://"))
				;
		
		PrintStream out = System.out;
		return isTouchId;
		
	}
}
