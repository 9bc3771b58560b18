package app.webview.popup;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.solteto.netxinvestor.views.NXIWebViewActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import app.core.web.support.PdfDownloadTaskTest;

import com.sagepointequipt.netxinvestor.R;
import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.solteto.netxinvestor.views.NXIWebViewActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupWebViewFragmentTest {
    @Rule
    public PdfDownloadTaskTest.Server server = new PdfDownloadTaskTest.Server();
    private NXIWebViewActivity activity;
    private PopupWebViewFragment popup;

    @Before
    public void openAllowedSite() {
        activity = NXIWebViewActivityTest.launch();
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
        assertFalse(click(popup.webView, "https://www.finra.org/about"));

        assertTrue(click(popup.webView, "http://www.sipc.org/claims"));
        PopupWebViewFragment nested = shown();
        assertEquals("https://www.sipc.org/claims", shadowOf(nested.webView).getLastLoadedUrl());

        Dialog dialog = nested.getDialog();
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(popup, shown()); // the nested one is gone
    }

    @Test
    public void pdfLinkNeedsStoragePermission() throws Exception {
        String pdf = server.url("/statement.pdf");
        assertFalse(click(popup.webView, pdf)); // asks
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        assertFalse(click(popup.webView, pdf)); // denied before: noted, asked again
        assertEquals("DENIED", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getString(WRITE_EXTERNAL_STORAGE, ""));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        assertTrue(click(popup.webView, pdf)); // denied for good: explains
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Storage"));

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clearNextStartedActivities(); // the permission requests
        assertTrue(click(popup.webView, pdf));
        PdfDownloadTaskTest.assertViewerGetsPdf(activity);
    }
}
