/*
 * Wraps a JMS message consumer of either API and returns received messages as Message wrappers.
 * Both receive methods fetch the raw message as Object and pass it to Message.wrap. This is needed
 * because Message is abstract, so the concrete TextMessage or BytesMessage has to be chosen from
 * the raw type.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class MessageConsumer extends WrappedJMSObject {

	MessageConsumer(Object messageConsumer) {
		super(messageConsumer);
	}

	//----------------------------------------------------------------------------------------------

	public Message receive(final Long readTimeout) throws JMSException {
		// readTimeout is unboxed before the call, so it must not be null. The timeout is in
		// milliseconds as JMS defines it, and a receive that times out yields a null message,
		// which Message.wrap passes on as null.
		return Message.wrap(wrappedFunction(Object.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageConsumer)
				return ((jakarta.jms.MessageConsumer)wrapped).receive(readTimeout.longValue());
			if (wrapped instanceof javax.jms.MessageConsumer)
				return ((javax.jms.MessageConsumer)wrapped).receive(readTimeout.longValue());
			return null;
		}));
	}

	//----------------------------------------------------------------------------------------------

	public Message receive() throws JMSException {
		return Message.wrap(wrappedFunction(Object.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageConsumer)
				return ((jakarta.jms.MessageConsumer)wrapped).receive();
			if (wrapped instanceof javax.jms.MessageConsumer)
				return ((javax.jms.MessageConsumer)wrapped).receive();
			return null;
		}));
	}

	//----------------------------------------------------------------------------------------------

	public void close() throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageConsumer)
				((jakarta.jms.MessageConsumer)wrapped).close();
			if (wrapped instanceof javax.jms.MessageConsumer)
				((javax.jms.MessageConsumer)wrapped).close();
		});
	}

}
