/*
 * Wraps a JMS text message of either API, adding access to the body text on top of the shared
 * Message header accessors; Message.wrap and Session.createTextMessage create it.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class TextMessage extends Message {

	TextMessage(Object wrapped) {
		super(wrapped);
	}

	//----------------------------------------------------------------------------------------------

	public String getText() throws JMSException {
		return wrappedFunction(String.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.TextMessage)
				return ((jakarta.jms.TextMessage)wrapped).getText();
			if (wrapped instanceof javax.jms.TextMessage)
				return ((javax.jms.TextMessage)wrapped).getText();
			return -1;
		});
	}

	//----------------------------------------------------------------------------------------------

	public void setText(final String string) throws JMSException {
		// The text is written only when the wrapped object is a TextMessage of one of the two
		// APIs; otherwise nothing happens.
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.TextMessage)
				((jakarta.jms.TextMessage)wrapped).setText(string);
			if (wrapped instanceof javax.jms.TextMessage)
				((javax.jms.TextMessage)wrapped).setText(string);
		});
	}

}
