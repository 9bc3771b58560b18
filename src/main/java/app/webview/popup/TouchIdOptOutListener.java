/*
 * On click, sets the dontshowtouchidAd preference to YES and turns the touch id preference off
 * through the activity, then dismisses the popup; unlike the logout listener, the stored token and
 * welcome-screen flag are left unchanged.
 */
package app.webview.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

public class TouchIdOptOutListener implements View.OnClickListener{
    private final PopupWindow popup;
    private final NXIWebViewActivity activity;

    public TouchIdOptOutListener(NXIWebViewActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        activity.putPref("dontshowtouchidAd", "YES");
        activity.putPref("touchidenabled", "NO");
        popup.dismiss();
    }
}
