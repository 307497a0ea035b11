/*
 * Base wrapper for JMS messages of either API, holding the header accessors that text and bytes
 * messages share. The static wrap method picks the concrete subclass from the raw message's type,
 * and MessageConsumer.receive uses it to turn a received raw message into a wrapper.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public abstract class Message extends WrappedJMSObject {

	/**
	 * Text messages are checked before bytes messages; a raw message of any other kind, or null,
	 * yields null.
	 */
	public static Message wrap(Object message) {
		if (message instanceof jakarta.jms.TextMessage || message instanceof javax.jms.TextMessage) {
			return new TextMessage(message);
		}
		if (message instanceof jakarta.jms.BytesMessage || message instanceof javax.jms.BytesMessage) {
			return new BytesMessage(message);
		}
		return null;
	}

	//----------------------------------------------------------------------------------------------

	protected Message(Object message) {
		super(message);
	}

	//----------------------------------------------------------------------------------------------

	public long getJMSTimestamp() throws JMSException {
		// The lambda's long is autoboxed to Long, which wrappedFunction casts and this method
		// unboxes.
		return wrappedFunction(Long.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Message)
				return ((jakarta.jms.Message)wrapped).getJMSTimestamp();
			if (wrapped instanceof javax.jms.Message)
				return ((javax.jms.Message)wrapped).getJMSTimestamp();
			return null;
		}).longValue();
	}

	//----------------------------------------------------------------------------------------------

	public String getJMSCorrelationID() throws JMSException {
		// When the message has a null correlation ID, this returns null, because wrappedFunction
		// returns null for a null result.
		return wrappedFunction(String.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Message)
				return ((jakarta.jms.Message)wrapped).getJMSCorrelationID();
			if (wrapped instanceof javax.jms.Message)
				return ((javax.jms.Message)wrapped).getJMSCorrelationID();
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public void setJMSCorrelationID(final String correlationID) throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.Message)
				((jakarta.jms.Message)wrapped).setJMSCorrelationID(correlationID);
			if (wrapped instanceof javax.jms.Message)
				((javax.jms.Message)wrapped).setJMSCorrelationID(correlationID);
		});
	}

}
