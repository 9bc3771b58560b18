/*
 * A dialog button listener that cancels the clicked dialog, which also notifies any cancel
 * listener; the constructor's bridge argument is not kept.
 */
package app.webview.popup;

import android.content.DialogInterface;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(NXIWebViewActivity.NativeMobileBridge nativeMobileBridge) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
