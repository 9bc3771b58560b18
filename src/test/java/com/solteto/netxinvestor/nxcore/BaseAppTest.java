/*
 * Exercises the application class directly. It covers region switching and the URLs, properties
 * and preferences that follow from it, the service base URL, cookie keeping, special-name string
 * lookup, package alias expansion, request signatures, certificate-pinned SSL contexts and the
 * fatal error report. Robolectric creates the application from the manifest, so setUp only casts
 * it. prop reads the settings property map, and prefsRegion reads the Region entry saved in
 * MyPrefs.
 */
package com.solteto.netxinvestor.nxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.core.framework.service.impl.ResultStatus;
import com.sagepointequipt.netxinvestor.R;
import com.solteto.netxinvestor.views.ReportErrorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Permission;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    private BaseApp app;

    @Before
    public void setUp() {
        app = (BaseApp) RuntimeEnvironment.getApplication();
    }

    private String prop(String name) {
        return app.getSettings().getProperties().get(name);
    }

    private String prefsRegion() {
        return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Region", null);
    }

    @Test
    public void setRegionSetsUrlsPropertiesAndPrefs() {
        // UAT turns test mode on, points the mobile and portal URLs at test hosts, turns cert
        // pinning on, and saves the region in both preferences and properties.
        app.setRegion("UAT");
        assertTrue(app.isTestMode());
        assertEquals("https://app-test2.example/", app.mobileBaseUrl);
        assertEquals("https://portal-test.example/", prop("baseurl"));
        assertEquals("https://portal-test.example/", prop("ssobaseurl"));
        assertEquals("TRUE", prop("certPin"));
        assertEquals("UAT", prefsRegion());
        assertEquals("UAT", prop("Region"));
        assertEquals("https://portal-test.example/", app.getServiceBaseUrl());
    }

    @Test
    public void setRegionBranches() {
        app.setRegion("QA");
        assertTrue(app.isTestMode());
        assertEquals("https://app-test1.example/", app.mobileBaseUrl);
        // DEMODATA keeps the earlier URLs and test mode
        app.setRegion("DEMODATA");
        assertTrue(app.isTestMode());
        assertEquals("https://app-test1.example/", app.mobileBaseUrl);
        assertEquals("https://portal-test.example/", prop("baseurl"));
        assertEquals("DEMODATA", prefsRegion());
        assertEquals("DEMODATA", prop("Region"));

        // With test mode off, XAT changes the mobile URL but does not turn test mode back on.
        app.setTestMode(false);
        app.setRegion("XAT");
        assertFalse(app.isTestMode());
        assertEquals("https://app-test3.example/", app.mobileBaseUrl);

        app.setRegion("PROD");
        // PROD selects the certfile raw resource for pinning.
        assertEquals(R.raw.certfile, app.certResId);
        assertEquals("https://portal.example/", prop("baseurl"));
        assertEquals("https://app.example/", app.mobileBaseUrl);
        // PROD is not saved in preferences, which still hold XAT, though the Region property
        // changes.
        assertEquals("XAT", prefsRegion());
        assertEquals("PROD", prop("Region"));

        app.setRegion("");
        // An empty or null region falls back to PROD.
        assertEquals("PROD", app.getRegion());
        assertEquals("PROD", prop("Region"));
        app.setRegion(null);
        assertEquals("PROD", app.getRegion());
    }

    @Test
    public void serviceBaseUrlPrefersSsoBaseUrl() {
        app.setRegion("PROD");
        app.getSettings().getProperties().put("ssobaseurl", "https://sso.example/");
        // A non-empty ssobaseurl wins; an empty one falls back to baseurl.
        assertEquals("https://sso.example/", app.getServiceBaseUrl());
        app.getSettings().getProperties().put("ssobaseurl", "");
        assertEquals("https://portal.example/", app.getServiceBaseUrl());
    }

    @Test
    public void cookiesKeepNameAndValueOfFirstCookie() {
        // Before any cookie is added, the first read gives null and the next gives an empty
        // string.
        assertNull(app.getCookies());
        assertEquals("", app.getCookies());
        // Only the name and value of a Set-Cookie line are kept; Path and HttpOnly are dropped.
        app.addCookie("a=1; Path=/; HttpOnly", true);
        app.addCookieString("b=2");
        app.addCookieString("a=3");
        // A repeated name replaces its value in place, so a stays first. Pairs are joined by a
        // semicolon and a space.
        assertEquals("a=3; b=2", app.getCookies());
        // A string without a value part is refused.
        assertThrows(IllegalArgumentException.class, () -> app.addCookieString("novalue"));
    }

    @Test
    public void resolveStringBySpecialName() {
        ResultStatus status = new ResultStatus();
        assertEquals("Demo Invest", app.getAppName());
        // Constant names resolve to their own text. Device.MODEL comes from the device, which the
        // test device reports as sdk.
        assertEquals("YES", app.resolveString("Constant.YES", status));
        assertTrue(app.hasString("Device.MODEL"));
        assertEquals("sdk", app.resolveString("Device.MODEL", status));
        assertFalse(status.hasError());
        // an unknown App.* name reloads the app values from resources and gives null
        assertNull(app.resolveString("App.OTHER", status));
        assertFalse(status.hasError());
        assertEquals(app.getString(R.string.app_name), app.getAppName());
        assertEquals(app.getString(R.string.app_version), app.resolveString("App.VERSION", status));

        // A name with an unsupported prefix gives null and marks the status with the error message
        // below.
        assertFalse(app.hasString("Foo.BAR"));
        assertNull(app.resolveString("Foo.BAR", status));
        assertTrue(status.hasError());
        assertEquals("Foo.BAR: this special name is not supported", status.message);
    }

    @Test
    public void expandPackageAliasReplacesKnownPrefixes() {
        // Known uppercase aliases are replaced by their full package names; a name without one
        // comes back unchanged.
        assertEquals("com.solteto.netxinvestor.nxcore.SimpleHTMLService",
                app.expandPackageAlias("NXCORE.SimpleHTMLService"));
        assertEquals("com.solteto.nxcheckdeposit.views.Deposit",
                app.expandPackageAlias("NXCHECKDEPOSIT.Deposit"));
        assertEquals("app.container.ServiceHandler", app.expandPackageAlias("app.container.ServiceHandler"));
    }

    @Test
    public void signatureOfSortedValuesAndEasternTime() throws Exception {
        Map<String, String> parms = new HashMap<>();
        parms.put("c", "3");
        parms.put("a", "1");
        parms.put("b", "2");
        // 10:00 EDT on 1 July 2024 is 14:00 UTC
        String base = app.buildSignatureBase(parms, "07-01-2024,10:00:00");
        // The values are ordered by key (a, b, c) and joined with a pipe. Then come == and the
        // epoch seconds of the time, read in MM-dd-yyyy,HH:mm:ss form.
        assertEquals("1|2|3==1719842400", base);
        // With a single value, no separator is added.
        assertEquals("1==1719842400", app.buildSignatureBase(Collections.singletonMap("x", "1"), "07-01-2024,10:00:00"));
        String hash = "8937d102741b2286a131b5d68eef13229093afb98faec57f1061785a482690bc";
        assertEquals(hash, app.sha256Hex(base));
        // verifySignature gives 1 for a match and ignores hex case. One second off changes the
        // base and gives 2.
        assertEquals(1, app.verifySignature(parms, "07-01-2024,10:00:00", hash.toUpperCase()));
        assertEquals(2, app.verifySignature(parms, "07-01-2024,10:00:01", hash));
        // A time not in the expected format throws ParseException.
        assertThrows(ParseException.class, () -> app.verifySignature(parms, "2024-07-01", hash));
    }

    @Test
    public void createSslContextPinsCertfileInProd() throws Exception {
        app.setRegion("QA");
        // Outside PROD, or with certPin FALSE, no pinned context is built.
        assertNull(app.createSslContext());
        app.setRegion("PROD");
        app.getSettings().getProperties().put("certPin", "FALSE");
        assertNull(app.createSslContext());
        app.getSettings().getProperties().put("certPin", "TRUE");

        // The first pinned call writes a BKS store named newstore in the files folder. It has an
        // empty password and holds the certfile certificate under the alias prod.
        SSLContext context = app.createSslContext();
        assertNotNull(context);
        assertEquals("TLS", context.getProtocol());
        KeyStore store = KeyStore.getInstance("BKS");
        File file = new File(app.getFilesDir(), "newstore");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, new char[0]);
        }
        assertEquals(Collections.singletonList("prod"), Collections.list(store.aliases()));
        try (InputStream in = app.getResources().openRawResource(R.raw.certfile)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            assertEquals(cert, store.getCertificate("prod"));
        }
        // a second call reads the stored file; a damaged one gives null
        assertNotNull(app.createSslContext());
        // A one-byte file cannot be loaded as a key store.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        assertNull(app.createSslContext());
        // getCertPin gives the fingerprint as colon-separated hex pairs.
        assertEquals("C4:85:B6:BF:81:1A:3F:54:DF:2E:3E:3C:04:32:F1:55:43:1B:08:F3", app.getCertPin());
    }

    /** Turns System.exit into a SecurityException while installed. */
    static class NoExit extends SecurityManager {
        /**
         * Allowing every other check keeps this manager from blocking the rest of the test.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status is in the message, so a failure shows which exit code was asked for.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void reportErrorShowsMessageAndExits() {
        SecurityManager previous = System.getSecurityManager();
        // Installing the manager turns the System.exit inside reportError into a
        // SecurityException; the finally block puts back the earlier manager.
        System.setSecurityManager(new NoExit());
        try {
            assertThrows(SecurityException.class, () -> app.reportError("service failed"));
        } finally {
            System.setSecurityManager(previous);
        }
        // Before exiting, reportError starts ReportErrorActivity with the message in
        // ERROR_MESSAGE.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("service failed", intent.getStringExtra("ERROR_MESSAGE"));
        ReportErrorActivity activity = Robolectric.buildActivity(ReportErrorActivity.class, intent).setup().get();
        // The activity shows the message in the first view of its content.
        TextView view = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("service failed", view.getText().toString());
    }
}
