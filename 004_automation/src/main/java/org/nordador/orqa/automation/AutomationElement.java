package org.nordador.orqa.automation;

import java.awt.Rectangle;

import org.nordador.orqa.xpath.XPathElement;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Node;

/**
 * Extends {@link XPathElement} to add some methods required for automation.
 * 
 * @see AutomationDocument
 *
 */
public abstract class AutomationElement extends XPathElement {

	public AutomationElement(XPathParentNode parent) {
		super(parent);
	}
	
	/**
	 * Returns the xpath to this AutomationElement.
	 * 
	 * @return the xpath to this AutomationElement.
	 * @throws Exception thrown if an error occurs while evaluating this element.
	 */
	public abstract String getXPath(Boolean params) throws Exception;

	/**
	 * Returns a Node array, the same path form that IElementReceiver and getElementPaths use.
	 */
	public abstract Node[] findSubElementPathByPosition(int x, int y);

	public abstract Rectangle getWindowRelativeBounds() throws Exception;

	/**
	 * Does nothing by default. Subclasses may override it to release what they hold.
	 */
	public void dispose() {}

}
