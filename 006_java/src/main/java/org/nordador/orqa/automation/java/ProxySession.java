/*
 * Represents a Java application under test as an automation session, reached through an RMI proxy.
 * Sessions built with a command were launched here and answer directory and command-line queries
 * locally; attached sessions have a null command and ask the proxy or the process list instead.
 * The capture methods stop any receiver already registered, then register a freshly exported RMI
 * receiver with the proxy. close tears down in a fixed order: it asks the app to terminate, waits
 * up to three seconds for it to exit, stops the callback, output consumer, process and RMI
 * registry, and finally drops the proxy reference.
 */
package org.nordador.orqa.automation.java;

import java.awt.Point;
import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.automation.IElementReceiver;
import org.nordador.orqa.automation.IEventReceiver;
import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.automation.java.common.INodeCaptureReceiver;
import org.nordador.orqa.automation.java.common.IRemoteEventReceiver;
import org.nordador.orqa.automation.java.common.JavaProcessOutputConsumer;
import org.nordador.orqa.automation.java.common.ProxyNodeReference;
import org.nordador.orqa.automation.java.common.RMILoopbackSocketFactory;
import org.nordador.orqa.automation.java.common.RmiRegistryController;
import org.nordador.orqa.automation.java.dom.JavaDocument;
import org.nordador.orqa.xpath.XPathPreferences;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ProxySession extends AutomationSession {
	private static final ImageDescriptor JAVA_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(JavaAutomationActivator.PLUGIN_ID, "images/java.png");
	public static final String JAVA_SESSION_TYPE_DISPLAY_NAME = "Java App";
	/**
	 * Milliseconds close waits for the shutdown monitor thread before it tears down the callback,
	 * process and registry regardless.
	 */
	private static final int GRACEFUL_SHUTDOWN_TIMEOUT = 3000;

	private final String givenSessionName;
	private final String sessionName;
	private final String workingDirectory;
	private final String givenJvmPath;
	private final String jvmPath;
	private final String command;
	private final RmiRegistryController rmiRegistryController;
	private final Process process;
	private final JavaProcessOutputConsumer outputConsumer;
	/**
	 * Stays null if the proxy could not report its pid; getDisplayName then omits the PID suffix.
	 */
	private Integer pid;
	private IAutomationProxy remote;
	private ProxyCallBack callback;
	private IRemoteEventReceiver eventReceiver;
	private INodeCaptureReceiver elementReceiver;
	/**
	 * Set once a liveness check throws; from then on isAlive returns false without contacting the
	 * remote side.
	 */
	private boolean sessionExpired = false;
	/**
	 * Makes close run its teardown at most once.
	 */
	private boolean closed = false;

	/* Attach Java session constructor */
	protected ProxySession(String givenSessionName, String sessionName, RmiRegistryController rmiRegistryController, IAutomationProxy remote) {
		// Attached sessions pass no working directory, JVM paths, command, callback, process or
		// output consumer; the null command is what sends getWorkingDirectory and getCommandLine
		// to the remote side.
		this(givenSessionName, sessionName, null, null, null, null, rmiRegistryController, remote, null, null, null);
	}

	protected ProxySession(
			String givenSessionName,
			String sessionName,
			String workingDirectory,
			String jvmPath,
			String givenJvmPath,
			String command,
			RmiRegistryController rmiRegistryController,
			IAutomationProxy remote,
			ProxyCallBack callback,
			Process process,
			JavaProcessOutputConsumer outputConsumer
		) {
		this.givenSessionName = givenSessionName;
		this.sessionName = sessionName;
		this.workingDirectory = workingDirectory;
		this.jvmPath = jvmPath;
		this.givenJvmPath = givenJvmPath;
		this.command = command;
		this.rmiRegistryController = rmiRegistryController;
		this.remote = remote;
		this.callback = callback;
		this.process = process;
		this.outputConsumer = outputConsumer;
		// A failed pid lookup is swallowed so construction still succeeds.
		try {
			this.pid = remote.getPid();
		} catch (Exception e) {
			// pid couldn't be obtained. This is ok.
		}
	}

	public IAutomationProxy getRemote() {
		return remote;
	}

	public static String getSessionDisplayName(String givenSessionName) {
		if (givenSessionName != null && !givenSessionName.isEmpty()) {
			return givenSessionName;
		}
		return "Unnamed Java Session";
	}

	@Override
	public String getDisplayName() {
		// A user-given name is shown unchanged; otherwise the default name is decorated, e.g.
		// command "java -jar app.jar" and pid 4242 give "Unnamed Java Session (java -jar app.jar)
		// (PID:4242)".
		if (givenSessionName != null && !givenSessionName.isEmpty()) {
			return givenSessionName;
		} else {
			String sessionName = getSessionDisplayName(this.givenSessionName);
			if (getCommand() != null) {
				sessionName += " (" + getCommand() + ")";
			}
			if (getProcessId() != null) {
				sessionName += " (PID:" + getProcessId() + ")"; 
			}
			return sessionName;
		}
	}

	public String getGivenName() {
		return givenSessionName;
	}

	@Override
	public String getName() {
		return sessionName;
	}

	@Override
	public String getSessionTypeDisplayName() {
		return JAVA_SESSION_TYPE_DISPLAY_NAME;
	}

	@Override
	public String getOpIdPrefix() {
		return "java";
	}

	@Override
	public ImageDescriptor getIcon() {
		return JAVA_ICON;
	}

	public String getWorkingDirectory() throws IOException {
		// Launched sessions fall back to this JVM's user.dir when no working directory was given;
		// attached sessions ask the target JVM.
		if (this.command != null) {
			if (workingDirectory != null) {
				return workingDirectory;
			}
			return System.getProperty("user.dir");
		} else {
			return remote.getWorkingDirectory();
		}
	}

	public String getCommandLine() throws IOException {
		if (this.command != null) {
			return this.command;
		} else {
			// Attached sessions look up the process's command line by pid in the map ProxyRunner
			// returns.
			return ProxyRunner.getCommandLineArgs(Arrays.asList(pid)).get(pid);
		}
	}

	public String getJvmPath() {
		return this.jvmPath;
	}

	public String getGivenJvmPath() {
		return this.givenJvmPath;
	}

	public String getCommand() {
		return this.command;
	}

	public Integer getProcessId() {
		return pid;
	}

	public void bringToFront() throws Exception {
		// Runs before the remote call so this process has granted foreground permission when the
		// target raises its windows.
		allowSetForegroundWindows();
		remote.bringWindowsToFront();
	}

	public List<String> getWindowNames() throws IOException {
		return remote.getWindowNames();
	}

	private static void allowSetForegroundWindows() {
		// on windows, calling org.eclipse.swt.internal.win32.OS.AllowSetForegroundWindow(-1);
		// allows any process in the current user session to bring a window to the front.
		// calling this programmatically in the Orqa process gives the Orqa process itself
		// permission to bring the application under test to the front.
		try {
			Bundle swt = Platform.getBundle("org.eclipse.swt");
			// Loaded reflectively through the SWT bundle so the call only resolves where the win32
			// OS class exists; on other platforms the exception is ignored and nothing happens.
			Class<?> OS = swt.loadClass("org.eclipse.swt.internal.win32.OS");
			Method allowSetForegroundWindow = OS.getMethod("AllowSetForegroundWindow", new Class[]{int.class});
			// The method is static, so the target argument is ignored; -1 grants the permission to
			// any process.
			allowSetForegroundWindow.invoke(OS, -1);
		} catch (Exception e) {}
	}

	public RmiRegistryController getRmiRegistryController() {
		return rmiRegistryController;
	}

	public boolean isAlive() {
		if (sessionExpired) {
			return false;
		}
		try {
			// Any exception here marks the session expired for good.
			return remote.isSessionAlive();
		} catch (Exception e) {
			sessionExpired = true;
			return false;
		}
	}

	public void close() {
		close(true);
	}

	/**
	 * synchronized plus the closed flag keep concurrent or repeated calls from running teardown
	 * twice.
	 */
	public synchronized void close(boolean sendShutdownSignal) {
		if (closed) {
			return;
		}
		closed = true;

		// With false, no terminate request is sent and close only waits for the app to end on its
		// own before teardown.
		if (sendShutdownSignal) {
			// ask the application to terminate
			try {
				remote.terminate(0);
			} catch (Exception e) {}
		}

		// Waiting happens on a separate thread so join can cap it; launched sessions watch the
		// process output, attached ones block on the proxy until the app closes.
		Thread gracefulShutdownMonitor = new Thread() {
			@Override
			public void run() {
				try {
					if (outputConsumer != null) {
						outputConsumer.awaitApplicationTermination();
					} else {
						remote.blockUntilAppCloses();
					}
				} catch (Exception e) {}
			}
		};

		gracefulShutdownMonitor.start();
		try {
			gracefulShutdownMonitor.join(GRACEFUL_SHUTDOWN_TIMEOUT);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and carries on with teardown instead of aborting.
			Thread.currentThread().interrupt();
		}

		// Each teardown step has its own try block so one failing step does not skip the later
		// ones.
		try {
			if (callback != null) {
				callback.stop();
			}
		} catch (Exception e) {}

		try {
			if (outputConsumer != null) {
				outputConsumer.close();
			}
		} catch (Exception e) {}

		try {
			if (process != null) {
				// Attached sessions have no process, so only launched ones are destroyed here.
				process.destroy();
			}
		} catch (Exception e) {}

		try {
			rmiRegistryController.stopRMIRegistry();
		} catch (Exception e) {}

		// After this the session can no longer reach the proxy.
		remote = null;
		callback = null;
	}

	/**
	 * Stops only the callback, leaving the application, process and RMI registry untouched.
	 */
	public void prepareForOrqaShutdown() {
		try {
			if (callback != null) {
				callback.stop();
			}
		} catch (Exception e) {
			// it is ok if this fails
		}
	}

	public Document getSessionDocument() {
		return new JavaDocument(this);
	}

	public void startEventCapture(IEventReceiver receiver, boolean captureXmlSnapshots, boolean isNewSession) throws Exception {
		// Replaces any event receiver already registered with a new one.
		stopEventCapture();
		eventReceiver = new ProxyEventReceiver(remote, receiver);
		// Both preferences are read when capture starts, so later changes apply only to the next
		// start.
		boolean optimizeXPaths = XPathPreferences.getStore().getBoolean("xpath.optimize");
		remote.registerEventRecever(eventReceiver, optimizeXPaths, captureXmlSnapshots, JavaAutomationPreferences.getStore().getBoolean("java.glasspane.suppress"));
	}

	public void startElementCapture(IElementReceiver receiver) throws Exception {
		stopElementCapture();
		elementReceiver = new RemoteElementReceiver(receiver, this);
		remote.registerNodeCaptureReceiver(elementReceiver, false, false, JavaAutomationPreferences.getStore().getBoolean("java.glasspane.suppress"));
	}

	public void stopElementCapture() {
		// Unregistering and unexporting each ignore failure, so the field is cleared in every
		// case.
		if (elementReceiver != null) {
			try {
				remote.unregisterNodeCaptureReceiver(elementReceiver);
			} catch (Exception e) {}
			try {
				// force=true unexports even while remote calls are still in progress.
				UnicastRemoteObject.unexportObject(elementReceiver, true);
			} catch (Exception e) {}
		}
		elementReceiver = null;
	}

	private static class RemoteElementReceiver extends UnicastRemoteObject implements INodeCaptureReceiver {
		private static final long serialVersionUID = 1L;
		/**
		 * One socket factory is shared by every receiver instance.
		 */
		private static final RMILoopbackSocketFactory SOCKET_FACTORY = new RMILoopbackSocketFactory();
		/**
		 * Random per instance and returned by getId.
		 */
		private final UUID ID = UUID.randomUUID();
		private final IElementReceiver localReceiver;
		private final ProxySession session;

		protected RemoteElementReceiver(IElementReceiver localReceiver, ProxySession session) throws RemoteException {
			// Port 0 lets RMI choose any free port when exporting.
			super(0, SOCKET_FACTORY, SOCKET_FACTORY);
			this.localReceiver = localReceiver;
			this.session = session;
		}

		@Override
		public void nodeCaptured(ProxyNodeReference node, String nodeXPath, Point clickOffset) throws RemoteException {
			// Runs on an RMI thread: the proxy supplies the node's reference path, which is
			// converted into local DOM nodes and handed to the local receiver.
			try {
				IAutomationProxy remote = session.getRemote();
				ProxyNodeReference[] nodeRefPath = remote.getNodePath(node);
				Node[] nodePath = JavaDocument.nodeRefPathToNodePath(session, nodeRefPath);
				// A null path delivers nothing, but the node reference is still freed.
				if (nodePath != null) {
					localReceiver.newElement(nodePath);
				}
				remote.freeNodeReference(node);
			} catch (Exception e) {
				// ignore any exception in element capture
			}
		}

		@Override
		public UUID getId() throws RemoteException {
			return ID;
		}
	}

	public void stopEventCapture() {
		// A failed unregister is ignored and the field is cleared anyway.
		if (eventReceiver != null) {
			try {
				remote.unregisterEventReceiver(eventReceiver);
			} catch (Exception e) {}
		}
		eventReceiver = null;
	}
}
