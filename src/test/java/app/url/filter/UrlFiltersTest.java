/*
 * Checks the URL filters that decide which links the app handles itself. It also checks how
 * Environment picks a region and host from a region name and a URL. Environment keeps its hosts
 * and its current value in static state, so resetEnvironment clears them after each test to keep
 * the tests independent.
 */
package app.url.filter;

import static org.junit.Assert.*;

import app.core.web.support.UrlFilter;

import org.junit.After;
import org.junit.Test;

public class UrlFiltersTest {

    @After
    public void resetEnvironment() {
        for (Environment env : Environment.values()) {
            env.host = env.secondaryHost = "";
        }
        Environment.current = null;
    }

    private static void check(UrlFilter filter, String takes, String leaves) {
        // The URL is the assertion message, so a failure names the link.
        assertTrue(takes, filter.matches(takes));
        assertFalse(leaves, filter.matches(leaves));
    }

    @Test
    public void eachFilterTakesItsLinksOnly() {
        AllowedSiteFilter allowed = new AllowedSiteFilter();
        // AllowedSiteFilter matches nothing until its owner is set.
        assertFalse(allowed.matches("https://www.finra.org/rules")); // no owner
        allowed.owner = this;
        check(allowed, "https://www.finra.org/rules", "mailto:help@finra.org");
        check(allowed, "https://sipc.org/", "https://p.example/search?q=sipc.org"); // a domain counts in the host only
        check(new DocumentPathFilter(), "https://p.example/TAX_STATEMENTS/view", "STATEMENTS/view");
        PdfLinkFilter pdf = new PdfLinkFilter();
        // The PDF match ignores case and needs the name to end in .pdf; the fee page matches only
        // on its own host.
        check(pdf, "https://p.example/doc.PDF", "https://p.example/f2/site/docpdf?dockey=7");
        check(pdf, "http://www.clearinghouse.example/a_fees.htm", "http://other.example/a_fees.htm");
        // Only a non-match is checked here.
        assertFalse(new LoginActionFilter().matches("https://p.example/?login_action=verify"));
        // The tel scheme matches in any case, but not as part of a path.
        check(new TelFilter(), "TEL:5551234", "https://p.example/tel:1");
        // A mailto anywhere in the URL matches; a null URL does not.
        check(new MailtoFilter(), "https://p.example/?to=mailto:a@b.example", null);
        check(new SessionTimeoutFilter(), "https://p.example/login?timedOut=true", "https://p.example/login");
        check(new TouchIdSchemeFilter(), "touchid://enable", "https://p.example/");
        check(new MobileDepositFilter(), "https://p.example/Mobile-Deposit", "https://p.example/deposit");
    }

    @Test
    public void environmentTakesRegionAndKnownDomainHost() {
        Environment.configure(null, "https://login.wealthapp.example/");
        assertSame(Environment.PROD, Environment.getCurrent());
        // A null region selects PROD, and an unknown domain leaves its host empty.
        assertEquals("", Environment.PROD.getHost());

        // The region name is trimmed and matched regardless of case.
        Environment.configure(" uat ", "https://portal-test.example/");
        assertSame(Environment.UAT, Environment.getCurrent());
        // The host stays empty, so toUrl yields an empty host before the mobile source parameter.
        assertEquals("https:///?source=mobile", Environment.getCurrent().toUrl());

        Environment.configure("qa", "https://login.wealthapp.example/home");
        assertSame(Environment.QA, Environment.getCurrent());
        // A host on a known domain is kept as the secondary host, and toUrl builds the root URL
        // from it.
        assertEquals("login.wealthapp.example", Environment.QA.secondaryHost);
        assertEquals("https://login.wealthapp.example/?source=mobile", Environment.QA.toUrl());
    }
}
