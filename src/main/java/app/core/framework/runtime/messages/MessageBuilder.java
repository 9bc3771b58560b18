package app.core.framework.runtime.messages;

/**
 * The application's message builder, handed out by AppContext.getMessageBuilder.
 */
public class MessageBuilder {
}
