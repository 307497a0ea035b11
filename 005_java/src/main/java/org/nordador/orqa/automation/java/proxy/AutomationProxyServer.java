package org.nordador.orqa.automation.java.proxy;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.nordador.orqa.automation.events.AutomatableEvent;
import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.events.exceptions.TargetNotFoundException;
import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.automation.java.common.INodeCaptureReceiver;
import org.nordador.orqa.automation.java.common.IRemoteEventReceiver;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.ProxyNodeReference;
import org.nordador.orqa.automation.java.common.RMILoopbackSocketFactory;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AwtTools;
import org.nordador.orqa.xpath.XPath;
import org.w3c.dom.Node;

/**
 * The IAutomationProxy inside the target JVM, exported on loopback sockets. Nodes handed out as
 * ProxyNodeReferences are kept until Orqa frees them.
 */
public class AutomationProxyServer extends UnicastRemoteObject implements IAutomationProxy {
	private static final long serialVersionUID = 1L;
	private static final RMILoopbackSocketFactory SOCKET_FACTORY = new RMILoopbackSocketFactory();
	private static final String[] NO_PREFERENCES = new String[0];
	/** How long (ms) an action waits for its target to appear. */
	private static final long TARGET_WAIT = 5000;

	private final AtomicLong nextReferenceId = new AtomicLong(1);
	private final Map<Long, Node> references = new ConcurrentHashMap<Long, Node>();
	private final Map<Object, AWTEventListener> captureListeners = new ConcurrentHashMap<Object, AWTEventListener>();

	public AutomationProxyServer() throws RemoteException {
		super(0, SOCKET_FACTORY, SOCKET_FACTORY);
	}

	@Override
	public Integer getPid() {
		return (int) ProcessHandle.current().pid();
	}

	@Override
	public String getWorkingDirectory() {
		return System.getProperty("user.dir");
	}

