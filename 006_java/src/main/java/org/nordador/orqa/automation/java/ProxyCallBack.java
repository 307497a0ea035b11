package org.nordador.orqa.automation.java;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.RMILoopbackSocketFactory;
import org.nordador.orqa.automation.java.common.logging.ILogCallback;
import org.nordador.orqa.core.Logger;

/**
 * Orqa's end of the target's RemoteLogger: the agent's log lines go to Orqa's log.
 */
public class ProxyCallBack extends UnicastRemoteObject implements ILogCallback {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(ProxyCallBack.class);
	private static final RMILoopbackSocketFactory SOCKET_FACTORY = new RMILoopbackSocketFactory();

	public ProxyCallBack() throws RemoteException {
		super(0, SOCKET_FACTORY, SOCKET_FACTORY);
	}

	/** Stops taking calls from the target. */
	public void stop() throws NoSuchObjectException {
		UnicastRemoteObject.unexportObject(this, true);
	}

	private static String text(JavaAppException error) {
		return error.getExceptionClassDisplayName() + ": " + error.getMessage() + System.lineSeparator() + error.getStackTraceAsString();
	}

	@Override
	public void error(JavaAppException error) {
		LOG.error(text(error));
	}

	@Override
	public void error(String message) {
		LOG.error(message);
	}

	@Override
	public void warning(JavaAppException error) {
		LOG.warn(text(error));
	}

	@Override
	public void warning(String message) {
		LOG.warn(message);
	}

	@Override
	public void info(JavaAppException error) {
		LOG.info(text(error));
	}

	@Override
	public void info(String message) {
		LOG.info(message);
	}

	@Override
	public void debug(JavaAppException error) {
		LOG.debug(text(error));
	}

	@Override
	public void debug(String message) {
		LOG.debug(message);
	}
}
