/*
 * Wraps a JMS connection from either the jakarta.jms or javax.jms API so callers can start it,
 * open sessions and close it without depending on either API. Each method tests the wrapped object
 * against both API types and forwards the call. When the wrapped object is null, start and close
 * do nothing and createSession returns null.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class Connection extends WrappedJMSObject {

	Connection(Object connection) {
		super(connection);
	}

	//----------------------------------------------------------------------------------------------

	public void start() throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.Connection)
				((jakarta.jms.Connection)wrapped).start();
			if (wrapped instanceof javax.jms.Connection)
				((javax.jms.Connection)wrapped).start();
		});
	}

	//----------------------------------------------------------------------------------------------

	public Session createSession(final boolean transacted, final int acknowledgeMode) throws JMSException {
		// wrappedFunction turns the raw session returned by either API into a Session wrapper by
		// reflectively calling Session's Object constructor.
		return wrappedFunction(Session.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.Connection)
				return ((jakarta.jms.Connection)wrapped).createSession(transacted, acknowledgeMode);
			if (wrapped instanceof javax.jms.Connection)
				return ((javax.jms.Connection)wrapped).createSession(transacted, acknowledgeMode);
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public void close() throws JMSException {
		wrappedAction((wrapped) -> {
			if (wrapped instanceof jakarta.jms.Connection)
				((jakarta.jms.Connection)wrapped).close();
			if (wrapped instanceof javax.jms.Connection)
				((javax.jms.Connection)wrapped).close();
		});
	}

}
