package app.framework.core.impl;

import android.util.Log;

/**
 * Writes the framework's messages to the Android log.
 */
public class Logger {

	public void log(String tag, String method, String text) {
		Log.d(tag, method + ": " + text);
	}
}
