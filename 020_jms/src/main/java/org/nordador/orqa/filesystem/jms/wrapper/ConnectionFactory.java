/*
 * Entry point of the wrapper layer. wrap accepts a provider's connection factory of either API and
 * returns a ConnectionFactory whose createConnection methods yield Connection wrappers, from which
 * sessions, queues, producers and consumers follow. wrappedFunction builds each Connection from
 * the raw result.
 */
package org.nordador.orqa.filesystem.jms.wrapper;

public class ConnectionFactory extends WrappedJMSObject {

	//----------------------------------------------------------------------------------------------
	// static

	public static ConnectionFactory wrap(final Object connectionFactory) {
		if (connectionFactory instanceof javax.jms.ConnectionFactory) return new ConnectionFactory(connectionFactory);
		if (connectionFactory instanceof jakarta.jms.ConnectionFactory) return new ConnectionFactory(connectionFactory);
		return null;
	}

	//----------------------------------------------------------------------------------------------

	ConnectionFactory(Object connectionFactory) {
		super(connectionFactory);
	}

	//----------------------------------------------------------------------------------------------

	public Connection createConnection() throws JMSException {
		// No credentials are passed here, so the JMS default user identity applies.
		return wrappedFunction(Connection.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.ConnectionFactory)
				return ((jakarta.jms.ConnectionFactory)wrapped).createConnection();
			if (wrapped instanceof javax.jms.ConnectionFactory)
				return ((javax.jms.ConnectionFactory)wrapped).createConnection();
			return null;
		});
	}

	//----------------------------------------------------------------------------------------------

	public Connection createConnection(String username, String password) throws JMSException {
		// The username and password are passed unchanged to whichever API the wrapped factory
		// implements.
		return wrappedFunction(Connection.class, (wrapped) -> {
			if (wrapped instanceof jakarta.jms.ConnectionFactory)
				return ((jakarta.jms.ConnectionFactory)wrapped).createConnection(username, password);
			if (wrapped instanceof javax.jms.ConnectionFactory)
				return ((javax.jms.ConnectionFactory)wrapped).createConnection(username, password);
			return null;
		});
	}

}
