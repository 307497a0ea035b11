package org.nordador.orqa.automation.java.common;

import java.awt.Point;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

/**
 * Exported by Orqa; the target calls it with each node the user clicks while element capture
 * runs.
 */
public interface INodeCaptureReceiver extends Remote {
	void nodeCaptured(ProxyNodeReference node, String nodeXPath, Point clickOffset) throws RemoteException;

	UUID getId() throws RemoteException;
}
