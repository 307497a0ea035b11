package org.nordador.orqa.xml;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Node;

/**
 * Returns the first node matching an XPath from the given node, using the shared namespace
 * prefixes. No match throws instead of returning null.
 */
public class XMLGetElement implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		Node childNode = (Node) xpath.evaluate(path, node, XPathConstants.NODE);
		
		if (childNode == null) {
			throw new RuntimeException("Target not found");
		}
		
		return childNode;
	}
}
