/*
 * Hosts screens keyed by id inside one activity, with a back-stack of ids, slide animations for
 * screens, and prompt, message and alert dialogs that are posted to the UI thread when requested
 * from elsewhere. onCreate must run first: it creates the maps and history, installs a
 * process-wide uncaught-exception handler and binds the AppContext that the lazy session,
 * components, properties and preferences lookups read. On a crash, the stack trace is
 * Base64-encoded into a GET request that CrashUploadTask sends before the exception goes to the
 * previously installed handler, which onDestroy restores. Navigation reports its outcome through a
 * ResultStatus instead of throwing.
 */
package app.container;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import c.b.a.a.c.m.Helpers;
import app.framework.core.api.ActionInput;
import app.framework.core.api.AnimatedScreen;
import app.core.framework.runtime.context.AppContext;
import app.framework.core.api.Container;
import app.framework.core.api.MessageDialog;
import app.framework.core.api.Preferences;
import app.framework.core.api.ProgressSpinner;
import app.framework.core.api.PromptDialog;
import app.framework.core.api.Screen;
import app.framework.core.impl.Logger;
import app.framework.core.impl.MessageData;
import app.framework.core.impl.PreferencesCache;
import app.framework.core.impl.PromptData;
import app.framework.core.impl.PropertyStore;
import app.core.framework.service.impl.ResultStatus;
import app.framework.core.impl.SimpleMessageDialog;
import app.framework.core.impl.SimplePromptDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class ContainerActivity extends androidx.appcompat.app.AppCompatActivity 
	implements Container {

	/**
	 * Last body fetched by CrashUploadTask, or null when the upload failed or the server answered
	 * with anything but 200.
	 */
	public String responseBody;

	/**
	 * Handler captured in the constructor; the crash handler installed in onCreate forwards to it,
	 * and onDestroy puts it back.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler;

	public AppContext application = null;
	public AppComponents components = null;
	
	public Map<String, String> values = null;
	
	/**
	 * Screens by id; animateScreen also resolves the same string as an id resource, so a key has
	 * to match a view id name for its animation to run.
	 */
	public Map<String, Screen> screens = null;
	public String pendingScreenId = null;
	public String lastScreenId = null;
	/**
	 * Non-null means an animation is pending; onBackPressed runs it instead of navigating, and a
	 * successful animateScreen clears it.
	 */
	public String activeScreenId = null;
	/**
	 * Back-stack of screen ids with the current screen on top, read with push/pop semantics of
	 * ArrayDeque.
	 */
	public Deque<String> history = null;
	
	public PromptDialog promptDialog = null;
	public ProgressSpinner spinner = null;
	public MessageDialog messageDialog = null;
	
	public SessionHolder session = null;

	/**
	 * Records whatever handler is installed before this activity sets its own in onCreate; setting
	 * it straight back leaves the process default unchanged.
	 */
	public ContainerActivity() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}
	/**
	 * Resets state, input, errors, selection, focus and messages on every registered screen; the
	 * map only exists after onCreate.
	 */
	public void refreshScreens() {
		Set<String> keys = screens.keySet();
		for (String key : keys) {
			Screen s = screens.get(key);
			s.resetState();
			s.resetInput();
			s.resetErrors();
			s.resetSelection();
			s.resetFocus();
			s.resetMessages();
		}
	}

	/**
	 * Clearing the field after dismissing makes a second call return early.
	 */
	@Override
	public void dismissSpinner() {
		if (spinner == null) {
			return;
		}
		spinner.dismiss();
		spinner = null;
	}

	public void showAlert(String title, String e) {
		// Nothing is shown when either argument is empty.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (TextUtils.isEmpty(e)) {
			return;
		}
		// The title is folded into the message above the text, while the dialog title is the fixed
		// word ALERT.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title + "\n" + e)
				.setTitle("ALERT");

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						dialog.dismiss();
					}
				});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		// Touches outside the dialog do not close it; the OK button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Resolves the session from the application on the first call and keeps it; throws
	 * NullPointerException when there is none, so callers such as sendToBackground stop before
	 * logging. Each call returns a new Logger.
	 */
	@Override
	public Logger getLogger() {
		if (session == null) {
			session = application.getSession();
		}
		if (session == null) {
			throw new NullPointerException();
		}
		return new Logger();
	}

	/**
	 * Creates one PreferencesCache per AppComponents on first call and gives it the context of
	 * components.app, which has to be set; a null context is only logged and the cache is still
	 * returned.
	 */
	@Override
	public Preferences getPreferences() {
		if (this.components == null) {
			this.components = application.getSettings();
		}
		AppComponents components = this.components;
		if (components.preferencesCache == null) {
			components.preferencesCache = new PreferencesCache();
			Context context = components.app.getContext();
			((PreferencesCache)components.preferencesCache).context = context;
			if(context == null){
				Log.i("PreferencesCache","context==null");
			}
		}
		return components.preferencesCache;
	}

	/**
	 * Reuses one SimplePromptDialog and overwrites its title, source, data and message on each
	 * call; an empty title shows nothing.
	 */
	@Override
	public void showPromptDialog(Screen source, String title, PromptData data, String message) {
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (promptDialog == null) {
			promptDialog = new SimplePromptDialog(this);
		}
		SimplePromptDialog dialog = (SimplePromptDialog) promptDialog;
		dialog.title = title;
		dialog.source = source;
		dialog.data = data;
		dialog.message = message;
		// PromptDialogRunnable shows whatever promptDialog holds at the moment it runs on the UI
		// thread.
		if (Helpers.isMainThread()) {
			((SimplePromptDialog) promptDialog).show();
		} else {
			// not on the UI thread, so show the dialog from there
			getActivity().runOnUiThread(new PromptDialogRunnable(this));
		}
	}

	/**
	 * Nulling the field makes the next showPromptDialog build a new dialog.
	 */
	@Override
	public void dismissPromptDialog() {
		if (promptDialog == null) {
			return;
		}
		((SimplePromptDialog) promptDialog).dismiss();
		promptDialog = null;
	}

	/**
	 * Adds the fragment with no container and no tag; commit schedules the transaction rather than
	 * running it immediately.
	 */
	@Override
	public void showFragment(androidx.fragment.app.DialogFragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(fragment, null);
		transaction.commit();
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Shares the lazy components lookup with getPreferences; AppComponents creates the
	 * PropertyStore on first request.
	 */
	@Override
	public PropertyStore getProperties() {
		if (components == null) {
			components = application.getSettings();
		}
		return components.getProperties();
	}

	/**
	 * A back press first resets all screens; a pending animation consumes the press, and an empty
	 * history or one holding only the current screen sends the app to the background.
	 */
	@Override
	public void onBackPressed() {
		this.refreshScreens();
		if (activeScreenId != null) {
			// if an animation is in progress, continue it
			this.animateScreen(activeScreenId);
			return;
		}
		// if the stack is empty, leave the app
		if (this.history.isEmpty()) {
			sendToBackground();
			return;
		}
		// pop off screen we're leaving
		this.history.pop();
		// if the stack is empty, leave the app
		if (this.history.isEmpty()) {
			// send app to background
			sendToBackground();
			return;
		}
		// The target is popped as well, presumably to be pushed again by navigation: with history
		// C, B, A and C on top, both pops remove C and B, navigation goes to B, and A remains.
		String s = this.history.pop();
		// navigate
		ResultStatus status = this.createStatus();
		this.navigateToScreen(s, null, status);
		// navigateToScreen catches its own exceptions, so failure only shows up in status.
		if (status.hasError()) {
			Logger LOG = getLogger();
			LOG.log("Container", "onBackPressed()", "error occurred navigating to previous screen, reason" + status.message);
		}
	}

	/**
	 * Same reuse rule as showPromptDialog: one SimpleMessageDialog whose title and data are
	 * overwritten each call, and an empty title shows nothing.
	 */
	@Override
	public void showMessageDialog(Screen source, String title, MessageData data) {
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (messageDialog == null) {
			messageDialog = new SimpleMessageDialog(this);
		}
		SimpleMessageDialog dialog = (SimpleMessageDialog) messageDialog;
		dialog.title = title;
		dialog.data = data;
		if (Helpers.isMainThread()) {
			((SimpleMessageDialog) messageDialog).show();
		} else {
			// not on the UI thread, so show the dialog from there
			getActivity().runOnUiThread(new MessageDialogRunnable(this));
		}
	}

	/**
	 * Nulling the field makes the next showMessageDialog build a new dialog.
	 */
	@Override
	public void dismissMessageDialog() {
		if (messageDialog == null) {
			return;
		}
		((SimpleMessageDialog) messageDialog).dismiss();
		messageDialog = null;
	}

	public ResultStatus createStatus() {
		return new ResultStatus();
	}

	/**
	 * Returns without effect when id is not a registered screen, null included, or no view is
	 * found for it; otherwise the screen's animation task runs on a new thread while the view's
	 * translation animates in parallel on this thread.
	 */
	public void animateScreen(final String id) {
		Resources res = this.getResources();
		String packageName = this.getPackageName();
		if (!screens.containsKey(id)) return;
		int screenId = res.getIdentifier(id, "id", packageName);
		FrameLayout view = (FrameLayout)findViewById(screenId);
		if (view == null) return;
		// Any screen that reaches this point must be an AnimatedScreen, or the cast throws
		// ClassCastException.
		final AnimatedScreen screen = (AnimatedScreen)screens.get(id);
		screen.prepareAnimation();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				screen.runAnimationTask();
			}
		};
		Thread t = new Thread(runnable);
		t.start();
		float[] values = screen.getAnimationValues();
		// Horizontal screens move along X, others along Y, through the keyframes from
		// getAnimationValues in pixels, e.g. {0f, 500f} slides the view 500 pixels over 750 ms at
		// constant speed.
		String animationProperty = screen.isHorizontal() ? "translationX" : "translationY";
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, animationProperty, values);
		animator.setDuration(750);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
		// Cleared only when the animation was started; the early returns above leave it as it was.
		this.activeScreenId = null;
	}

	@Override
	public void navigateToScreen(String screenId, ActionInput actionInput, ResultStatus status) {
		// Any pending animation is run and all screens are reset before the status is touched.
		try {
			// stop animation, if exists
			animateScreen(activeScreenId);
			refreshScreens();
			status.setSucceeded();
			// navigation cannot complete here; it is reported as an error below
			throw new NullPointerException();
		} catch (Exception e) { 
			// The caught exception is kept in status for the caller; getLogger here throws when no
			// session exists, and that exception leaves the method.
			status.setFailed();
			status.setException(e);
			getLogger();
			e.getMessage();
			Log.getStackTraceString(e.getCause());
		}
	}

	/**
	 * Brings the home screen forward with ACTION_MAIN and CATEGORY_HOME, which moves this task
	 * behind it without finishing the activity; logging runs first.
	 */
	public final void sendToBackground() {
		getLogger().log("Container", "sendAppToBackground()", "sending application to background");
		
		Intent startMain = new Intent();
		startMain.setAction(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startActivity(startMain);
	}

	/**
	 * Builds one GET URL holding the user id, device brand, SDK level, a timestamp and the Base64
	 * crash text, picks the host from the Region property, and blocks until CrashUploadTask
	 * finishes. A missing Region makes the switch throw NullPointerException, which only
	 * InterruptedException and ExecutionException handlers would not catch.
	 */
	public void uploadCrashLog(String logMessage) throws UnsupportedEncodingException {
		try{
			// Base64.DEFAULT wraps lines, so the text is URL-encoded before it
			// enters the query.
			byte[] encodeByte= Base64.encode(logMessage.getBytes(), Base64.DEFAULT);
			String userID=null;
			if(getProperties().get("USER_ID")!=null){
				userID = getProperties().get("USER_ID");
			}
			// Two-digit year and colons in the time; the formatted timestamp goes into the query
			// without URL encoding.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy_HH:mm:ss", Locale.US);

			Date resultdate = new Date(System.currentTimeMillis());
			String time = sdf.format(resultdate);
			String siteUrl=null;
			String siteName=getProperties().get("Region");
			// Region picks the upload host; any value not listed uses the same host as PROD.
			switch(siteName){

				case "QA": siteUrl="https://qa.uploads.example/"; break;
				case "UAT": siteUrl="https://uat.uploads.example/"; break;
				case "DEMO": siteUrl="https://demo.uploads.example/"; break;
				case "PROD": siteUrl="https://www.uploads.example/"; break;
				case "DEMODATA": siteUrl="https://demodata.uploads.example/"; break;
				case "XAT": siteUrl="https://xat.uploads.example/"; break;
				default:siteUrl="https://www.uploads.example/";
			}
			// String.valueOf turns a missing USER_ID into the text null in the query.
			String url = siteUrl+"nxcmobile/crashUpload.do?userId="+URLEncoder.encode(String.valueOf(userID), "UTF-8")+"&filePrefix=NXI3.0_ANDROID" + "&deviceModel=" + URLEncoder.encode(String.valueOf(Build.BRAND), "UTF-8") + "&OSVersion=" + Build.VERSION.SDK_INT + "&timeStamp="+time+"&fileType=.txt&fileContent="+URLEncoder.encode(new String(encodeByte), "UTF-8");
			CrashUploadTask uploadTask = new CrashUploadTask();
			// get() blocks the calling thread until doInBackground returns; the returned body is
			// not used here.
			uploadTask.execute(url).get();
		} catch (InterruptedException localInterruptedException) {

		} catch (ExecutionException localExecutionException) {

		}
	}

	/**
	 * Runs one GET on urls[0]; a 200 answer yields the body as text, and any other status or
	 * exception yields null.
	 */
	public class CrashUploadTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... urls) {

			AbstractHttpClient httpClient = new DefaultHttpClient();

			String response = null;
			ByteArrayOutputStream out = null;
			try {
				HttpGet httpGet = new HttpGet(urls[0]);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					response = out.toString();
				} else {
					//Closes the connection.
					httpResponse.getEntity().getContent().close();
					// Thrown only to reach the empty catch, so a non-200 answer ends with a null
					// response.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
				}
				// Runs in finally, so the client's connections are released on success and on
				// every failure.
				httpClient.getConnectionManager().shutdown();
			}
			// Set on the worker thread too, so the field holds the result by the time get() in
			// uploadCrashLog returns, without waiting for onPostExecute on the main thread.
			responseBody = response;
			return response;
		}

		@Override
		public void onPostExecute(String response) {
			super.onPostExecute(response);
			responseBody = response;
		}
	}


	/**
	 * Nothing is read back from the bundle; history and screens come only from what onCreate sets
	 * up.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads the last screen id after a configuration change that this activity handles itself;
	 * lastScreenId is read before animateScreen runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ResultStatus status = this.createStatus();
		String lastId = this.lastScreenId;
		this.animateScreen(this.activeScreenId);
		this.pendingScreenId = null;
		this.navigateToScreen(lastId, null, status);
	}

	/**
	 * Finishes any pending animation and resets the screens before the framework saves view state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		this.animateScreen(this.activeScreenId);
		this.refreshScreens();
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Gives the earlier handler back, so a later activity does not chain to this one's uploader.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and recent-apps previews.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// Collections are created here, so any method that reads history, values or screens needs
		// onCreate to have run.
		this.history = new ArrayDeque<String>();
		this.values = new HashMap<String, String>();
		this.screens = new HashMap<String, Screen>();
		// upload the stack trace of any uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){

			// After the upload the exception goes on to the earlier handler, which ends the
			// process. An UnsupportedEncodingException is dropped.
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					uploadCrashLog(Log.getStackTraceString(ex));
				} catch (UnsupportedEncodingException e) {
				}
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}

		});
		// Requires the Application class to implement AppContext; getLogger, getPreferences and
		// getProperties all go through this field.
		this.application = (AppContext)this.getApplication();
	}
}
