package org.nordador.orqa.automation.windows;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;

import com4j.ComException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.automation.AutomationDocument;
import org.nordador.orqa.automation.windows.interfaces.ClassFactory;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomation;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationCacheRequest;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationTreeWalker;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Document whose top-level children are the visible windows of one process.
 */
public class WindowsDocument extends AutomationDocument<WindowsSession> {

	/**
	 * One UI Automation instance and one desktop root element are shared by every document.
	 */
	private static final IUIAutomation AUTOMATION = ClassFactory.createCUIAutomation();
	private static final IUIAutomationElement ROOT_ELEMENT = AUTOMATION.getRootElement();

	private final int processId;
	private final OrphanedWindowManager orphanedWindowManager = new OrphanedWindowManager();

	public WindowsDocument(int processId) {
		super(null);
		this.processId = processId;
	}

	public WindowsDocument(WindowsSession session) {
		super(session);
		this.processId = session.getProcessId();
	}

	@Override
	public WindowsDocument clone() {
		// A clone keeps the session when there is one, otherwise only the process id.
		if (getSession() != null) {
			return new WindowsDocument(getSession());
		} else {
			return new WindowsDocument(processId);
		}
	}

	public int getProcessId() {
		return processId;
	}

	public static IUIAutomation getAutomation() {
		return AUTOMATION;
	}

	public static IUIAutomationElement getRootElement() {
		return ROOT_ELEMENT;
	}

	@Override
	public void normalize() {
		super.normalize();
		// Cached orphaned-window data is dropped whenever the document is normalized.
		orphanedWindowManager.clearCache();
	}

	protected List<XPathNode> initChildren() {
		List<XPathNode> children = new ArrayList<>();
		try {
			User32.INSTANCE.EnumWindows(new WinUser.WNDENUMPROC() {
				@Override
				public boolean callback(WinDef.HWND hWnd, Pointer lParam) {
					// Returning true keeps EnumWindows going, so hidden windows and windows of
					// other processes are skipped rather than ending the enumeration.
					if (!User32.INSTANCE.IsWindowVisible(hWnd)) {
						return true;
					}

					IntByReference processIdRef = new IntByReference();
					User32.INSTANCE.GetWindowThreadProcessId(hWnd, processIdRef);
					if (processIdRef.getValue() != getProcessId()) {
						return true;
					}

					try {
						// The handle is narrowed to int for the automation call, and each window
						// gets at most 500 ms to resolve.
						long intWnd = Pointer.nativeValue(hWnd.getPointer());
						IUIAutomationElement element = automationElementFromHandle((int)intWnd, 500);
						if(element != null) {
							children.add(new WindowsElement(element, WindowsDocument.this));
						}
					} catch (RuntimeException exception) {
						//skip this window and continue the enumeration
					}

					return true;
				}
			}, Pointer.createConstant(0));
		} catch (ComException e) {
			//the windows collected so far are returned
		}

		return children;
	}

	/**
	 * @param element the element to start from
	 * @param cacheRequest cache request to build the result with, or null
	 * @return the parent-most IUIAutomationElement below the desktop found by traversing upwards from the given one,
	 *         or the given element itself if it has no such ancestor
	 */
	static IUIAutomationElement getWindowElement(IUIAutomationElement element, IUIAutomationCacheRequest cacheRequest) {
		IUIAutomation automation = getAutomation();
		IUIAutomationTreeWalker walker = automation.createTreeWalker(automation.createTrueCondition());

		try {
			List<IUIAutomationElement> elementPath = new ArrayList<>();
			IUIAutomationElement current = element;
			while (current != null) {
				elementPath.add(0, current);
				current = walker.getParentElement(current);
			}

			//The first entry is the desktop element. The second is the window (or the element itself)
			elementPath.remove(0);

			// For desktop, window and button, the path after removal is [window, button] and the
			// window is returned. An empty path means the element was the desktop itself.
			IUIAutomationElement result = elementPath.isEmpty() ? element : elementPath.get(0);
			if (cacheRequest != null) {
				result = result.buildUpdatedCache(cacheRequest);
			}
			return result;

		} finally {
			walker.dispose();
		}
	}

	/**
	 * Resolves the window handle on a separate thread and waits at most the given timeout for it.
	 */
	private static IUIAutomationElement automationElementFromHandle(final int hwnd, int timeout) {
		final AtomicReference<IUIAutomationElement> result = new AtomicReference<IUIAutomationElement>();
		// The lookup runs on its own thread so that a window that does not answer holds up the
		// caller for at most the timeout. On timeout or interrupt the result is null.
		Thread fetchThread = new Thread() {
			@Override
			public void run() {
				result.set(getAutomation().elementFromHandleBuildCache(hwnd, WindowsElement.ELEMENT_CACHE_REQUEST));
			}
		};
		fetchThread.start();
		try {
			fetchThread.join(timeout);
		} catch (InterruptedException e) {
		}
		return result.get();
	}

