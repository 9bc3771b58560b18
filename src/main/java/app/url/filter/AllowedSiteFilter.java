package app.url.filter;

import app.core.web.support.UrlFilter;

public class AllowedSiteFilter extends UrlFilter {
	@Override
	public boolean matches (String url) {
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
				|| url.contains("moneyguidepro.com")
				|| url.contains("/mgp-childwindow-iframe")
				|| url.contains("digital-advise")
				|| url.contains("SSOIndicator=NXI_SSOOUT_IDPINIT")
				|| url.contains("termsofuse")
				|| url.contains("planningfirm.example")
				|| url.contains("privacy-notice")
				|| url.contains("finra.org")
				|| url.contains("sipc.org")
				|| url.contains("nyse.com")
				|| url.contains("mytaxhandbook.com")
				|| url.contains("clearinghouse.example")
				) 
				;
		return allowedProtocol 
				&& allowedHost
				;
	}
}
