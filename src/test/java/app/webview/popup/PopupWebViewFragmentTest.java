/*
 * Checks the popup web view fragment that opens when an allowed outside link is tapped in the web
 * view activity. It covers which links stay inside the popup, which open a nested one, how the
 * popup closes and comes back after re-creation, and how PDF links pass through the storage
 * permission prompt before downloading. Before each test, a tap on an allowed link opens the first
 * popup. shown idles the main looper so fragment transactions finish, then finds the popup by its
 * tag. The shared Server rule serves the PDF, and PdfDownloadTaskTest's helper checks the viewer
 * the download ends in.
 */
package app.webview.popup;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.solteto.netxinvestor.views.NXIWebViewActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import app.core.web.support.PdfDownloadTaskTest;

import com.sagepointequipt.netxinvestor.R;
import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.solteto.netxinvestor.views.NXIWebViewActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PopupWebViewFragmentTest {
    @Rule
    public PdfDownloadTaskTest.Server server = new PdfDownloadTaskTest.Server();
    private ActivityController<NXIWebViewActivity> launcher;
    private NXIWebViewActivity activity;
    private PopupWebViewFragment popup;

    @Before
    public void openAllowedSite() {
        launcher = NXIWebViewActivityTest.launcher();
        activity = launcher.get();
        assertTrue(click(activity.webView, "https://www.finra.org/rules"));
        popup = shown();
    }

    private PopupWebViewFragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (PopupWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("NXIPopupDialogFragment");
    }

    @Test
    public void showsUrlKeepsSameHostNestsTrustedLinksOverHttpsAndCloses() {
        assertTrue(popup.getDialog().isShowing());
        assertEquals("https://www.finra.org/rules", shadowOf(popup.webView).getLastLoadedUrl());
        // A link on the popup's own host is not taken, so it loads in the same popup.
        assertFalse(click(popup.webView, "https://www.finra.org/about"));
        assertFalse(click(popup.webView, "https://p.example/search?q=sipc.org")); // not a trusted host

        // A trusted link over plain http is taken and opened in a nested popup.
        assertTrue(click(popup.webView, "http://www.sipc.org/claims"));
        PopupWebViewFragment nested = shown();
        // The nested popup loads the link over https.
        assertEquals("https://www.sipc.org/claims", shadowOf(nested.webView).getLastLoadedUrl());

        Dialog dialog = nested.getDialog();
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        // Once the nested popup is closed, the tag lookup finds the first popup again.
        assertEquals(popup, shown()); // the nested one is gone

        // recreate tears down and rebuilds the activity, and the restored popup reloads its URL.
        activity = launcher.recreate().get(); // process restore: the system re-creates the popup
        assertEquals("https://www.finra.org/rules", shadowOf(shown().webView).getLastLoadedUrl());
    }

    @Test
    public void pdfLinkNeedsStoragePermission() throws Exception {
        String pdf = server.url("/statement.pdf");
        // Without the permission, the tap is not handled and a storage permission request is made.
        assertFalse(click(popup.webView, pdf)); // asks
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // When a rationale is due, the denial is stored as DENIED in MyPrefs and the request is
        // made again.
        assertFalse(click(popup.webView, pdf)); // denied before: noted, asked again
        assertEquals("DENIED", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getString(WRITE_EXTERNAL_STORAGE, ""));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        // With no rationale due, the tap is handled and a dialog explains the storage need.
        assertTrue(click(popup.webView, pdf)); // denied for good: explains
        AlertDialog explained = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explained).getMessage().toString().contains("Storage"));
        // the page's own request for it comes on a WebView thread; the prompt shows on the main one
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(pdf));
        // The proxy answers every call with the PDF Uri, which is enough for getUrl. get blocks
        // until the call has run on the executor's thread.
        Executors.newSingleThreadExecutor().submit(() -> shadowOf(popup.webView).getWebViewClient()
                .shouldInterceptRequest(popup.webView, request)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog shows once the main looper has run the prompt posted from that thread.
        assertNotSame(explained, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clearNextStartedActivities(); // the permission requests
        // With the permission granted, the tap downloads the PDF and starts the viewer.
        assertTrue(click(popup.webView, pdf));
        PdfDownloadTaskTest.assertViewerGetsPdf(activity);
    }
}
