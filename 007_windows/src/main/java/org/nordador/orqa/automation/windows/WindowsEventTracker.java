package org.nordador.orqa.automation.windows;

import org.nordador.orqa.automation.IEventReceiver;
import org.nordador.orqa.automation.events.AutomatableEvent;
import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.core.Logger;

/**
 * Event capture of a Windows session: each click in the session's process becomes an
 * AutomatableEvent with the clicked element's XPath. Clicks are passed on to the application.
 */
public class WindowsEventTracker {
	private static final Logger LOG = Logger.getLogger(WindowsEventTracker.class);

	private final WindowsSession session;
	private final IEventReceiver receiver;
	private WindowsMouseListener mouseListener;

	public WindowsEventTracker(WindowsSession session, IEventReceiver receiver) {
		this.session = session;
		this.receiver = receiver;
	}

	public void startEventCapture() {
		stopEventCapture();
		mouseListener = new WindowsMouseListener() {
			@Override
			public boolean mouseEvent(final LowLevelInputEvent.LowLevelMouseEvent e) {
				if (e.isButtonUp() || e.getElement().currentProcessId() != session.getProcessId()) {
					return false;
				}
				new Thread("orqa windows event") {
					@Override
					public void run() {
						try {
							WindowsElement element = session.getSessionDocument().findAutomatableElement(e.getElement());
							if (element != null) {
								int[] bounds = element.getAbsoluteBounds();
								AutomatableClick click = e.getButton() == 1 ? AutomatableClick.RIGHT
										: e.getButton() == 2 ? AutomatableClick.MIDDLE : AutomatableClick.LEFT;
								receiver.newEvent(new AutomatableEvent(click, element.getXPath(null), e.getX() - bounds[0], e.getY() - bounds[1], null));
							}
						} catch (Exception exc) {
							LOG.debug(exc.getLocalizedMessage(), exc);
						}
					}
				}.start();
				return false;
			}
		};
	}

	public void stopEventCapture() {
		if (mouseListener != null) {
			mouseListener.stop();
			mouseListener = null;
		}
	}
}
