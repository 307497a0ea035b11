package org.nordador.orqa.xml;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Removes the first node matching an XPath. No match is an error.
 */
public class XMLRemoveNode implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		Node childNode = (Node) xpath.evaluate(path, node, XPathConstants.NODE);
		
		if (childNode == null) {
			throw new Exception(String.format("Path not found: '%s'", path));
		}
		
		// In the DOM an attribute has no parent node, so it is detached from its owner element
		// instead.
		if (childNode instanceof Attr) {
			Attr attr = (Attr) childNode;
			attr.getOwnerElement().removeAttributeNode(attr);
		} else {
			childNode.getParentNode().removeChild(childNode);
		}
		
		return null;
	}
}
