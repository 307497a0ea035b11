package org.nordador.orqa.xml;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Returns every node matching an XPath as a read-only List backed by the NodeList from the
 * evaluation.
 */
public class XMLGetElements implements IExecutor {
	private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Node node = (Node) arguments.get("node");
		String path = (String) arguments.get("path");
		
		XPath xpath = XPATH_FACTORY.newXPath();
		xpath.setNamespaceContext(XMLNamespace.getContext());
		NodeList childNodes = (NodeList) xpath.evaluate(path, node, XPathConstants.NODESET);
		
		if (childNodes == null) {
			// No result yields an empty list rather than null.
			return Collections.emptyList();
		}
		
		// The size is taken once, and items are read from the NodeList on demand.
		final int childNodeCount = childNodes.getLength();
		
		return new AbstractList<Node>() {
			@Override
			public int size() {
				return childNodeCount;
			}
			
			@Override
			public Node get(int index) {
				return childNodes.item(index);
			}
		};
	}
}
