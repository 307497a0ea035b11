package org.nordador.orqa.xml;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates an element or attribute at a path relative to the given node, creating missing ancestor
 * elements. It returns the new element, or the element that holds the attribute.
 */
public class XMLNewElement implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("^(?:(.*)/)?@([^/]+)$");
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		String value = (String) arguments.get("value");
		
		Matcher attributeMatcher = ATTRIBUTE_PATTERN.matcher(path);
		boolean isAttribute = attributeMatcher.matches();
		String childPath = isAttribute? attributeMatcher.group(1) : path;
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		
		// A Document has no owner document, so it is used directly.
		Document document = (node instanceof Document)? (Document) node : node.getOwnerDocument();
		// An attribute path without an element part targets the given node itself
		Node childNode = (childPath == null)? node : createNode(xpath, document, node, childPath);
		
		// A missing value sets the attribute to an empty string. For an element, a missing value
		// leaves the text untouched.
		if (isAttribute) {
			String attributeName = attributeMatcher.group(2);
			String namespaceURI = XMLNamespace.getNamespaceURI(attributeName);
			
			((Element) childNode).setAttributeNS(namespaceURI, attributeName, value == null? "" : value);
		} else if (value != null) {
			childNode.setTextContent(value);
		}
		
		return childNode;
	}

	/**
	 * Always appends a new element named after the last path step, even if a sibling of that name
	 * exists. The parent path is found or created recursively: "a/b/c" resolves "a/b", then
	 * appends c.
	 */
	private static Node createNode(XPath xpath, Document document, Node rootNode, String path) throws XPathExpressionException {
		int nameIndex = path.lastIndexOf('/');
		String elementName = (nameIndex == -1)? path : path.substring(nameIndex + 1);
		
		Node parentNode = (nameIndex == -1)? rootNode : getNode(xpath, document, rootNode, path.substring(0, nameIndex));
		String namespaceURI = XMLNamespace.getNamespaceURI(elementName);
		
		// An unprefixed name in a namespaced document takes the parent's default namespace. In a
		// document with no namespace, the element keeps no namespace.
		if (namespaceURI == null) {
			Element documentElement = document.getDocumentElement();
			
			if (documentElement != null) {
				if (documentElement.getNamespaceURI() != null) {
					namespaceURI = parentNode.lookupNamespaceURI(null);
					if (namespaceURI == null) {
						throw new RuntimeException(String.format("Unknown namespace for element '%s'", elementName));
					}
				}
			}
		}
		
		Node childNode = document.createElementNS(namespaceURI, elementName);
		parentNode.appendChild(childNode);

		return childNode;
	}
	
	/**
	 * Finds the first node matching the path or creates it. An empty path, as "/a" leaves before
	 * its last step, means the document.
	 */
	private static Node getNode(XPath xpath, Document document, Node rootNode, String path) throws XPathExpressionException {
		if (path.isEmpty()) {
			return document;
		}
		
		Node node = (Node) xpath.evaluate(path, rootNode, XPathConstants.NODE);
		
		if (node == null) {
			node = createNode(xpath, document, rootNode, path);
		}
		
		return node;
	}
}
