package app.framework.core.impl;

/**
 * What a message dialog shows below its title.
 */
public class MessageData {

	public String message = null;
}
