package org.nordador.orqa.automation.java.common;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI sockets on the loopback address only: servers listen on 127.0.0.1 and clients connect
 * there, so nothing of a session is reachable from other hosts.
 */
public class RMILoopbackSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(InetAddress.getLoopbackAddress(), port);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
