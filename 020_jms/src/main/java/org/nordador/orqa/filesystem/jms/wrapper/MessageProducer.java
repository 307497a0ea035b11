/*
 * Wraps a JMS message producer of either API so a Message wrapper can be sent, the destination
 * read and the producer closed.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class MessageProducer extends WrappedJMSObject {

	MessageProducer(Object messageProducer) {
		super(messageProducer);
	}

	//----------------------------------------------------------------------------------------------

	public void send(final Message message) throws JMSException {
		// The message's raw object is cast to the producer's API, so the message and the producer
		// must come from the same API. A mismatch raises ClassCastException, which is not
		// converted to JMSException.
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageProducer)
				((jakarta.jms.MessageProducer)wrapped).send((jakarta.jms.Message)message.getWrapped());
			if (wrapped instanceof javax.jms.MessageProducer)
				((javax.jms.MessageProducer)wrapped).send((javax.jms.Message)message.getWrapped());
		});
	}

	//----------------------------------------------------------------------------------------------

	public Destination getDestination() throws JMSException {
		// wrappedFunction wraps the raw destination into a Destination by reflectively calling its
		// constructor.
		return wrappedFunction(Destination.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageProducer)
				return ((jakarta.jms.MessageProducer)wrapped).getDestination();
			if (wrapped instanceof javax.jms.MessageProducer)
				return ((javax.jms.MessageProducer)wrapped).getDestination();
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public void close() throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.MessageProducer)
				((jakarta.jms.MessageProducer)wrapped).close();
			if (wrapped instanceof javax.jms.MessageProducer)
				((javax.jms.MessageProducer)wrapped).close();
		});
	}

}
