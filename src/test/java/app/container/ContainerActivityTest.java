/*
 * Exercises the container activity under Robolectric: how its alert, message and prompt dialogs
 * are shown, reused and dismissed, how back presses use the history stack, how screens are reset
 * on navigation, rotation and state saving, how fragments are shown, and which services it takes
 * from the application. setUp builds a fresh, fully set-up activity for each test. Wherever a
 * click or a post must run before an assertion, idle() drains the main looper first. The default
 * uncaught-exception handler is saved before each test and restored after it, so a handler
 * installed during one test does not carry into later ones.
 */
package app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.framework.runtime.context.AppContext;
import app.core.framework.service.impl.ResultStatus;
import app.framework.core.api.Screen;
import app.framework.core.impl.MessageData;
import app.framework.core.impl.PreferencesCache;
import app.framework.core.impl.PromptData;
import com.solteto.netxinvestor.views.NXIWebViewActivity;
import com.solteto.netxinvestor.views.NXIWebViewActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	/**
	 * Default handler held for the length of a test so that tearDown can put it back.
	 */
	private Thread.UncaughtExceptionHandler savedHandler;
	private ActivityController<ContainerActivity> controller;
	private ContainerActivity activity;

	/** Counts the resets the container asks of a registered screen. */
	static class CountingScreen implements Screen {
		/**
		 * Only resetState increments this, and the other reset methods do nothing, so the count
		 * equals the resetState calls the activity makes on this screen.
		 */
		int resets;
		public void resetState() { resets++; }
		public void resetInput() { }
		public void resetErrors() { }
		public void resetSelection() { }
		public void resetFocus() { }
		public void resetMessages() { }
	}

	@Before
	public void setUp() {
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// setup() drives the activity through create, start and resume, so it can show dialogs at
		// once.
		controller = Robolectric.buildActivity(ContainerActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/**
	 * Returns the dialog Robolectric last recorded as shown, cast to the framework AlertDialog
	 * that the tests inspect.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Runs every task queued on the main looper, which is where posted dialog work and button
	 * click handlers run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showAlertShowsTextUntilOkAndNothingForEmptyText() {
		// An empty title or a null text shows no dialog at all; getLatestDialog still being null
		// proves that neither call showed one.
		activity.showAlert("", "text");
		activity.showAlert("title", null);
		assertNull(ShadowAlertDialog.getLatestDialog());

		activity.showAlert("Title", "Text");
		AlertDialog dialog = latest();
		assertTrue(dialog.isShowing());
		// Title and text are joined with a newline into a single message rather than set as a
		// separate dialog title.
		assertEquals("Title\nText", shadowOf(dialog).getMessage().toString());
		// The dialog stays up until the positive button is pressed; idle lets the dismissal
		// triggered by the click run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void messageDialogIsReusedAndDismissed() {
		// Dismissing when nothing is showing must not throw, and an empty title shows nothing and
		// leaves messageDialog unset.
		activity.dismissSpinner();
		activity.dismissMessageDialog();
		activity.showMessageDialog(null, "", new MessageData());
		assertNull(activity.messageDialog);

		MessageData data = new MessageData();
		data.message = "First";
		activity.showMessageDialog(null, "Note", data);
		// A second call while the message dialog is open puts the new text into that same dialog
		// object instead of creating another one, as assertSame checks.
		Object first = activity.messageDialog;
		data.message = "Second";
		activity.showMessageDialog(null, "Note", data);
		assertSame(first, activity.messageDialog);
		AlertDialog dialog = latest();
		assertTrue(dialog.isShowing());
		assertEquals("Second", shadowOf(dialog).getMessage().toString());

		// Dismissal both hides the dialog and clears the field, so the next show builds a fresh
		// dialog.
		activity.dismissMessageDialog();
		assertFalse(dialog.isShowing());
		assertNull(activity.messageDialog);
	}

	@Test
	public void dialogsFromWorkerThreadArePostedToUiThread() throws Exception {
		final MessageData message = new MessageData();
		message.message = "From worker";
		final PromptData prompt = new PromptData();
		prompt.value = "old";
		// Both calls are made off the UI thread, and the worker is joined before the null check,
		// so the check proves nothing was shown synchronously and the dialogs were queued to the
		// main looper instead.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				activity.showMessageDialog(null, "Note", message);
				activity.showPromptDialog(null, "Name", prompt, "Enter a name");
			}
		});
		worker.start();
		worker.join();
		assertNull(ShadowAlertDialog.getLatestDialog());

		// Draining the looper runs both posted calls in order, so the latest dialog is the prompt,
		// and its message is the hint text passed last.
		idle();
		AlertDialog dialog = latest();
		assertTrue(dialog.isShowing());
		assertEquals("Enter a name", shadowOf(dialog).getMessage().toString());
		((TextView) shadowOf(dialog).getView()).setText("new");
		// The prompt's view is treated as its text field; after new text is typed and OK pressed,
		// the PromptData value holds the new text instead of the old.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("new", prompt.value);

		// Dismissal clears promptDialog; the message dialog shown by the worker is dismissed too,
		// so no window stays open after the test.
		activity.dismissPromptDialog();
		assertNull(activity.promptDialog);
		activity.dismissMessageDialog();
	}

	@Test
	public void backPressWithEmptyHistorySendsAppHome() {
		// With no history, the back press starts the home-screen intent (MAIN action, HOME
		// category) and does not finish the activity.
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());

		// A single entry behaves like an empty history: there is nothing before it to return to,
		// so the home screen is started again.
		activity.history.push("only");
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void backPressWithHistoryPopsBothAndNavigatesBack() {
		CountingScreen screen = new CountingScreen();
		activity.screens.put("A", screen);
		activity.history.push("A");
		activity.history.push("B");
		activity.onBackPressed();
		// With two entries, the back press pops both (the current id and the target) and navigates
		// to A without starting any activity.
		assertTrue(activity.history.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// back press and navigateToScreen each reset the screens
		assertEquals(2, screen.resets);

		// an unfinished animation is continued instead
		activity.history.push("A");
		// Setting the active id equal to the top of history gives the case described above;
		// history keeps its one entry and no activity is started.
		activity.activeScreenId = "A";
		activity.onBackPressed();
		assertEquals(1, activity.history.size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void navigateToScreenReportsFailureInStatus() {
		ResultStatus status = activity.createStatus();
		// Here navigation fails with a NullPointerException, which navigateToScreen stores in the
		// status instead of throwing.
		activity.navigateToScreen("A", null, status);
		assertTrue(status.hasError());
		assertTrue(status.exception instanceof NullPointerException);
	}

	@Test
	public void rotationAndSaveStateResetScreensAndKeepPopup() {
		// The web view activity is launched through its test helper; clicking the link and then
		// idling leads to the popup fragment that is checked after the rotation.
		ActivityController<NXIWebViewActivity> launcher = NXIWebViewActivityTest.launcher();
		NXIWebViewActivity activity = launcher.get();
		assertTrue(NXIWebViewActivityTest.click(activity.webView, "https://www.finra.org/rules"));
		idle();
		CountingScreen screen = new CountingScreen();
		activity.screens.put("A", screen);
		activity.pendingScreenId = "B";
		activity.lastScreenId = "A";
		// Rotation is simulated by copying the current configuration, setting landscape
		// orientation and swapping the width and height in dp.
		Configuration rotated = new Configuration(activity.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		rotated.screenWidthDp = rotated.screenHeightDp;
		rotated.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		// assertSame shows the change is handled in place without recreating the activity;
		// handling it clears the pending screen id, resets the registered screen once, reloads the
		// web view and leaves the popup showing.
		launcher.configurationChange(rotated);
		assertSame(activity, launcher.get());
		assertNull(activity.pendingScreenId);
		assertEquals(1, screen.resets);
		assertEquals("https://portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
		DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NXIPopupDialogFragment");
		assertTrue(popup.getDialog().isShowing());

		// Pausing and saving instance state resets the screens again, taking the count from 1 to
		// 2.
		launcher.pause().saveInstanceState(new Bundle());
		assertEquals(2, screen.resets);
	}

	/**
	 * A public static fragment with an implicit no-argument constructor, which the fragment
	 * manager needs in order to instantiate it.
	 */
	public static class TestDialogFragment extends DialogFragment {
	}

	@Test
	public void showFragmentShowsDialogFragment() {
		TestDialogFragment fragment = new TestDialogFragment();
		// The fragment is added through the support fragment manager; idle lets the pending
		// transaction run, after which it is the first fragment and its dialog is showing.
		activity.showFragment(fragment);
		idle();
		assertTrue(fragment.isAdded());
		assertTrue(fragment.getDialog().isShowing());
		assertSame(fragment, activity.getSupportFragmentManager().getFragments().get(0));
	}

	@Test
	public void servicesComeFromTheApplication() {
		AppContext app = (AppContext) activity.getApplication();
		// Properties and session are the application's own objects, as assertSame shows, not
		// copies held by the activity.
		assertSame(app.getSettings().getProperties(), activity.getProperties());

		// The preferences cache holds the application context, and a second activity receives the
		// very same cache, so preferences are shared per application rather than per activity.
		PreferencesCache cache = (PreferencesCache) activity.getPreferences();
		assertSame(app.getContext(), cache.context);
		ContainerActivity other = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		assertSame(cache, other.getPreferences());

		assertNotNull(activity.getLogger());
		assertSame(app.getSession(), activity.session);
	}
}
