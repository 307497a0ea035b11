package org.nordador.orqa.filesystem.jms;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Builds a JMSFileStore on a queue from executor arguments.
 */
public class JMSFileBuilder implements IExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String jndiFactory = (String) arguments.get("jndiFactory");
		String jndiProvider = (String) arguments.get("jndiProvider");
		String connectionFactory = (String) arguments.get("connectionFactory");
		String username = (String) arguments.get("username");
		String password = (String) arguments.get("password");
		Long readTimeout = (Long) arguments.get("readTimeout");
		Map<String, Object> connectionFactoryProperties = (Map<String, Object>) arguments.get("connectionFactoryProperties");
		Map<String, Object> destinationProperties = (Map<String, Object>) arguments.get("destinationProperties");
		String queue = (String) arguments.get("queue");
		JMSMessageFormat format = (JMSMessageFormat) arguments.get("format");

		JMSEndpoint endpoint = new JMSEndpoint(jndiFactory, jndiProvider, connectionFactory, username, password, readTimeout,
				connectionFactoryProperties, destinationProperties);
		return new JMSFileStore(endpoint, queue, format);
	}
}
