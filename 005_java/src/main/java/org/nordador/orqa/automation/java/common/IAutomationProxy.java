package org.nordador.orqa.automation.java.common;

import java.awt.Rectangle;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import org.nordador.orqa.automation.events.enums.AutomatableClick;

/**
 * The application under test as Orqa sees it: exported over RMI by the agent inside the target
 * JVM.
 */
public interface IAutomationProxy extends Remote {
	Integer getPid() throws RemoteException;

	String getWorkingDirectory() throws RemoteException;

	void bringWindowsToFront() throws RemoteException;

	List<String> getWindowNames() throws RemoteException;

	boolean isSessionAlive() throws RemoteException;

	/** Exits the target JVM with the given status, after this call has returned. */
	void terminate(int exitCode) throws RemoteException;

	/** Returns when the application has no displayable windows left, or the JVM is going down. */
	void blockUntilAppCloses() throws RemoteException;

	void registerEventRecever(IRemoteEventReceiver receiver, boolean optimizeXPaths, boolean captureXmlSnapshots, boolean suppressGlassPane) throws RemoteException;

	void unregisterEventReceiver(IRemoteEventReceiver receiver) throws RemoteException;

	void registerNodeCaptureReceiver(INodeCaptureReceiver receiver, boolean optimizeXPaths, boolean captureXmlSnapshots, boolean suppressGlassPane) throws RemoteException;

	void unregisterNodeCaptureReceiver(INodeCaptureReceiver receiver) throws RemoteException;

	/** The references from the document down to the given node, the document first. */
	ProxyNodeReference[] getNodePath(ProxyNodeReference node) throws RemoteException;

	void freeNodeReference(ProxyNodeReference node) throws RemoteException;

	/** The application's current UI tree as XML (the document the target builds). */
	String getDocumentXml() throws RemoteException;

	/** Clicks the node the XPath target finds (TargetNotFoundException if none comes within 5 s). */
	void click(String target, AutomatableClick clickType) throws RemoteException;

	/** Focuses the target node, then sets its text or appends to it. */
	void setTextValue(String target, String value, boolean append) throws RemoteException;

	/** Selects the target node (a list entry, a tab, ...); replace clears the other selected entries. */
	void select(String target, boolean replace) throws RemoteException;

	/** PNG of the area (window coordinates) of the document's window of that index as it paints itself; null for none. */
	byte[] captureImage(int windowIndex, Rectangle area) throws RemoteException;
}
