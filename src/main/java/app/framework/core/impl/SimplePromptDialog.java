package app.framework.core.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.container.ContainerActivity;
import app.framework.core.api.PromptDialog;
import app.framework.core.api.Screen;

/**
 * Shows the title, the message and an input field holding the data's value in an AlertDialog; OK
 * stores the entered text in the data and closes it, Cancel only closes it.
 */
public class SimplePromptDialog implements PromptDialog {

	public final ContainerActivity activity;

	public String title = null;
	public Screen source = null;
	public PromptData data = null;
	public String message = null;

	public AlertDialog dialog = null;

	public SimplePromptDialog(ContainerActivity activity) {
		this.activity = activity;
	}

	public void show() {
		dismiss();
		final PromptData promptData = data;
		final EditText input = new EditText(activity);
		if (promptData != null) {
			input.setText(promptData.value);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				if (promptData != null) {
					promptData.value = input.getText().toString();
				}
				d.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
