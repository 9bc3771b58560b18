/*
 * Matches links that look like documents: pdf or econfirms anywhere, ignoring case, or an
 * _fees.htm page on the named host, unless the link contains a skip pattern.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfLinkFilter extends UrlFilter {
	public static final Map<String, Boolean> skipPatterns =
			new HashMap<String, Boolean>();
	
	static {
		
		skipPatterns.put("/f2/site/docpdf?dockey=", true);
	
	}
	
	/**
	 * this filter is used to detect a pdf link
	 */
	@Override
	public boolean matches (String url) {
		
		if (url == null
				|| url.trim().isEmpty()
				) { 
			return false; 
		}
		
		boolean found = false;
		
		String lowerUrl = url.toLowerCase();
		
		// Patterns are searched in the lowercased link, so they must be lowercase; e.g.
		// /f2/site/docpdf?dockey=9 contains pdf yet is rejected here.
		List<String> skipPatternList = new ArrayList<String>(skipPatterns.keySet());
		for (String skipPattern : skipPatternList) {
			if (lowerUrl.contains(skipPattern)) {
				found = true;
				break;
			}
		}
		
		return !found
				&& (url.toLowerCase().indexOf("pdf") >= 0
						|| url.toLowerCase().indexOf("econfirms") >= 0
						|| (url.toLowerCase().indexOf("_fees.htm") >= 0
								&& url.contains("clearinghouse.example"))
						)
				;
	}
}
