/*
 * Shows the activity's current message dialog when run, so ContainerActivity can post the show
 * call to the UI thread.
 */
package app.container;

import app.framework.core.impl.SimpleMessageDialog;

public class MessageDialogRunnable implements Runnable {

	public final ContainerActivity activity;
	
	public MessageDialogRunnable(ContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		((SimpleMessageDialog) this.activity.messageDialog).show();
	}

}
