/*
 * Matches a URL that contains any of the listed document path fragments, checking them in order
 * and stopping at the first hit; url must not be null.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

import java.util.ArrayList;
import java.util.List;

public class DocumentPathFilter extends UrlFilter {
	public static final List<String> documentPaths = new ArrayList<String>();
	
	static {
		documentPaths.add("documentType=STATEMENTS");
		documentPaths.add("STATEMENTS/view");
		documentPaths.add("CONFIRMS/view");
		documentPaths.add("TAX_STATEMENTS/view");
		documentPaths.add("NOTIFICATIONS/view");
		documentPaths.add("INSERTS/view");
		documentPaths.add("APLGYLTR/view");
		documentPaths.add("reports?reportType=DPR");
		documentPaths.add("reports?reportType=QPR");
		documentPaths.add("/viewshareddocument");

	}
	
	@Override
	public boolean matches (String url) {
		
    for (String documentPath : documentPaths) {
      // Comparing with > 0 means a URL that begins with a fragment does not match on it, e.g.
      // STATEMENTS/view/1 is not matched by STATEMENTS/view; the search is case-sensitive.
      if (url.indexOf(documentPath) > 0)
        return true;
    }
    
    return false;
	}
}
