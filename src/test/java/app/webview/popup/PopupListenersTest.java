/*
 * Checks the click listeners used by the web view activity's popups and dialogs. The touchid
 * popups write their preferences and close, and dialog buttons dismiss, cancel or finish the
 * activity. Each test runs on a fresh activity built by Robolectric. shownPopup supplies a popup
 * already on screen, so each listener's dismissal can be seen.
 */
package app.webview.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupListenersTest {
    private NXIWebViewActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NXIWebViewActivity.class).setup().get();
    }

    private PopupWindow shownPopup() {
        // A 100 by 100 popup anchored on the web view is enough to test dismissal.
        PopupWindow popup = new PopupWindow(new View(activity), 100, 100);
        popup.showAtLocation(activity.webView, Gravity.CENTER, 0, 0);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void touchIdPopupsSetTheirPrefsAndClose() {
        activity.putPref("token", "t");
        PopupWindow logout = shownPopup();
        new TouchIdLogoutListener(activity, logout).onClick(null);
        // The logout listener sets touchidenabled and welcomeScreenShown to NO, removes the stored
        // token and closes the popup.
        assertEquals("NO", activity.getPref("touchidenabled"));
        assertEquals("NO", activity.getPref("welcomeScreenShown"));
        assertNull(activity.getPref("token"));
        assertFalse(logout.isShowing());

        activity.putPref("touchidenabled", "YES");
        PopupWindow optOut = shownPopup();
        // Opting out sets dontshowtouchidAd to YES and touchidenabled to NO, whatever
        // touchidenabled held before.
        new TouchIdOptOutListener(activity, optOut).onClick(null);
        assertEquals("YES", activity.getPref("dontshowtouchidAd"));
        assertEquals("NO", activity.getPref("touchidenabled"));
        assertFalse(optOut.isShowing());
    }

    @Test
    public void dialogButtonsCancelDismissOrFinish() {
        final boolean[] canceled = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity).setOnCancelListener(d -> canceled[0] = true).show();
        new DismissClickListener(activity).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Dismissing does not fire the cancel listener.
        assertFalse(canceled[0]);

        // The same dialog is shown again so that the cancel path can be checked on it.
        dialog.show();
        new CancelDialogListener(activity.new NativeMobileBridge()).onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Dialog cancel posts its callback, so the main looper must run before canceled is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(canceled[0]);

        // FinishActivityListener, given a certificate download task of the activity, finishes that
        // activity.
        new FinishActivityListener(new NXIWebViewActivity.CertificateDownloadTask(activity)).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
