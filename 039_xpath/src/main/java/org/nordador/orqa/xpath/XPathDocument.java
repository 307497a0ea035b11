package org.nordador.orqa.xpath;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The read-only document node of a tree of XPath nodes; its children come from
 * {@link #initChildren()}. Factory and mutator methods throw ReadOnlyException.
 */
public abstract class XPathDocument extends XPathParentNode implements Document {

    @Override
    public String getNodeName() {
        return "#document";
    }

    @Override
    public String getNodeValue() throws DOMException {
        return null;
    }

    @Override
    public short getNodeType() {
        return Node.DOCUMENT_NODE;
    }

    @Override
    public Node getParentNode() {
        return null;
    }

    @Override
    public NamedNodeMap getAttributes() {
        return null;
    }

    @Override
    public boolean hasAttributes() {
        return false;
    }

    @Override
    public Document getOwnerDocument() {
        return null;
    }

    /**
     * Gets the first element child.
     */
    @Override
    public Element getDocumentElement() {
        for (int i = 0; i < getLength(); i++) {
            if (item(i) instanceof Element element) {
                return element;
            }
        }
        return null;
    }

    @Override
    public DocumentType getDoctype() {
        return null;
    }

    @Override
    public DOMImplementation getImplementation() {
        throw new NotSupportedException();
    }

    @Override
    public Element createElement(String tagName) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public DocumentFragment createDocumentFragment() {
        throw new ReadOnlyException();
    }

    @Override
    public Text createTextNode(String data) {
        throw new ReadOnlyException();
    }

    @Override
    public Comment createComment(String data) {
        throw new ReadOnlyException();
    }

    @Override
    public CDATASection createCDATASection(String data) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Attr createAttribute(String name) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public EntityReference createEntityReference(String name) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public NodeList getElementsByTagName(String tagname) {
        throw new NotSupportedException();
    }

    @Override
    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        throw new NotSupportedException();
    }

    @Override
    public Element getElementById(String elementId) {
        return null;
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public String getXmlEncoding() {
        return null;
    }

    @Override
    public boolean getXmlStandalone() {
        return false;
    }

    @Override
    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public String getXmlVersion() {
        return "1.0";
    }

    @Override
    public void setXmlVersion(String xmlVersion) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public boolean getStrictErrorChecking() {
        return false;
    }

    @Override
    public void setStrictErrorChecking(boolean strictErrorChecking) {
        throw new ReadOnlyException();
    }

    @Override
    public String getDocumentURI() {
        return null;
    }

    @Override
    public void setDocumentURI(String documentURI) {
        throw new ReadOnlyException();
    }

    @Override
    public Node adoptNode(Node source) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public DOMConfiguration getDomConfig() {
        throw new NotSupportedException();
    }

    @Override
    public void normalizeDocument() {
        normalize();
    }

    @Override
    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        throw new ReadOnlyException();
    }

    /**
     * Empty, so that an element's path (parent + "/" + name) starts with "/".
     */
    @Override
    public String toString() {
        return "";
    }
}
