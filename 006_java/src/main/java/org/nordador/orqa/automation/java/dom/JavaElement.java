package org.nordador.orqa.automation.java.dom;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.ImageData;
import org.nordador.orqa.automation.AutomationElement;
import org.nordador.orqa.automation.java.ProxySession;
import org.nordador.orqa.xpath.XPathBuilder;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.nordador.orqa.xpath.XPathPreferences;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A node of a Java application's UI tree, read from the target's XML: tag, attributes, element
 * children and the text value (a trailing text child). It adapts to the ImageData of its area of
 * its window, as the target paints it.
 */
public class JavaElement extends AutomationElement implements IAdaptable {
	private Element source;

	public JavaElement(Element source, XPathParentNode parent) {
		super(parent);
		this.source = source;
	}

	static List<Element> childElements(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/** The element's own text: exact for a leaf, trimmed (dropping the indentation) otherwise. */
	private String getOwnText() {
		StringBuilder text = new StringBuilder();
		for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return childElements(source).isEmpty() ? text.toString() : text.toString().trim();
	}

	@Override
	protected String initTagName() {
		return source.getTagName();
	}

	@Override
	protected String[] initAttributeNames() {
		NamedNodeMap attributes = source.getAttributes();
		String[] names = new String[attributes.getLength()];
		for (int i = 0; i < names.length; i++) {
			names[i] = attributes.item(i).getNodeName();
		}
		return names;
	}

	@Override
	public String getAttribute(String name) {
		return source.getAttribute(name);
	}

	@Override
	protected List<XPathNode> initChildren() {
		List<XPathNode> children = new ArrayList<XPathNode>();
		for (Element child : childElements(source)) {
			children.add(new JavaElement(child, this));
		}
		String text = getOwnText();
		if (!text.isEmpty()) {
			children.add(new JavaText(text, this));
		}
		return children;
	}

	/**
	 * Reads the session's document again and takes this element's part of it, so the children built
	 * next are the target's UI as it is now; an element the target no longer has keeps its part.
	 */
	@Override
	public void normalize() {
		JavaElement current = sameIn(new JavaDocument(((JavaDocument) getOwnerDocument()).getSession()));
		if (current != null) {
			source = current.source;
		}
		super.normalize();
	}

	/** This element's node in another copy of the session's document; null if that copy has none. */
	private JavaElement sameIn(JavaDocument document) {
		Node parent = getParentNode() instanceof JavaElement ? ((JavaElement) getParentNode()).sameIn(document) : document;
		for (int i = 0; parent != null && i < parent.getChildNodes().getLength(); i++) {
			if (isSameNode(parent.getChildNodes().item(i))) {
				return (JavaElement) parent.getChildNodes().item(i);
			}
		}
		return null;
	}

	/**
	 * @param optimize whether to build the shortest unique path; null takes the XPath preference
	 */
	@Override
	public String getXPath(Boolean optimize) throws Exception {
		boolean optimizePath = optimize != null ? optimize : XPathPreferences.getStore().getBoolean(XPathPreferences.OPTIMIZE);
		XPathBuilder builder = new XPathBuilder();
		builder.setRootNode(getOwnerDocument());
		builder.setAllowedElementDescendents("Row", new String[] { "Cell" });
		return builder.getPathToNode(this, optimizePath);
	}

	@Override
	public Rectangle getWindowRelativeBounds() {
		return new Rectangle(intAttribute("x"), intAttribute("y"), intAttribute("width"), intAttribute("height"));
	}

	private int intAttribute(String name) {
		try {
			return Integer.parseInt(getAttribute(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The path (document first) to the smallest descendant whose bounds hold the point, given
	 * relative to this element; this element's path when none does.
	 */
	@Override
	public Node[] findSubElementPathByPosition(int x, int y) {
		Rectangle bounds = getWindowRelativeBounds();
		Node found = findSmallestAt(this, bounds.x + x, bounds.y + y);
		LinkedList<Node> path = new LinkedList<Node>();
		for (Node node = found; node != null; node = node.getParentNode()) {
			path.addFirst(node);
		}
		return path.toArray(new Node[path.size()]);
	}

	private static JavaElement findSmallestAt(JavaElement element, int x, int y) {
		JavaElement best = element;
		for (int i = 0; i < element.getLength(); i++) {
			if (element.item(i) instanceof JavaElement) {
				JavaElement child = (JavaElement) element.item(i);
				Rectangle childBounds = child.getWindowRelativeBounds();
				if (childBounds.contains(x, y)) {
					JavaElement candidate = findSmallestAt(child, x, y);
					Rectangle candidateBounds = candidate.getWindowRelativeBounds();
					Rectangle bestBounds = best.getWindowRelativeBounds();
					if (best == element || (long) candidateBounds.width * candidateBounds.height < (long) bestBounds.width * bestBounds.height) {
						best = candidate;
					}
				}
			}
		}
		return best;
	}

	/**
	 * The same node of the target's UI: the same tag at the same element index under the same
	 * parent, so the nodes of two copies of one session's document match.
	 */
	@Override
	public boolean isSameNode(Node other) {
		if (!(other instanceof JavaElement)) {
			return false;
		}
		JavaElement element = (JavaElement) other;
		return element == this || element.getTagName().equals(getTagName()) && element.getElementIndex() == getElementIndex()
				&& getParentNode().isSameNode(element.getParentNode());
	}

	/** The index of this element among its parent's element children, as the target counts it. */
	private int getElementIndex() {
		int index = 0;
		for (Node sibling = source.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
			if (sibling.getNodeType() == Node.ELEMENT_NODE) {
				index++;
			}
		}
		return index;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter != ImageData.class) {
			return null;
		}
		try {
			Node window = this;
			while (!(window.getParentNode() instanceof JavaDocument)) {
				window = window.getParentNode();
			}
			ProxySession session = ((JavaDocument) window.getParentNode()).getSession();
			byte[] png = session.getRemote().captureImage(((JavaElement) window).getElementIndex(), getWindowRelativeBounds());
			return png != null ? adapter.cast(new ImageData(new ByteArrayInputStream(png))) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
