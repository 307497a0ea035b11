/*
 * Builds an element for a DOM-style tree that is filled incrementally: the constructor turns a
 * free-form label into a legal XML tag name, addValue gathers the element's values into one
 * StreamingText child, and getUniquePath or getSimplePath walk parent links to render an
 * XPath-like location. Attributes come from a caller-supplied insertion-ordered map that may be
 * null.
 */
package org.nordador.orqa.treecomparison.tablereader.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.nordador.orqa.xpath.XPathElement;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StreamingElement extends XPathElement{
    private final LinkedHashMap<String, String> attributes;
    private final String tagName;
    /**
     * The single text child created by the first addValue call; null until then and again after
     * normalize.
     */
    private StreamingText textNode;

    public StreamingElement(XPathParentNode parent, String tagName, LinkedHashMap<String, String> attributes) {
        super(parent);
        this.attributes = attributes;
        this.tagName = xmlCompliantTagName(tagName);
    }

    /**
     * Example: " first  name " trims and collapses to "first name", then becomes "first_name"; "a
     * _b" keeps its underscore and loses the blank, giving "a_b". Names starting with xml in any
     * case, or not starting with a letter or underscore, get a leading underscore, so "1col"
     * becomes "_1col".
     */
    private static String xmlCompliantTagName(String tagName) {
        //trim whitespaces
        tagName = tagName.trim();
        //replace consecutive blanks by one blank
        tagName = tagName.replaceAll("\\s+", " ");
        //replace blanks by underscore unless there are already neighbouring underscores
        tagName = tagName.replaceAll("(?<!_) (?!_)", "_");
        //remove remaining blanks
        tagName = tagName.replaceAll(" ", "");
        //keep only XML compliant part
        tagName = tagName.replaceAll("[^a-zA-Z0-9-_\\.]", "");
        if(tagName.toLowerCase().startsWith("xml") || !tagName.matches("[a-zA-Z_].*")){
            tagName = "_" + tagName;
        }
        return tagName;
    }

    /**
     * Later values are concatenated onto the existing text node instead of adding siblings, so
     * repeated calls yield one text child.
     */
    public void addValue(Object value) {
        if(textNode == null){
            textNode = new StreamingText(this, value);
            addChild(textNode);
        }
        else {
            textNode.appendText(value);
        }
    }

    public void clearChildElements() {
        // The text is read before normalize because the override clears textNode; re-adding it
        // then creates a fresh text child through addValue.
        String text = textNode != null ? textNode.getNodeValue() : null;
        normalize();
        if(text != null){
            addValue(text);
        }
    }

    @Override
    public void normalize(){
        super.normalize();
        textNode = null;
    }

    protected List<XPathNode> initChildren(){
        return new ArrayList<XPathNode>();
    }

    public String getAttribute(String name){
        if(attributes == null){
            return null;
        }
        return attributes.get(name);
    }

    protected String initTagName(){
        return tagName;
    }

    protected String[] initAttributeNames(){
        if(attributes == null){
            return new String[0];
        } else{
            return attributes.keySet().toArray(new String[attributes.size()]);
        }
    }

    public String getUniquePath(){
        return getPath(true);
    }

    public String getSimplePath(){
        return getPath(false);
    }

    private String getPath(boolean includeIndexPredicates){
        List<String> pathSegments = new LinkedList<String>();
        Node node = this;
        // Segments are prepended while climbing, so the root ends up first, e.g.
        // /table/row[2]/cell; the Document itself contributes no segment.
        while (node != null && !(node instanceof Document)){
            String segmentName = node.getNodeName();
            if(includeIndexPredicates){
                Integer indexPredicate = getIndexPredicate(node);
                if(indexPredicate != null){
                    segmentName = segmentName + "[" + indexPredicate + "]";
                }
            }
            pathSegments.add(0, segmentName);
            node = node.getParentNode();
        }
        StringBuilder result = new StringBuilder();
        for(String pathSegment : pathSegments){
            result.append("/");
            result.append(pathSegment);
        }
        return result.toString();
    }

    /**
     * Returns the 1-based position of the node among same-named element siblings, or null when the
     * name is unique there, so singletons carry no [n] predicate.
     */
    private static Integer getIndexPredicate(Node node){
        NodeList siblings = node.getParentNode().getChildNodes();
        String nodeName = node.getNodeName();
        int matchCount = 0;
        int nodeIndex = 0;
        for(int i = 0; i < siblings.getLength(); i++){
            Node sibling = siblings.item(i);
            if(sibling instanceof Element && ((Element) sibling).getNodeName().equals(nodeName)){
                matchCount++;
            }
            if(node.isSameNode(sibling)){
                nodeIndex = matchCount;
            }
        }
        if(matchCount > 1){
            return nodeIndex;
        } else{
            return null;
        }
    }
}
