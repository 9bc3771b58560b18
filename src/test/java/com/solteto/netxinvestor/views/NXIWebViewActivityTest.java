/*
 * Robolectric tests for NXIWebViewActivity, each starting it through the manifest's launcher
 * intent as a device home screen would. One test expects the page loaded at start to follow the
 * "Region" value in the "MyPrefs" preferences, and expects the "NativeMobileBridge" JavaScript
 * interface to be registered. The other hands links straight to the web view's client and checks
 * which ones leave the app as dial or mail intents and which stay in the page. Preferences and the
 * CookieManager are process state the tests change along the way.
 */
package com.solteto.netxinvestor.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class NXIWebViewActivityTest {

    /** Starts the manifest's launcher as the host does. */
    public static ActivityController<NXIWebViewActivity> launcher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if the manifest's launcher entry ever points at another activity.
        assertEquals(NXIWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its web view has loaded
        // a page before the test reads it.
        return Robolectric.buildActivity(NXIWebViewActivity.class, intent).setup();
    }

    public static NXIWebViewActivity launch() {
        return launcher().get();
    }

    /** Hands a link to the web view's client as the WebView does (only getUrl is read). */
    public static boolean click(WebView webView, final String url) {
        // The handler ignores which method is called and always returns the parsed Uri.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebView.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // True means the client took the link itself; false means the WebView would load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void startOpensRegionPage() {
        NXIWebViewActivity activity = launch();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("Launcher opened: " + url);
        assertEquals("PROD", activity.appInstance.getRegion());
        assertEquals("https://portal.example/", url);
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("NativeMobileBridge"));

        // commit() writes synchronously, so the second launch reads "UAT" rather than the default
        // "PROD".
        activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Region", "UAT").commit();
        NXIWebViewActivity uat = launch();
        assertEquals("UAT", uat.appInstance.getRegion());
        assertEquals("https://portal-test.example/", shadowOf(uat.webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheFilterThatTakesThem() {
        NXIWebViewActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(click(activity.webView, "tel:5551234"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        // The mailto link sits in a query parameter, yet the test expects the mail intent to carry
        // only that inner mailto address.
        assertTrue(click(activity.webView, "https://portal.example/contact?to=mailto:help@portal.example"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@portal.example", mail.getDataString());

        // the timeout page loads without the session's cookies
        CookieManager.getInstance().setCookie("https://portal.example/", "JSESSIONID=abc");
        assertFalse(click(activity.webView, "https://portal.example/login?sessionTimedOut=true"));
        assertNull(CookieManager.getInstance().getCookie("https://portal.example/"));
        // these stay in the web view
        assertFalse(click(activity.webView, "https://portal.example/mobile-deposit"));
        assertFalse(click(activity.webView, "https://portal.example/accounts"));
        // Null here means neither stay-in link started an activity.
        assertNull(shadow.getNextStartedActivity());
    }
}
