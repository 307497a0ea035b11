/*
 * Presents one JMS queue as a single pseudo-file. Reading receives one message and returns its
 * body; writing buffers bytes and sends them as one message when the stream is closed. Connection,
 * session, producer and consumer live in ThreadLocals and are created on demand by connectSession
 * and the getters, so each thread uses its own JMS resources. A ConnectionCloser thread started
 * for each connection closes those resources when the creating thread ends or when
 * disconnectSession interrupts it. The last read message's timestamp and correlation ID sit in
 * plain fields shared by all threads. The ID is exposed under the "correlationID" key and copied
 * onto the next message sent.
 */
package org.nordador.orqa.filesystem.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.NamingException;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.nordador.orqa.core.execution.ReflectionUtils;
import org.nordador.orqa.filesystem.FileStoreWithMapProperties;
import org.nordador.orqa.filesystem.jms.wrapper.BytesMessage;
import org.nordador.orqa.filesystem.jms.wrapper.Connection;
import org.nordador.orqa.filesystem.jms.wrapper.Destination;
import org.nordador.orqa.filesystem.jms.wrapper.JMSException;
import org.nordador.orqa.filesystem.jms.wrapper.Message;
import org.nordador.orqa.filesystem.jms.wrapper.MessageConsumer;
import org.nordador.orqa.filesystem.jms.wrapper.MessageProducer;
import org.nordador.orqa.filesystem.jms.wrapper.Session;
import org.nordador.orqa.filesystem.jms.wrapper.TextMessage;

public class JMSFileStore extends FileStoreWithMapProperties {

	private static final String CORRELATION_ID_KEY = "correlationID";

	private final JMSEndpoint endpoint;
	private final String queueName;
	private final JMSMessageFormat format;
	
	/**
	 * JMS timestamp of the last message read; it is 0 before any read and after a failed read.
	 */
	private long lastModified;
	/**
	 * Set by a successful read and cleared by the next send or failed read, so it applies to at
	 * most one outgoing message.
	 */
	private String correlationID;
	private ThreadLocal<Connection> connection = new ThreadLocal<>();
	private ThreadLocal<Session> session = new ThreadLocal<>();
	private ThreadLocal<MessageProducer> producer = new ThreadLocal<>();
	private ThreadLocal<MessageConsumer> consumer = new ThreadLocal<>();
	private ThreadLocal<ConnectionCloser> connectionCloser = new ThreadLocal<>();
	
	public JMSFileStore(JMSEndpoint endpoint, String queueName, JMSMessageFormat format) {
		// Names the one key that get answers.
		super(new String[] { CORRELATION_ID_KEY });
		this.endpoint = endpoint;
		this.queueName = queueName;
		this.format = format;
	}
	
	@Override
	public IFileSystem getFileSystem() {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity equality keeps two stores on the same queue distinct, each with its own
		// thread-local resources.
		return this == obj;
	}
	
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
	
	@Override
	public URI toURI() {
		return null;
	}
	
	@Override
	public String toString() {
		return queueName;
	}
	
	@Override
	public String getName() {
		return queueName;
	}

