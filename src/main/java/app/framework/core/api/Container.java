package app.framework.core.api;

import androidx.fragment.app.DialogFragment;

import app.core.framework.service.impl.ResultStatus;
import app.framework.core.impl.Logger;
import app.framework.core.impl.MessageData;
import app.framework.core.impl.PromptData;
import app.framework.core.impl.PropertyStore;

/**
 * What screens and services ask of the activity that hosts them: dialogs, navigation, fragments
 * and the shared services.
 */
public interface Container {

	void dismissSpinner();

	Logger getLogger();

	Preferences getPreferences();

	void showPromptDialog(Screen source, String title, PromptData data, String message);

	void dismissPromptDialog();

	void showFragment(DialogFragment fragment);

	PropertyStore getProperties();

	void showMessageDialog(Screen source, String title, MessageData data);

	void dismissMessageDialog();

	void navigateToScreen(String screenId, ActionInput actionInput, ResultStatus status);
}
