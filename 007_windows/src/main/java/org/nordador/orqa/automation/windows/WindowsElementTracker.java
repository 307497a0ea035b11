/*
 * Watches mouse events for the session's process and, on each qualifying press, finds the matching
 * node in the session document and gives the receiver the node path from the document root down to
 * that node. Each press starts a new worker thread and interrupts the previous one, so only the
 * latest path is delivered unless an earlier thread has already passed its interrupt check.
 */
package org.nordador.orqa.automation.windows;

import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.automation.IElementReceiver;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;
import org.nordador.orqa.core.Logger;
import org.w3c.dom.Node;

public class WindowsElementTracker
{
	private static final Logger LOG = Logger.getLogger(WindowsElementTracker.class);
	private final WindowsSession session;
	private final IElementReceiver receiver;
	private WindowsMouseListener mouseListener;
	private Thread elementSubmitterThread;

	public WindowsElementTracker(WindowsSession session, IElementReceiver receiver){
		this.session = session;
		this.receiver = receiver;
	}

	private void submitElementPath(final IUIAutomationElement clickedElement)
	{
		// Kill existing Submitter Thread
		if (elementSubmitterThread != null && elementSubmitterThread.isAlive()) elementSubmitterThread.interrupt();
		// Submit the new element
		elementSubmitterThread = new Thread()
		{
			@Override
			public void run()
			{
				try {
					final WindowsDocument rootNode = session.getSessionDocument();
					final WindowsElement clickedNode = rootNode.findAutomatableElement(clickedElement);
					if (clickedNode == null) return;

					List<Node> path = new ArrayList<Node>();

					Node currentNode = clickedNode;
					// Walks upward, prepending each node; if the parent chain ends before reaching
					// the document, nothing is delivered.
					do {
						if (currentNode.isSameNode(rootNode)) {
							path.add(0, rootNode);
							if (!isInterrupted()) receiver.newElement(path.toArray(new Node[path.size()]));
							return;
						}
						path.add(0, currentNode);
						currentNode = currentNode.getParentNode();
					} while (currentNode != null);
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);

				}
			}
		};
		elementSubmitterThread.start();
	}

	public void startElementCapture() {
		// Stops any earlier listener so this tracker keeps at most one listener running.
		if (mouseListener != null) mouseListener.stop();
		mouseListener = new WindowsMouseListener()
		{
			@Override
			public boolean mouseEvent(LowLevelInputEvent.LowLevelMouseEvent e)
			{
				// Only presses of button 0 without Ctrl, on elements of the session's own process,
				// qualify; the matching release submits nothing.
				if (!e.isCtrlDown() && e.getButton() == 0 && e.getElement().currentProcessId() == session.getProcessId()) {
					if (!e.isButtonUp()) submitElementPath(e.getElement());
					return true;
				}
				return false;
			}
		};
	}

	public void stopElementCapture() {
		if (mouseListener != null) mouseListener.stop();
	}

}
