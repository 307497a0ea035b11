package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

/**
 * 020_jms through orqac against an embedded ActiveMQ Artemis broker on loopback. The Artemis client jars are placed
 * in the installation's jmsdrivers folder, where the JMS file loads providers, and reached through Artemis's JNDI
 * initial context factory.
 */
class JmsJobsTest {
	private static final String JNDI_FACTORY = "org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory";

	@TempDir
	Path workspace;
	@TempDir
	Path brokerData;

	private EmbeddedActiveMQ broker;
	private String url;

	@BeforeAll
	static void placeDrivers() throws Exception {
		Path drivers = Files.createDirectories(Orqac.HOME.resolve("jmsdrivers"));
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : classPath.split(File.pathSeparator)) {
			Path jar = Path.of(entry);
			if (jar.getFileName().toString().matches("(artemis-(jakarta-client|core-client|commons|selector)|netty-|commons-(beanutils|logging|collections)|slf4j-api|jgroups).*\\.jar")) {
				Files.copy(jar, drivers.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	@BeforeEach
	void startBroker() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		url = "tcp://127.0.0.1:" + port;
		ConfigurationImpl configuration = new ConfigurationImpl();
		configuration.setPersistenceEnabled(false).setSecurityEnabled(false).addAcceptorConfiguration("tcp", url);
		configuration.setBrokerInstance(brokerData.toFile());
		broker = new EmbeddedActiveMQ();
		broker.setConfiguration(configuration);
		broker.start();
	}

	@AfterEach
	void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	void receiveAndReplyWithCorrelationId() throws Exception {
		try (ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
				Connection connection = factory.createConnection()) {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TextMessage request = session.createTextMessage("request text");
			request.setJMSCorrelationID("c-1");
			session.createProducer(session.createQueue("orqa.requests")).send(request);
		}
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("jms.task"), Orqac.task(" parameters=\"url\"",
				Orqac.assigned("queue", op("jms.file", "jndiFactory", JNDI_FACTORY, "jndiProvider", "=url",
						"queue", "orqa.requests", "readTimeout", "20000")),
				Orqac.print("queue.openInputStream(0, null).text"),
				Orqac.step(op("core.evaluate", "expression", "queue.openOutputStream(0, null).withStream { it << 'reply text'.bytes }"))));

		Orqac.Result result = Orqac.run(workspace, "jms.task", "url=" + url);

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("request text"), result.printed(), result.output());
		try (ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
				Connection connection = factory.createConnection()) {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Message reply = session.createConsumer(session.createQueue("orqa.requests")).receive(10000);
			assertEquals("reply text", ((TextMessage) reply).getText());
			assertEquals("c-1", reply.getJMSCorrelationID());
		}
	}

	@Test
	void readingAnEmptyQueueTimesOut() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("empty.task"), Orqac.task(" parameters=\"url\"",
				Orqac.assigned("queue", op("jms.file", "jndiFactory", JNDI_FACTORY, "jndiProvider", "=url",
						"queue", "orqa.empty", "readTimeout", "500")),
				Orqac.print("queue.openInputStream(0, null).text")));

		Orqac.Result result = Orqac.run(workspace, "empty.task", "url=" + url);

		assertNotEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("Timeout"), result.output());
	}
}
