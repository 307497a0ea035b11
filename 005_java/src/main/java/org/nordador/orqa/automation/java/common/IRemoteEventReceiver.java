package org.nordador.orqa.automation.java.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

import org.nordador.orqa.automation.events.AutomatableEvent;

/**
 * Exported by Orqa; the target calls it with each user action while event capture runs.
 */
public interface IRemoteEventReceiver extends Remote {
	void newEvent(AutomatableEvent event) throws RemoteException;

	UUID getId() throws RemoteException;
}
