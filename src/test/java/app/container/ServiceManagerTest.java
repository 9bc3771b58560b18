/*
 * Tests how the application builds service managers and loads individual services from their XML
 * configuration. setUp sets the region to QA before each test. getServiceManager returns a manager
 * whose base URL depends on the service identifier. loadService reads a service's XML,
 * instantiates its configuration parser and returns a configured handler, reporting any failure
 * through the ResultStatus. configureService appends extra service entries to a manager's
 * configuration, and MarkingParser is a parser class that a test finds through a package alias.
 */
package app.container;

import static org.junit.Assert.*;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.core.framework.service.api.ServiceSettings;
import app.core.framework.service.impl.RequestInput;
import app.core.framework.service.impl.ResultStatus;
import app.core.framework.service.impl.ServiceRequest;
import app.framework.config.parser.ConfigLoader;
import app.framework.core.impl.DefaultConfigParser;

import com.solteto.netxinvestor.nxcore.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /** A configured parser, found through a package alias. */
    public static class MarkingParser extends DefaultConfigParser {
        /**
         * Parses as the default parser does, then overwrites the endpoint with a marker so a test
         * can tell that this parser was the one used.
         */
        @Override
        public ServiceSettings parse(String xml, ResultStatus status) {
            ServiceSettings settings = super.parse(xml, status);
            settings.endpoint = "marked";
            return settings;
        }
    }

    private BaseApp app;
    /**
     * One status shared by the steps of a test; JUnit creates a new test instance per method, so
     * each test starts with a fresh status.
     */
    private final ResultStatus status = new ResultStatus();

    @Before
    public void setUp() {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        app.setRegion("QA");
    }

    /**
     * Parses the XML and appends its root to the manager's configuration, so loadService can then
     * find the new entry by its service name.
     */
    private void configureService(String xml) {
        ServiceManager sm = app.getServiceManager("GetVersionsService");
        sm.configuration.addChild(new ConfigLoader().load(xml, new ResultStatus()).root);
    }

    @Test
    public void managerPicksBaseUrlByIdentifierAndCopiesWebCookies() {
        // a failed first call keeps no manager, so the next one is set up for DEMODATA (verbose)
        app.setRegion("DEMODATA");
        assertNull(app.getServiceManager(null));
        // the web view activity's WebView allows CookieSyncManager.getInstance
        CookieSyncManager.createInstance(app);
        // A cookie set in the web cookie manager for the portal URL is expected to be copied into
        // the app's cookies when the manager is created.
        CookieManager.getInstance().setCookie("https://portal-test.example/", "web=1");
        ServiceManager sm = app.getServiceManager("QuotesService");
        assertEquals("ServiceManager", sm.configuration.lookupValue("name"));
        assertTrue(sm.verbose);
        // QuotesService gets the app base URL, while LogoutService below gets the portal URL.
        assertEquals("https://app-test1.example/", sm.baseUrl);
        assertEquals("web=1", app.getCookies());
        // Turning test mode off does not last: once a manager has been fetched, isTestMode reads
        // true again.
        app.setTestMode(false);
        assertEquals("https://portal-test.example/", app.getServiceManager("LogoutService").baseUrl);
        assertTrue(app.isTestMode());
        assertEquals("https://app-test1.example/", app.getServiceManager("GetVersionsService").baseUrl);
    }

    @Test
    public void managerNameAttributeMustBeServiceManager() {
        ServiceManager sm = new ServiceManager();
        // A name attribute other than ServiceManager is rejected, and the reason is left in the
        // status message.
        sm.configure(app, "<ServiceManager name=\"Services\"/>", status);
        assertEquals("ServiceManager configuration name attribute does not equal ServiceManager", status.message);
    }

    @Test
    public void loadServiceExpandsIncludesAndConfiguresHandler() {
        ServiceManager sm = app.getServiceManager("GetVersionsService");
        // readServiceXml returns text with no # in it, which the test takes as its includes having
        // been expanded.
        assertFalse(sm.readServiceXml("GetVersionsService", status).contains("#"));
        ServiceHandler handler = (ServiceHandler) sm.loadService("GetVersionsService", status);
        assertTrue(!status.hasError() && handler.offlineMode);
        assertEquals("https://app-test1.example/", handler.baseUrl);
        // Building from an empty ServiceRequest yields only the configured default parameters,
        // which print as these four name-value pairs in this order.
        RequestInput input = handler.requestBuilder.build(app, new ServiceRequest(), status);
        assertEquals("{appName=Demo Invest, appVersion=1.0, deviceModel=sdk, platform=DROID}", input.toString());
        // Four response transformers are configured for this service.
        assertEquals(4, handler.transformers.size());
    }

    @Test
    public void configuredParserIsResolvedThroughPackageAlias() {
        // The alias TESTS maps to this package, so TESTS.ServiceManagerTest$MarkingParser resolves
        // to the nested parser above; $ separates a nested class in its binary name.
        app.packageAliases.put("TESTS", "app.container");
        configureService("<GetAgreementService configParserClass=\"TESTS.ServiceManagerTest$MarkingParser\"/>");
        ServiceHandler handler = (ServiceHandler) app.getServiceManager(null).loadService("GetAgreementService", status);
        assertEquals("marked", handler.endpoint);
    }

    @Test
    public void missingServiceOrParserFailsStatus() {
        ServiceManager sm = app.getServiceManager("GetVersionsService");
        // An unknown service yields null and an error status.
        assertNull(sm.loadService("NoSuchService", status));
        assertTrue(status.hasError());

        // An entry without configParserClass loads nothing, and the message names the service.
        configureService("<KeepAliveService/>");
        assertNull(sm.loadService("KeepAliveService", status));
        assertEquals("KeepAliveService: configuration parser not defined", status.message);

        // A parser class that cannot be found is reported as the ClassNotFoundException stored in
        // the status.
        configureService("<GetAgreementService configParserClass=\"NXCORE.NoSuchParser\"/>");
        sm.loadService("GetAgreementService", status);
        assertTrue(status.exception instanceof ClassNotFoundException);
    }
}
