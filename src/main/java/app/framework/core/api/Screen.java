package app.framework.core.api;

/**
 * A screen registered with the container, which resets it on navigation and back press.
 */
public interface Screen {

	void resetState();

	void resetInput();

	void resetErrors();

	void resetSelection();

	void resetFocus();

	void resetMessages();
}
