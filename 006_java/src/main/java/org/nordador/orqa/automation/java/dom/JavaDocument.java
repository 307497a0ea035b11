package org.nordador.orqa.automation.java.dom;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.nordador.orqa.automation.AutomationDocument;
import org.nordador.orqa.automation.java.ProxySession;
import org.nordador.orqa.automation.java.common.ProxyNodeReference;
import org.nordador.orqa.xpath.XPathNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Orqa's copy of a Java application's UI tree: the target's document is fetched once, as XML,
 * when the children are first asked for, and shown as JavaElements.
 */
public class JavaDocument extends AutomationDocument<ProxySession> {

	public JavaDocument(ProxySession session) {
		super(session);
	}

	@Override
	protected List<XPathNode> initChildren() {
		List<XPathNode> children = new ArrayList<XPathNode>();
		try {
			for (Element window : parseElements(session.getRemote().getDocumentXml())) {
				children.add(new JavaElement(window, this));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Can't read the UI of " + session.getDisplayName() + ": " + e.getMessage(), e);
		}
		return children;
	}

	/**
	 * The top elements of the target's XML. It holds one element per window (or none), so it is
	 * parsed inside a wrapper element.
	 */
	static List<Element> parseElements(String xml) throws Exception {
		String body = xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		org.w3c.dom.Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader("<windows>" + body + "</windows>")));
		return JavaElement.childElements(document.getDocumentElement());
	}

	/**
	 * The nodes of this session's current document along a path of the target's references (the
	 * document first); null if the path no longer fits the document. They are read anew, and match
	 * the nodes of the session's other documents through isSameNode.
	 */
	public static Node[] nodeRefPathToNodePath(ProxySession session, ProxyNodeReference[] nodeRefPath) {
		JavaDocument document = new JavaDocument(session);
		Node[] path = new Node[nodeRefPath.length];
		Node current = document;
		for (int i = 0; i < nodeRefPath.length; i++) {
			if (i > 0) {
				current = elementChild(current, nodeRefPath[i].getElementIndex());
				if (current == null || !current.getNodeName().equals(nodeRefPath[i].getNodeName())) {
					return null;
				}
			}
			path[i] = current;
		}
		return path;
	}

	private static Node elementChild(Node parent, int elementIndex) {
		int index = 0;
		for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
			Node child = parent.getChildNodes().item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && index++ == elementIndex) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean isSameNode(Node other) {
		return other instanceof JavaDocument && ((JavaDocument) other).getSession() == getSession();
	}
}
