package app.framework.core.impl;

import android.content.Context;

import app.framework.core.api.Preferences;

/**
 * The preferences of one set of application components, with the context they are read through.
 */
public class PreferencesCache implements Preferences {

	public Context context = null;
}
