package org.nordador.orqa.xml;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Node;

/**
 * Returns the text content of the first node matching an XPath. When nothing matches it returns
 * the defaultValue argument, which may itself be null.
 */
public class XMLGetValue implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		String defaultValue = (String) arguments.get("defaultValue");
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		Node childNode = (Node) xpath.evaluate(path, node, XPathConstants.NODE);
		
		if (childNode == null) {
			return defaultValue;
		}
		
		return childNode.getTextContent();
	}
}
