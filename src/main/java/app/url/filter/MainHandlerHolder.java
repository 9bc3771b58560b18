/*
 * Constructing one creates a Handler for the calling thread's Looper.
 */
package app.url.filter;

import android.os.Handler;

public class MainHandlerHolder {
	
	public MainHandlerHolder() {
		new Handler();
	}
	
	
}