	@Override
	public IFileStore getChild(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IFileStore getParent() {
		return null;
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
		return EMPTY_STRING_ARRAY;
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
		// Always reports an existing, non-directory file whose modification time is the last
		// received timestamp.
		FileInfo info = new FileInfo(getName());
		info.setExists(true);
		info.setDirectory(false);
		info.setLastModified(lastModified);
		return info;
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		// Kept so the catch block can interrupt the worker if this thread fails while it is still
		// running.
		Thread consumerThread = null;
		try {
			MessageConsumer consumer = getMessageConsumer();
			// A JMS connection delivers nothing to consumers until it is started.
			connection.get().start();
			AtomicReference<Message> message = new AtomicReference<>();
			AtomicReference<JMSException> exception = new AtomicReference<>();
			AtomicBoolean timedOut = new AtomicBoolean(false);
			// The receive runs on a worker thread while this thread waits in join. If the waiting
			// thread is interrupted, join throws InterruptedException, and the catch interrupts
			// the worker and drops the session.
			consumerThread = new Thread() {
				@Override
				public void run() {
					try {
						Message recievedMessage = null;
						if(endpoint.getReadTimeout() != null) {
							// With a timeout of, say, 5000, receive returns null if nothing
							// arrives within that wait; the null marks a timeout instead of a
							// message.
							recievedMessage = consumer.receive(endpoint.getReadTimeout());
							if(recievedMessage == null) {
								timedOut.set(true);
							}
						} else {
							recievedMessage = consumer.receive();
						}
						message.set(recievedMessage);
					} catch (JMSException e) {
						exception.set(e);
					}
				}
			};
			consumerThread.start();
			consumerThread.join();
			// Cleared once the worker has ended, so the catch does not interrupt a finished
			// thread.
			consumerThread = null;
			if(exception.get() != null || timedOut.get()) {
				// Both shared fields are reset so that fetchInfo and get do not report a message
				// that was not read.
				lastModified = 0;
				correlationID = null;
				if(timedOut.get()) {
					// This CoreException is not among the caught types, so a timeout leaves the
					// session open for the next read. A JMSException thrown below goes through the
					// catch and disconnects.
					throw new CoreException(new Status(IStatus.ERROR, JMSActivator.PLUGIN_ID, 0, null, new TimeoutException()));
				} else {
					throw exception.get();
				}
			}
			lastModified = message.get().getJMSTimestamp();
			correlationID = message.get().getJMSCorrelationID();
			return inputStreamFromMessage(message.get());
		} catch (ClassNotFoundException | NamingException | IOException | JMSException | InterruptedException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			if(consumerThread != null) {
				consumerThread.interrupt();
			}
			// Dropping the thread's resources makes the next call build a fresh connection and
			// session.
			disconnectSession();
			throw new CoreException(new Status(IStatus.ERROR, JMSActivator.PLUGIN_ID, 0, null, e));
		}
	}
	
	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
		try {
			// The whole body is buffered in memory; nothing is sent before close.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			// Resources are created now on the calling thread, so connection failures surface
			// here. The captured session and producer are the ones close uses.
			connectSession();
			MessageProducer producer = getMessageProducer();
			Session session = this.session.get();
			return new FilterOutputStream(stream) {
				// Ensures a message is sent at most once, even if close is called repeatedly.
				boolean closed = false;
				
				// FilterOutputStream would otherwise write arrays one byte at a time; these
				// overrides pass them straight to the buffer.
				@Override
				public void write(byte[] b) throws IOException {
					out.write(b);
				}
				
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					// Closing a ByteArrayOutputStream has no effect, so the buffer can still be
					// read afterwards.
					out.close();
					if(!closed) {
						closed = true;
						try {
							Message message = messageFromOutputStream(stream, session, format);
							// The sent message carries the correlation ID of the last message
							// read, if there is one.
							if(correlationID != null) {
								message.setJMSCorrelationID(correlationID);
							}
							producer.send(message);
						} catch (JMSException e) {
							disconnectSession();
							throw new IOException(e);
						} finally {
							// Cleared whether the send succeeds or fails.
							correlationID = null;
						}
					}
				}
			};
		} catch (ClassNotFoundException | NamingException | IOException | JMSException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new CoreException(new Status(IStatus.ERROR, JMSActivator.PLUGIN_ID, 0, null, e));
		}
	}
	
	private MessageProducer getMessageProducer() throws ClassNotFoundException, NamingException, IOException, JMSException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		connectSession();
		MessageProducer producer = this.producer.get();
		if(producer == null) {
			// Created once per thread and registered with that thread's closer. connectSession has
			// just guaranteed that the closer exists.
			producer = session.get().createProducer(session.get().createQueue(queueName));
			Map<String,Object> destinationProperties = endpoint.getDestinationProperties();
			// Destination properties are applied by reflection to the provider's destination
			// object, and only on the producing side.
			if(destinationProperties != null && !destinationProperties.isEmpty()) {
				Destination destination = producer.getDestination();
				ReflectionUtils.setObjectProperties(destination.getWrapped(), destinationProperties);
			}
			this.producer.set(producer);
			this.connectionCloser.get().setProducer(producer);
		}
		return producer;
	}

	private MessageConsumer getMessageConsumer() throws ClassNotFoundException, NamingException, IOException, JMSException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		connectSession();
		MessageConsumer consumer = this.consumer.get();
		if(consumer == null) {
			// Created once per thread and registered with the closer; no destination properties
			// are applied here.
			consumer = session.get().createConsumer(session.get().createQueue(queueName));
			this.consumer.set(consumer);
			this.connectionCloser.get().setConsumer(consumer);
		}
		return consumer;
	}

	private void connectSession() throws ClassNotFoundException, NamingException, IOException, JMSException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Does nothing while the thread already holds a connection. The closer is created only
		// after both connection and session exist.
		if(this.connection.get() == null) {
			this.connection.set(endpoint.createConnection());
			// non-transacted session, acknowledge mode 1 (auto-acknowledge)
			try {
				this.session.set(this.connection.get().createSession(false, Session.AUTO_ACKNOWLEDGE));
			} catch (JMSException e) {
				// If session creation fails, the connection is cleared and closed so the next call
				// retries from scratch.
				Connection failedConnection = this.connection.get();
				this.connection.set(null);
				try {
					failedConnection.close();
				} catch (JMSException closeException) {
					//ignore me
				}
				throw e;
			}
			this.connectionCloser.set(new ConnectionCloser(this.connection.get(), this.session.get()));
		}
	}

	/**
	 * Closes nothing directly. Interrupting the closer ends its wait so that it closes the
	 * resources, and the cleared ThreadLocals make the next call rebuild them.
	 */
	private void disconnectSession() {
		if(this.connectionCloser.get() != null) {
			this.connectionCloser.get().interrupt();
		}
		this.consumer.set(null);
		this.producer.set(null);
		this.session.set(null);
		this.connection.set(null);
	}
	
	/**
	 * Text bodies are encoded as UTF-8 and byte bodies are read whole into an array of the body
	 * length. Any other message type throws IllegalArgumentException.
	 */
	private static InputStream inputStreamFromMessage(Message message) throws JMSException {
		if(message instanceof TextMessage) {
			String messageText = ((TextMessage)message).getText();
			return new ByteArrayInputStream(messageText.getBytes(StandardCharsets.UTF_8));
		} else if(message instanceof BytesMessage) {
			byte[] messageBytes = new byte[(int)((BytesMessage)message).getBodyLength()];
			((BytesMessage)message).readBytes(messageBytes);
			return new ByteArrayInputStream(messageBytes);
		} else {
			throw new IllegalArgumentException("Unsupported message type");
		}
	}
	
	/**
	 * TEXT decodes the buffer as UTF-8, matching the encoding used when reading, and BINARY sends
	 * the bytes unchanged.
	 */
	private static Message messageFromOutputStream(ByteArrayOutputStream stream, Session session, JMSMessageFormat format) throws JMSException, UnsupportedEncodingException {
		if(format == JMSMessageFormat.TEXT) {
			TextMessage message = session.createTextMessage();
			message.setText(stream.toString("UTF-8"));
			return message;
		} else if(format == JMSMessageFormat.BINARY) {
			BytesMessage message = session.createBytesMessage();
			message.writeBytes(stream.toByteArray());
			return message;
		} else {
			throw new IllegalArgumentException("Unsupported message type");
		}
	}

	// Closes the JMS resources once the creating thread has ended or this thread is interrupted
	private static class ConnectionCloser extends Thread {

		private final Thread parentThread;
		private final Connection connection;
		private final Session session;
		private MessageProducer producer;
		private MessageConsumer consumer;
		
		/**
		 * Captures the constructing thread, which is the one owning the ThreadLocals in
		 * connectSession, and starts waiting on it at once.
		 */
		public ConnectionCloser(Connection connection, Session session) {
			this.connection = connection;
			this.session = session;
			this.parentThread = Thread.currentThread();
			start();
		}

		public void setProducer(MessageProducer producer) {
			this.producer = producer;
		}
		
		public void setConsumer(MessageConsumer consumer) {
			this.consumer = consumer;
		}

		@Override
		public void run() {
			try {
				// join returns when the owning thread ends; an interrupt from disconnectSession
				// makes it throw instead. The exception is ignored, and closing goes ahead either
				// way.
				this.parentThread.join();
			} catch (InterruptedException e) {
				//ignore me
			}
			try {
				// Resources are closed in reverse order of dependence, from consumer to
				// connection. Each failure is ignored so the later closes still run.
				if(this.consumer != null) {
					this.consumer.close();
				}
			} catch (JMSException e) {
				//ignore me
			}
			try {
				if(this.producer != null) {
					this.producer.close();
				}
			} catch (JMSException e) {
				//ignore me
			}
			try {
				this.session.close();
			} catch (JMSException e) {
				//ignore me
			}
			try {
				this.connection.close();
			} catch (JMSException e) {
				//ignore me
			}
		}
	}

	@Override
	public Object get(Object key) {
		// Only the correlation ID key is served; every other key yields null.
		if(CORRELATION_ID_KEY.equals(key)) {
			return this.correlationID;
		} else {
			return null;
		}
	}
}