	/**
	 * @param target the element to look for
	 * @param root node whose children are scanned for WindowsElements
	 * @return the matching child or null
	 */
	private static WindowsElement scanNodeChildrenForIUIElement(IUIAutomationElement target, XPathParentNode root, boolean recursive, boolean skipTopLevel) {
		NodeList children = root.getChildNodes();

		if (!skipTopLevel) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child instanceof WindowsElement) {
					// compareElements returns non-zero when both refer to the same element.
					if (AUTOMATION.compareElements(target, ((WindowsElement) child).getElement()) != 0) {
						return (WindowsElement) child;
					}
				}
			}
		}

		// Direct children are checked before any descendants, so a shallower match wins.
		if (recursive) {
			WindowsElement result;
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child instanceof WindowsElement) {
					result = scanNodeChildrenForIUIElement(target, (WindowsElement) child, true, false);
					if (result != null) {
						return result;
					}
				}
			}
		}

		return null;
	}

	public WindowsElement findAutomatableElement(IUIAutomationElement target) {
		return findAutomatableElement(target, this);
	}

	/**
	 * Attempts to find the corresponding XPathNode in the document for the given IUIAutomationElement
	 * 
	 * @param target the element to look for
	 * @param root the node to search under
	 * @return the corrensponding WindowsElement node, or null if none is found
	 */
	public static WindowsElement findAutomatableElement(IUIAutomationElement target, XPathParentNode root) {
		IUIAutomation automation = getAutomation();
		// The path is built over the on-screen-or-focusable view only, so ancestors outside it
		// never appear in expectedPath.
		IUIAutomationTreeWalker walker = automation.createTreeWalker(WindowsElement.MATCH_ONSCREEN_OR_FOCUSABLE);

		try {
			List<IUIAutomationElement> expectedPath = new ArrayList<>();

			IUIAutomationElement rootElement = (root instanceof WindowsElement) ? ((WindowsElement)root).getElement() : AUTOMATION.getRootElement();
			IUIAutomationElement currentUIElement = target;

			// Baue den pfad vom ziel-element zum wurzelelement auf.

			do {
				if (AUTOMATION.compareElements(currentUIElement, rootElement) != 0) {
					expectedPath.add(0, currentUIElement);
				} else {
					break;
				}
				currentUIElement = walker.getParentElement(currentUIElement);
			} while (currentUIElement != null);

			// A null element means the root was never reached. An empty path means the target is
			// the root itself. Both give null.
			if (currentUIElement == null || expectedPath.size() == 0) {
				//Element ist nicht unter root knoten
				return null;
			}
			
			//Steige den elementpfad von oben nach unten ab, bis das ziel-element gefunden ist
			
			//pos im expectedpath
			int expectedPathIndex = 0;
			
			WindowsElement result = null;
			XPathParentNode currentWindowsNode = root;
			IUIAutomationElement expectedElement = null;
			
			outerloop:while(true) {
				// Path entries from the current index onward are tried against the direct
				// children, so steps that have no node in the document are skipped. For [window,
				// pane, button] with no pane node, the button is matched directly under the
				// window.
				mainloop:for(int i = expectedPathIndex; i < expectedPath.size(); i++) {
					expectedElement = expectedPath.get(i);
					result = scanNodeChildrenForIUIElement(expectedElement, currentWindowsNode, false, false);
					if(result != null) {
						expectedPathIndex = i + 1;
						break mainloop;
					}
				}
				
				// If no entry is a direct child, only the next expected entry is searched for
				// among deeper descendants.
				if(result == null) {
					expectedElement = expectedPath.get(expectedPathIndex);
					result = scanNodeChildrenForIUIElement(expectedElement, currentWindowsNode, true, true);
					
					if(result == null) {
						break outerloop;
					} else {
						expectedPathIndex++;
					}
				}

				// The descent ends once the target itself has been matched.
				if(expectedElement == target) {
					break;
				}
				
				currentWindowsNode = result;
			}


			//dieses workaround sucht unmittelbar nach dem target element, wenn es im letzten scan nicht mehr gefunden wurde.
			if (result == null) {
				// A last recursive search for the target, from the deepest node reached or else
				// from the root.
				if(expectedElement != target) {
					result = scanNodeChildrenForIUIElement(target, currentWindowsNode, true, false);
				} else {
					result = scanNodeChildrenForIUIElement(target, root, true, false);
				}
			}
			
			return result;
			
		} finally {
			walker.dispose();
		}
	}

	OrphanedWindowManager getOrphanedWindowManager() {
		return orphanedWindowManager;
	}

	@Override
	public boolean isSameNode(Node other) {
		// Identity is decided by process id alone, so a clone is the same node as its original.
		if ((other instanceof WindowsDocument) && (processId == ((WindowsDocument) other).processId)) {
			return true;
		} else {
			return false;
		}
	}
}
