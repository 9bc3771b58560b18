/*
 * Accepts a URL only when the filter's owner field is set, its scheme is not data, mailto or tel,
 * and it matches one of a fixed set of path endings, substrings or domains. Path and substring
 * checks are case-sensitive, and domain checks go through onDomain.
 */
package app.url.filter;

import app.core.web.support.UrlFilter;

import java.net.MalformedURLException;
import java.net.URL;

public class AllowedSiteFilter extends UrlFilter {
	@Override
	public boolean matches (String url) {
		// The scheme prefixes are compared on the lowercased URL, so MAILTO: is rejected as well.
		boolean allowedProtocol = this.owner != null 
				&& url != null 
				&& !url.toLowerCase().startsWith("data:")
				&& !url.toLowerCase().startsWith("mailto:")
				&& !url.toLowerCase().startsWith("tel:")
				;
		
		boolean allowedHost = url != null
				&& (url.endsWith("web/wealthapp/sms-terms-and-conditions")
				|| url.endsWith("/websso")
				|| url.endsWith("/exchange-agreement-popup")
				|| url.contains("/nasdaq-omx-terms#") //nasdaq terms
				|| url.endsWith("/performance-popup")
				|| url.contains("/childwindow-iframe")
				|| url.contains("billsuiteopener")
				|| onDomain(url, "moneyguidepro.com")
				|| url.contains("/mgp-childwindow-iframe")
				|| url.contains("digital-advise")
				|| url.contains("SSOIndicator=NXI_SSOOUT_IDPINIT")
				|| url.contains("termsofuse")
				|| onDomain(url, "planningfirm.example")
				|| url.contains("privacy-notice")
				|| onDomain(url, "finra.org")
				|| onDomain(url, "sipc.org")
				|| onDomain(url, "nyse.com")
				|| onDomain(url, "mytaxhandbook.com")
				|| onDomain(url, "clearinghouse.example")
				) 
				;
		return allowedProtocol 
				&& allowedHost
				;
	}

	/**
	 * true when the url's host is the domain or one of its subdomains
	 */
	private static boolean onDomain (String url, String domain) {
		try {
			String host = new URL(url).getHost().toLowerCase();
			return host.equals(domain) || host.endsWith("." + domain);
		} catch (MalformedURLException mfe) {
			return false;
		}
	}
}
