/*
 * A dialog button listener that finishes the activity held by the given certificate download task;
 * that activity is read when the button is clicked, so it must be set by then.
 */
package app.webview.popup;

import android.content.DialogInterface;

import com.solteto.netxinvestor.views.NXIWebViewActivity;

public class FinishActivityListener implements DialogInterface.OnClickListener {
    private final NXIWebViewActivity.CertificateDownloadTask parent;

    public FinishActivityListener(NXIWebViewActivity.CertificateDownloadTask certificateDownloadTask) {
        parent = certificateDownloadTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        parent.activity.finish();
    }
}