	@Override
	public void bringWindowsToFront() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (Window window : AwtTools.getWindows()) {
					if (window.isVisible()) {
						window.toFront();
					}
				}
			}
		});
	}

	/** Titles of the shown frames and dialogs (their names where they have no title). */
	@Override
	public List<String> getWindowNames() {
		List<String> names = new ArrayList<String>();
		for (Window window : AwtTools.getWindows()) {
			if (!window.isVisible()) {
				continue;
			}
			String name = window instanceof Frame ? ((Frame) window).getTitle()
					: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
			if (name == null || name.isEmpty()) {
				name = window.getName();
			}
			if (name != null && !name.isEmpty()) {
				names.add(name);
			}
		}
		return names;
	}

	@Override
	public boolean isSessionAlive() {
		return true;
	}

	@Override
	public void terminate(final int exitCode) {
		// Exits on another thread so this call returns to Orqa first.
		new Thread("orqa java proxy exit") {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// exit anyway
				}
				System.exit(exitCode);
			}
		}.start();
	}

	@Override
	public void blockUntilAppCloses() {
		while (true) {
			boolean open = false;
			for (Window window : AwtTools.getWindows()) {
				open |= window.isDisplayable() && window.isVisible();
			}
			if (!open) {
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public String getDocumentXml() throws RemoteException {
		return AutomationDocument.nodeToXml(new AutomationDocument());
	}

	@Override
	public ProxyNodeReference[] getNodePath(ProxyNodeReference reference) throws RemoteException {
		Node node = references.get(reference.getId());
		if (node == null) {
			throw new TargetNotFoundException(reference.toString());
		}
		LinkedList<ProxyNodeReference> path = new LinkedList<ProxyNodeReference>();
		for (Node current = node; current != null; current = current.getParentNode()) {
			path.addFirst(createReference(current));
		}
		return path.toArray(new ProxyNodeReference[path.size()]);
	}

	@Override
	public void freeNodeReference(ProxyNodeReference reference) {
		references.remove(reference.getId());
	}

	private ProxyNodeReference createReference(Node node) {
		long id = nextReferenceId.getAndIncrement();
		references.put(id, node);
		int elementIndex = -1;
		if (node.getParentNode() != null) {
			elementIndex = 0;
			for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE) {
					elementIndex++;
				}
			}
		}
		return new ProxyNodeReference(id, node.getNodeName(), elementIndex);
	}

	@Override
	public void registerNodeCaptureReceiver(final INodeCaptureReceiver receiver, final boolean optimizeXPaths, boolean captureXmlSnapshots,
			final boolean suppressGlassPane) {
		addCaptureListener(receiver, MouseEvent.MOUSE_PRESSED, suppressGlassPane, new CaptureHandler() {
			@Override
			public void captured(AutomationElement element, Point offset, MouseEvent event) throws Exception {
				String xpath = AutomationDocument.getNodeXPath(element, NO_PREFERENCES, NO_PREFERENCES, optimizeXPaths);
				receiver.nodeCaptured(createReference(element), xpath, offset);
			}
		});
	}

	@Override
	public void unregisterNodeCaptureReceiver(INodeCaptureReceiver receiver) {
		removeCaptureListener(receiver);
	}

	@Override
	public void registerEventRecever(final IRemoteEventReceiver receiver, final boolean optimizeXPaths, final boolean captureXmlSnapshots,
			boolean suppressGlassPane) {
		addCaptureListener(receiver, MouseEvent.MOUSE_CLICKED, suppressGlassPane, new CaptureHandler() {
			@Override
			public void captured(AutomationElement element, Point offset, MouseEvent event) throws Exception {
				String xpath = AutomationDocument.getNodeXPath(element, NO_PREFERENCES, NO_PREFERENCES, optimizeXPaths);
				AutomatableClick click = SwingUtilities.isRightMouseButton(event) ? AutomatableClick.RIGHT
						: SwingUtilities.isMiddleMouseButton(event) ? AutomatableClick.MIDDLE
								: event.getClickCount() == 2 ? AutomatableClick.DOUBLE : AutomatableClick.LEFT;
				String snapshot = captureXmlSnapshots ? AutomationDocument.nodeToXml(element) : null;
				receiver.newEvent(new AutomatableEvent(click, xpath, offset.x, offset.y, snapshot));
			}
		});
	}

	@Override
	public void unregisterEventReceiver(IRemoteEventReceiver receiver) {
		removeCaptureListener(receiver);
	}

	private interface CaptureHandler {
		void captured(AutomationElement element, Point offset, MouseEvent event) throws Exception;
	}

	/**
	 * Listens for one kind of mouse event anywhere in the application, finds the document node
	 * under it and hands that to the handler on a thread of its own (the handler calls Orqa, which
	 * may call back into the UI).
	 */
	private void addCaptureListener(Object receiver, final int eventId, final boolean suppressGlassPane, final CaptureHandler handler) {
		removeCaptureListener(receiver);
		AWTEventListener listener = new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent awtEvent) {
				if (awtEvent.getID() != eventId) {
					return;
				}
				final MouseEvent event = (MouseEvent) awtEvent;
				final Component component = suppressGlassPane ? beneathGlassPane(event) : event.getComponent();
				final Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), component);
				new Thread("orqa java proxy capture") {
					@Override
					public void run() {
						try {
							AutomationTarget target = AutomatableAwtComponent.automatableFromComponent(component).getClickEventTarget(point);
							AutomationElement element = new AutomationDocument().findAutomatableElement(target.getAutomatable());
							if (element != null) {
								handler.captured(element, new Point(target.getX(), target.getY()), event);
							}
						} catch (Exception e) {
							RemoteLogger.error(e);
						}
					}
				}.start();
			}
		};
		captureListeners.put(receiver, listener);
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK);
	}

	private void removeCaptureListener(Object receiver) {
		AWTEventListener listener = captureListeners.remove(receiver);
		if (listener != null) {
			Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		}
	}

	/** The component under a click that landed on a glass pane, or the clicked one. */
	private static Component beneathGlassPane(MouseEvent event) {
		Component component = event.getComponent();
		JRootPane rootPane = SwingUtilities.getRootPane(component);
		if (rootPane != null && component == rootPane.getGlassPane()) {
			Component content = ((RootPaneContainer) rootPane.getParent()).getContentPane();
			Point point = SwingUtilities.convertPoint(component, event.getPoint(), content);
			Component beneath = SwingUtilities.getDeepestComponentAt(content, point.x, point.y);
			if (beneath != null) {
				return beneath;
			}
		}
		return component;
	}

	@Override
	public void click(String target, AutomatableClick clickType) throws RemoteException {
		findTarget(target).click(clickType, 0, 0, false, false, false, null);
	}

	@Override
	public void setTextValue(String target, String value, boolean append) throws RemoteException {
		AutomatableAwtComponent<?> component = findTarget(target);
		component.getFocus();
		component.setTextValue(value, append);
	}

	@Override
	public void select(String target, boolean replace) throws RemoteException {
		findTarget(target).select(replace);
	}

	/** The component the XPath finds in the current UI, waiting up to TARGET_WAIT for it. */
	private static AutomatableAwtComponent<?> findTarget(String target) throws RemoteException {
		Node node;
		try {
			node = XPath.queryNode(new AutomationDocument(), target, TARGET_WAIT);
		} catch (InterruptedException e) {
			throw JavaAppException.wrap(e);
		}
		if (node == null) {
			throw new TargetNotFoundException(target);
		}
		if (!(node instanceof AutomationElement) || !(((AutomationElement) node).getAutomatable() instanceof AutomatableAwtComponent)) {
			throw new JavaAppException("Not an AWT or Swing component: " + target);
		}
		return (AutomatableAwtComponent<?>) ((AutomationElement) node).getAutomatable();
	}

	/** The shown AWT windows are the document's windows, in its order; the window paints itself into the image. */
	@Override
	public byte[] captureImage(int windowIndex, Rectangle area) throws RemoteException {
		List<Window> windows = new ArrayList<Window>();
		for (Window window : AwtTools.getWindows()) {
			if (window.isVisible()) {
				windows.add(window);
			}
		}
		if (AppType.getDetectedAppType() != AppType.AWT || windowIndex < 0 || windowIndex >= windows.size()) {
			return null;
		}
		final Window window = windows.get(windowIndex);
		final BufferedImage image = new BufferedImage(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), BufferedImage.TYPE_INT_RGB);
		Rectangle part = area.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (part.isEmpty()) {
			return null;
		}
		try {
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					Graphics2D graphics = image.createGraphics();
					window.paintAll(graphics);
					graphics.dispose();
				}
			});
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image.getSubimage(part.x, part.y, part.width, part.height), "png", png);
			return png.toByteArray();
		} catch (Exception e) {
			throw JavaAppException.wrap(e);
		}
	}
}
