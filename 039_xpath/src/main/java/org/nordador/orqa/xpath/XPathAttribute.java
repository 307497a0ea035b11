package org.nordador.orqa.xpath;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * A read-only attribute of an {@link XPathElement}; its value is read from the element on each
 * call.
 */
public class XPathAttribute extends XPathLeafNode implements Attr {

    private final String name;

    private final XPathElement owner;

    public XPathAttribute(String name, XPathElement owner) {
        this.name = name;
        this.owner = owner;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNodeName() {
        return name;
    }

    @Override
    public String getValue() {
        return owner.getAttribute(name);
    }

    @Override
    public String getNodeValue() throws DOMException {
        return getValue();
    }

    @Override
    public String getTextContent() throws DOMException {
        return getValue();
    }

    @Override
    public void setValue(String value) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public boolean getSpecified() {
        return true;
    }

    @Override
    public Element getOwnerElement() {
        return owner;
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
        throw new NotSupportedException();
    }

    @Override
    public boolean isId() {
        return false;
    }

    @Override
    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    /**
     * Attributes have no parent in the DOM.
     */
    @Override
    public Node getParentNode() {
        return null;
    }

    @Override
    public Document getOwnerDocument() {
        return owner.getOwnerDocument();
    }

    @Override
    public String toString() {
        return owner.toString() + "/@" + name;
    }
}
