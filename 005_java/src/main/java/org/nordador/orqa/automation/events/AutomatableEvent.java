package org.nordador.orqa.automation.events;

import java.io.Serializable;

import org.nordador.orqa.automation.events.enums.AutomatableClick;

/**
 * A user action captured in the application under test. It is made in the target JVM and travels
 * over RMI to the receiver registered through event capture.
 */
public class AutomatableEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final AutomatableClick click;
	private final String target;
	private final int x;
	private final int y;
	private final String xmlSnapshot;

	/**
	 * @param click the mouse button and kind of click
	 * @param target the XPath of the clicked node
	 * @param x horizontal offset of the click inside the node
	 * @param y vertical offset of the click inside the node
	 * @param xmlSnapshot the node as XML, or null when snapshots were not asked for
	 */
	public AutomatableEvent(AutomatableClick click, String target, int x, int y, String xmlSnapshot) {
		this.click = click;
		this.target = target;
		this.x = x;
		this.y = y;
		this.xmlSnapshot = xmlSnapshot;
	}

	@Override
	public String toString() {
		return click + " click on " + target + " at " + x + "," + y;
	}
}
