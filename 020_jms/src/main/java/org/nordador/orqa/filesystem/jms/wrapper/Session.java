/*
 * Wraps a JMS session of either API and acts as the factory for queues, producers, consumers and
 * messages. Each create method forwards to the API the wrapped session implements, and
 * wrappedFunction wraps the raw result in the matching wrapper class by reflection. createProducer
 * and createConsumer unwrap the Queue wrappers returned here, so a queue must come from a session
 * of the same API.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class Session extends WrappedJMSObject {

	/**
	 * Passed as acknowledgeMode to Connection.createSession. It equals the AUTO_ACKNOWLEDGE value
	 * that both JMS APIs define, so callers need not import either API.
	 */
	public static final int AUTO_ACKNOWLEDGE = 1;

	Session(Object session) {
		super(session);
	}

	//----------------------------------------------------------------------------------------------

	public Queue createQueue(final String queueName) throws JMSException {
		return wrappedFunction(Queue.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				return ((jakarta.jms.Session)wrapped).createQueue(queueName);
			if (wrapped instanceof javax.jms.Session)
				return ((javax.jms.Session)wrapped).createQueue(queueName);
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public MessageProducer createProducer(final Queue queue) throws JMSException {
		// The queue's raw object is cast to this session's API Queue type, so a queue from the
		// other API raises ClassCastException.
		return wrappedFunction(MessageProducer.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				return ((jakarta.jms.Session)wrapped).createProducer((jakarta.jms.Queue)queue.getWrapped());
			if (wrapped instanceof javax.jms.Session)
				return ((javax.jms.Session)wrapped).createProducer((javax.jms.Queue)queue.getWrapped());
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public MessageConsumer createConsumer(final Queue queue) throws JMSException {
		return wrappedFunction(MessageConsumer.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				return ((jakarta.jms.Session)wrapped).createConsumer((jakarta.jms.Queue)queue.getWrapped());
			if (wrapped instanceof javax.jms.Session)
				return ((javax.jms.Session)wrapped).createConsumer((javax.jms.Queue)queue.getWrapped());
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public TextMessage createTextMessage() throws JMSException {
		// wrappedFunction finds TextMessage's Object constructor through reflection, so the new
		// message can be filled with setText before it is sent.
		return wrappedFunction(TextMessage.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				return ((jakarta.jms.Session)wrapped).createTextMessage();
			if (wrapped instanceof javax.jms.Session)
				return ((javax.jms.Session)wrapped).createTextMessage();
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public BytesMessage createBytesMessage() throws JMSException {
		// Returns a BytesMessage wrapper ready to be filled with writeBytes.
		return wrappedFunction(BytesMessage.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				return ((jakarta.jms.Session)wrapped).createBytesMessage();
			if (wrapped instanceof javax.jms.Session)
				return ((javax.jms.Session)wrapped).createBytesMessage();
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public void close() throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.Session)
				((jakarta.jms.Session)wrapped).close();
			if (wrapped instanceof javax.jms.Session)
				((javax.jms.Session)wrapped).close();
		});
	}

}
