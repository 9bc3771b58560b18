package app.framework.core.api;

/**
 * A progress indicator shown while work runs.
 */
public interface ProgressSpinner {

	void dismiss();
}
