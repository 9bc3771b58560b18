/*
 * On click, turns the touch id preference off, removes the stored token and marks the welcome
 * screen as not shown through the activity's preference methods, then dismisses the popup; the
 * popup closes only after all three updates.
 */
package app.webview.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

public class TouchIdLogoutListener implements View.OnClickListener {
  private final PopupWindow popup;
  private final NXIWebViewActivity activity;
  
  public TouchIdLogoutListener(NXIWebViewActivity activity, PopupWindow popup){
        this.activity = activity;
        this.popup = popup;
    }
  
  @Override
  public void onClick(View v) {
    activity.putPref("touchidenabled", "NO");
    activity.removePref("token");
    activity.putPref("welcomeScreenShown", "NO");
    popup.dismiss();
  }
}
