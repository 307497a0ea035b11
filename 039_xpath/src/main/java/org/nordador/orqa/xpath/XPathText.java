package org.nordador.orqa.xpath;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A read-only text node whose characters come from {@link #initCharacterData()}, read on first
 * use.
 */
public abstract class XPathText extends XPathLeafNode implements Text {

    private final XPathParentNode parent;

    private String data;

    public XPathText(XPathParentNode parent) {
        this.parent = parent;
    }

    protected abstract String initCharacterData();

    @Override
    public synchronized String getData() throws DOMException {
        if (data == null) {
            data = initCharacterData();
        }
        return data;
    }

    @Override
    public String getNodeValue() throws DOMException {
        return getData();
    }

    @Override
    public String getTextContent() throws DOMException {
        return getData();
    }

    @Override
    public String getWholeText() {
        return getData();
    }

    @Override
    public String getNodeName() {
        return "#text";
    }

    @Override
    public short getNodeType() {
        return Node.TEXT_NODE;
    }

    @Override
    public Node getParentNode() {
        return parent;
    }

    @Override
    public Document getOwnerDocument() {
        return parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    }

    @Override
    public int getLength() {
        return getData().length();
    }

    @Override
    public String substringData(int offset, int count) throws DOMException {
        String text = getData();
        if (offset < 0 || offset > text.length() || count < 0) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, "Index out of range");
        }
        return text.substring(offset, Math.min(text.length(), offset + count));
    }

    @Override
    public boolean isElementContentWhitespace() {
        return false;
    }

    @Override
    public void setData(String data) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void appendData(String arg) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void insertData(int offset, String arg) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void deleteData(int offset, int count) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public void replaceData(int offset, int count, String arg) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Text splitText(int offset) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public Text replaceWholeText(String content) throws DOMException {
        throw new ReadOnlyException();
    }

    @Override
    public String toString() {
        return getParentNode().toString() + "/" + getNodeName();
    }
}
