/*
 * Implements a read-only DOM Element whose tag name and attribute names come from subclasses
 * through initTagName and initAttributeNames. The parent link and owner document are fixed in the
 * constructor. Every mutator throws ReadOnlyException, and namespace-aware or lookup operations
 * throw NotSupportedException. Attribute nodes and the attribute map are built fresh on each
 * request, each time asking the subclass for the current names. getIndexedPath and toString walk
 * up the parent chain to describe where the element sits.
 */
package org.nordador.orqa.xpath;

import java.util.Arrays;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public abstract class XPathElement extends XPathParentNode implements Element {
    private final Document ownerDocument;
    private final XPathParentNode parent;
    private String tagName;
    
    /**
     * When the parent is itself a Document, or is null, it serves as the owner document directly.
     * Otherwise the owner is inherited from the parent, so every element below a document shares
     * it.
     */
    public XPathElement(XPathParentNode parent) {
        ownerDocument = parent instanceof Document || parent == null 
                ? (Document) parent
                : parent.getOwnerDocument();
        
        this.parent = parent;
    }

    /**
     * The tag name is computed once and cached. Synchronizing keeps concurrent callers from
     * running initTagName twice, though a null result is recomputed on the next call.
     */
    @Override
    public synchronized String getTagName() {
        if (tagName == null) {
            tagName = initTagName();
        }
        return tagName;
    }

    @Override
    public void setAttribute(String name, String value) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void removeAttribute(String name) throws DOMException {
        throw new ReadOnlyException();
    }

    /**
     * Returns null for unknown names. Otherwise each call creates a new attribute node bound to
     * this element.
     */
    @Override
    public Attr getAttributeNode(String name) {
        if (!hasAttribute(name)) {
            return null;
        }
        return new XPathAttribute(name, this);
    }

    @Override
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public NodeList getElementsByTagName(String name) {
        throw new NotSupportedException();
    }

    @Override
    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) 
            throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) 
            throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public boolean hasAttribute(String name) {
        // Asks the subclass for the attribute names on every call and searches them in order. A
        // null name is found only if the array holds null.
        return Arrays.asList(initAttributeNames()).contains(name);
    }

    @Override
    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
        throw new NotSupportedException();
    }

    @Override
    public void setIdAttribute(String name, boolean isId) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw new NotSupportedException();
    }

    @Override
    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public short getNodeType() {
        return Node.ELEMENT_NODE;
    }

    @Override
    public String getNodeName() {
        return getTagName();
    }

    @Override
    public String getNodeValue() throws DOMException {
        return null;
    }

    @Override
    public Node getParentNode() {
        return parent;
    }

    @Override
    public boolean hasAttributes() {
        // Holds exactly when the subclass reports at least one attribute name.
        if (initAttributeNames().length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public NamedNodeMap getAttributes() {
        // The map is a live view with no copy of its own. Each method re-queries
        // initAttributeNames, and item expects an index from 0 to getLength() minus 1, since it
        // reads the array directly.
        return new NamedNodeMap() {
            @Override
            public Node getNamedItem(String name) {
                return getAttributeNode(name);
            }

            @Override
            public Node setNamedItem(Node arg) throws DOMException {
                throw new ReadOnlyException();
            }

            @Override
            public Node removeNamedItem(String name) throws DOMException {
                throw new ReadOnlyException();
            }

            @Override
            public Node item(int index) {
                return new XPathAttribute(initAttributeNames()[index], XPathElement.this);
            }

            @Override
            public int getLength() {
                return initAttributeNames().length;
            }

            @Override
            public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
                throw new NotSupportedException();
            }

            @Override
            public Node setNamedItemNS(Node arg) throws DOMException {
                throw new NotSupportedException();
            }

            @Override
            public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
                throw new NotSupportedException();
            }
        };
    }

    @Override
    public Document getOwnerDocument() {
        return ownerDocument;
    }
    
    @Override
    public String toString() {
        // Recurses through the parents' toString, yielding a slash-separated chain of names
        // without positions.
        return getParentNode().toString() + "/" + getNodeName();
    }

    /**
     * Gives the path to this element, where each element below the top one carries its
     * 1-based position among same-named siblings.
     * For example: /root/item[4]/name[1]
     * @return the indexed path to this element
     */
    public String getIndexedPath() {
        // The topmost element, whose parent is a document or other non-element, gets just "/name"
        // with no index.
        if (!(getParentNode() instanceof Element)) {
            return "/" + getNodeName();
        }
        
        StringBuilder result = new StringBuilder();
        
        Element parent = (Element) getParentNode();
        // An indexed path is available only from XPathElement parents. Any other element
        // contributes its toString instead.
        result.append(parent instanceof XPathElement 
                ? ((XPathElement) parent).getIndexedPath() 
                : parent.toString());
        result.append("/").append(getNodeName());
        
        NodeList siblings = parent.getChildNodes();
        
        // Counts same-named element siblings up to and including this one. For siblings item,
        // other, item, item where the last is this element, the count reaches 3 and "[3]" is
        // appended.
        int sameNameSiblingCount = 0;
        for (int i = 0; i < siblings.getLength(); i++) {
            Node sibling = siblings.item(i);
            if (sibling instanceof Element && getNodeName().equals(((Element) sibling).getNodeName())) {
                sameNameSiblingCount++;
            }
            // The loop stops at this element. If it is never found among its parent's children, no
            // index is appended.
            if (sibling.equals(this)) {
                result.append("[").append(sameNameSiblingCount).append("]");
                break;
            }
        }

        return result.toString();
    }
    
    /**
     * Subclasses supply the tag name, which is fetched once through getTagName, and the attribute
     * names, which are fetched again on every attribute query.
     */
    protected abstract String initTagName();
    protected abstract String[] initAttributeNames();
}
