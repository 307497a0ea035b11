package org.nordador.orqa.automation.windows;

import org.nordador.orqa.xpath.XPathBuilder;

/** XPath builder for Windows elements, preferring the attributes configured for the application. */
public class WindowsXPathBuilder extends XPathBuilder {

	public String getPathToNode(WindowsElement node, Boolean optimize, String[] preferredAttributes) {
		setPreferredAttributes(preferredAttributes);
		return getPathToNode(node, optimize != null && optimize);
	}
}
