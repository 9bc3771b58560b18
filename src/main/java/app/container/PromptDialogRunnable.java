/*
 * Shows the activity's current prompt dialog when run, so ContainerActivity can post the show call
 * to the UI thread.
 */
package app.container;

import app.framework.core.impl.SimplePromptDialog;

public class PromptDialogRunnable implements Runnable {

	public final ContainerActivity activity;
	
	public PromptDialogRunnable(ContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		((SimplePromptDialog) this.activity.promptDialog).show();
	}

}
