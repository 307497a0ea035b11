package org.nordador.orqa.xml;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLSetValue implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("^(?:(.*)/)?@([^/]+)$");
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		String value = (String) arguments.get("value");
		
		Matcher attributeMatcher = ATTRIBUTE_PATTERN.matcher(path);
		boolean isAttribute = attributeMatcher.matches();
		// For "@name" alone, group 1 is null and the attribute is set on the given node itself.
		String childPath = isAttribute? attributeMatcher.group(1) : path;
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		Node childNode = (childPath == null)? node : (Node) xpath.evaluate(childPath, node, XPathConstants.NODE);
		
		if (childNode == null) {
			throw new Exception(String.format("Path not found: '%s'", path));
		}
		
		if (isAttribute) {
			String attributeName = attributeMatcher.group(2);
			String namespaceURI = XMLNamespace.getNamespaceURI(attributeName);
			((Element) childNode).setAttributeNS(namespaceURI, attributeName, value);
		} else {
			// On an element this replaces all existing children with a single text node.
			childNode.setTextContent(value);
		}
		
		return null;
	}
}
