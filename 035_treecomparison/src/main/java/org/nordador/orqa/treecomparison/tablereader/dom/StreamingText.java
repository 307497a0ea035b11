/*
 * Holds an element's text as a leaf node whose value stays an arbitrary object until text is
 * requested; sibling and owner lookups go through the parent fixed at construction.
 */
package org.nordador.orqa.treecomparison.tablereader.dom;

import org.nordador.orqa.xpath.XPathLeafNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class StreamingText extends XPathLeafNode{
    private final XPathParentNode parent;
    private Object value;

    public StreamingText(XPathParentNode parent, Object value) {
        this.parent = parent;
        this.value = value;
    }

    /**
     * A null current value is replaced outright and a null argument is ignored; otherwise both are
     * joined as strings, so 1 then 2 gives "12".
     */
    public void appendText(Object value) {
        if(this.value == null){
            this.value = value;
        } else if(value != null){
            this.value = this.value.toString() + value.toString();
        }
    }

    @Override
    public String getNodeName() {
        return "#text";
    }

    public Object getValue(){
        return value;
    }

    public String getNodeValue() throws DOMException{
        // A null value reads as an empty string rather than null.
        return value != null ? value.toString() : "";
    }

    public short getNodeType(){
        return Node.TEXT_NODE;
    }

    public Node getParentNode(){
        return parent;
    }

    public Node getPreviousSibling(){
        // Scans the parent's children by identity from index 1, since the first child has no
        // predecessor; the next-sibling loop likewise stops before the last child.
        for(int i = 1; i < parent.getLength(); i++){
            if(parent.item(i) == this){
                return parent.item(i-1);
            }
        }
        return null;
    }

    public Node getNextSibling(){
        for(int i = 0; i < parent.getLength() - 1; i++){
            if(parent.item(i) == this){
                return parent.item(i+1);
            }
        }
        return null;
    }

    public Document getOwnerDocument(){
        return parent.getOwnerDocument();
    }

    public String toString(){
        return getParentNode().toString() + "/" + getNodeName();
    }
}
