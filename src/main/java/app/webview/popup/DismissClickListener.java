/*
 * A dialog button listener that dismisses the clicked dialog without a cancel notification; the
 * constructor's activity argument is not kept.
 */
package app.webview.popup;

import android.content.DialogInterface;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(NXIWebViewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
