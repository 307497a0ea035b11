/*
 * Callback for element capture; each element arrives as a Node array.
 */
package org.nordador.orqa.automation;

import org.w3c.dom.Node;

public interface IElementReceiver {
	void newElement(Node[] element);
}
