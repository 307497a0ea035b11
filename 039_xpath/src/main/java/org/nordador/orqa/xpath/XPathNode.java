/*
 * Base for read-only DOM nodes. Every mutator throws ReadOnlyException, several namespace, text
 * and user-data calls throw NotSupportedException, and equality is object identity. Sibling
 * navigation works through the parent's item method, using this node's index among its parent's
 * children. That index is cached, either preset through setPosition or found by scanning the
 * parent once. The two nested DOMException subclasses carry the standard error codes for these
 * refusals.
 */
package org.nordador.orqa.xpath;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public abstract class XPathNode implements Node {
    /**
     * Index among the parent's children. It stays null until preset or found by a scan.
     */
    private Integer position;
    
    /**
     * Lets package code record the index up front, so getPosition skips scanning the siblings.
     */
    void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * Scans the parent's children by identity and caches the first match. With no parent, or no
     * match, it returns 0 and leaves the cache empty, so the scan repeats on the next call.
     */
    private int getPosition() {
        if (position == null && getParentNode() != null) {
            NodeList siblings = getParentNode().getChildNodes();
            for (int i = 0; i < siblings.getLength(); i++) {
                if (isSameNode(siblings.item(i))) {
                    position = i;
                    break;
                }
            }
        }
        return position != null ? position : 0;
    }

    @Override
    public Node getPreviousSibling() {
        Node parentNode = getParentNode();
        // Siblings can be found only under an XPathParentNode parent. Under any other parent, or
        // with no parent, the result is null.
        if (parentNode instanceof XPathParentNode) {
            return ((XPathParentNode) parentNode).item(getPosition() - 1);
        }
        return null;
    }

    @Override
    public Node getNextSibling() {
        Node parentNode = getParentNode();
        if (parentNode instanceof XPathParentNode) {
            return ((XPathParentNode) parentNode).item(getPosition() + 1);
        }
        return null;
    }

    @Override
    public void setNodeValue(String nodeValue) throws DOMException {
        throw new ReadOnlyException();
    }
    
    @Override
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Node appendChild(Node newChild) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Node cloneNode(boolean deep) {
        throw new NotSupportedException();
    }

    /**
     * Does nothing, so the normalize calls made between polling tries in XPath leave these nodes
     * unchanged.
     */
    @Override
    public void normalize() {
    }

    @Override
    public boolean isSupported(String feature, String version) {
        return false;
    }

    @Override
    public String getNamespaceURI() {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void setPrefix(String prefix) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public String getLocalName() {
        // No namespaces are used, so the local name is always the full node name.
        return getNodeName();
    }

    @Override
    public String getBaseURI() {
        return null;
    }

    @Override
    public short compareDocumentPosition(Node other) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public String getTextContent() throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public void setTextContent(String textContent) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public boolean isSameNode(Node other) {
        // Identity is the only notion of sameness here. isEqualNode below uses it too, so two
        // separately created nodes for the same data are never equal.
        return other == this;
    }

    @Override
    public String lookupPrefix(String namespaceURI) {
        throw new NotSupportedException();
    }

    @Override
    public boolean isDefaultNamespace(String namespaceURI) {
        throw new NotSupportedException();
    }

    @Override
    public String lookupNamespaceURI(String prefix) {
        throw new NotSupportedException();
    }

    @Override
    public boolean isEqualNode(Node arg) {
        return arg == this;
    }

    @Override
    public Object getFeature(String feature, String version) {
        return null;
    }

    @Override
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw new NotSupportedException();
    }

    @Override
    public Object getUserData(String key) {
        throw new NotSupportedException();
    }
    
    /**
     * Thrown by every mutating operation, with the DOM code NO_MODIFICATION_ALLOWED_ERR.
     */
    protected static class ReadOnlyException extends DOMException {
        private static final long serialVersionUID = 2342785925628192583L;
        
        public ReadOnlyException() {
            super(DOMException.NO_MODIFICATION_ALLOWED_ERR, "No modification allowed");
        }
    }

    /**
     * Thrown by unimplemented operations, with the DOM code NOT_SUPPORTED_ERR.
     */
    protected static class NotSupportedException extends DOMException {
        private static final long serialVersionUID = -903934139100836709L;

        public NotSupportedException() {
            super(DOMException.NOT_SUPPORTED_ERR, "Operation not supported");
        }
    }
}
