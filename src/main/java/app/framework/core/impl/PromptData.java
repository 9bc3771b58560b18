package app.framework.core.impl;

/**
 * The value a prompt dialog asks for: shown in its input field, and set to what the user entered
 * when OK is pressed.
 */
public class PromptData {

	public String value = null;
}
