/*
 * Builds a one-button alert dialog from the title and data's message, showing no message when data
 * is null. It keeps the dialog so that a later show or dismiss can close it first. The caller sets
 * title and data before calling show.
 */
package app.framework.core.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.container.ContainerActivity;
import app.framework.core.api.MessageDialog;

/**
 * Shows the title and the data's message in an AlertDialog with an OK button that closes it.
 */
public class SimpleMessageDialog implements MessageDialog {

	public final ContainerActivity activity;

	public String title = null;
	public MessageData data = null;

	public AlertDialog dialog = null;

	public SimpleMessageDialog(ContainerActivity activity) {
		this.activity = activity;
	}

	public void show() {
		// This closes any dialog still open, so one instance never leaves two on screen.
		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		if (data != null) {
			builder.setMessage(data.message);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
