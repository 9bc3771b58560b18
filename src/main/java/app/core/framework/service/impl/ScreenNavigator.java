package app.core.framework.service.impl;

import app.container.ContainerActivity;
import app.core.framework.runtime.context.AppContext;

/**
 * Lets a service move the container activity to another screen and show a message on it.
 */
public class ScreenNavigator {

    public ContainerActivity activity;

    public ScreenNavigator(ContainerActivity activity) {
        this.activity = activity;
    }

    public void navigateTo(String screenId, app.framework.core.api.ActionInput actionInput, ResultStatus status) {
        activity.navigateToScreen(screenId, actionInput, status);
    }

    public void showMessage(String message) {
        activity.showAlert(((AppContext) activity.getApplication()).getAppName(), message);
    }
}
