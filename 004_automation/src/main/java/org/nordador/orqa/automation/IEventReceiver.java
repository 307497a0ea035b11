/*
 * Callback for event capture; receives each captured AutomatableEvent.
 */
package org.nordador.orqa.automation;

import org.nordador.orqa.automation.events.AutomatableEvent;

public interface IEventReceiver {
	void newEvent(AutomatableEvent e);
}
