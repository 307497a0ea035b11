package org.nordador.orqa.automation.java;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.UUID;

import org.nordador.orqa.automation.IEventReceiver;
import org.nordador.orqa.automation.events.AutomatableEvent;
import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.automation.java.common.IRemoteEventReceiver;
import org.nordador.orqa.automation.java.common.RMILoopbackSocketFactory;

/**
 * Exported to the target for event capture; passes each event to the local receiver.
 */
public class ProxyEventReceiver extends UnicastRemoteObject implements IRemoteEventReceiver {
	private static final long serialVersionUID = 1L;
	private static final RMILoopbackSocketFactory SOCKET_FACTORY = new RMILoopbackSocketFactory();

	private final UUID id = UUID.randomUUID();
	private final transient IAutomationProxy remote;
	private final transient IEventReceiver receiver;

	public ProxyEventReceiver(IAutomationProxy remote, IEventReceiver receiver) throws RemoteException {
		super(0, SOCKET_FACTORY, SOCKET_FACTORY);
		this.remote = remote;
		this.receiver = receiver;
	}

	public IAutomationProxy getRemote() {
		return remote;
	}

	@Override
	public void newEvent(AutomatableEvent event) {
		receiver.newEvent(event);
	}

	@Override
	public UUID getId() {
		return id;
	}
}
