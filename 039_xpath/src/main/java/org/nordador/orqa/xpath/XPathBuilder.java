package org.nordador.orqa.xpath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds an XPath that selects one node of a tree from the root node. An element is told apart from
 * its same-named siblings by, in this order: a preferred attribute, the text of a preferred child
 * element, the text of an allowed descendant element, its position. The full path names every
 * element from the top; the optimised path starts with "//" at the nearest element (from the node
 * up) that such a predicate makes unique in the whole tree.
 */
public class XPathBuilder {

    private Node rootNode;

    private final Map<String, String[]> allowedElementDescendents = new HashMap<>();

    private String[] preferredTextElements = new String[0];

    private String[] preferredAttributes = new String[0];

    public void setRootNode(Node rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Lets elements named element be identified by the text of their descendants with the given
     * names, e.g. a "Row" by one of its "Cell"s.
     */
    public void setAllowedElementDescendents(String element, String[] descendents) {
        allowedElementDescendents.put(element, descendents);
    }

    public void setPreferredTextElements(String[] preferredTextElements) {
        this.preferredTextElements = preferredTextElements != null ? preferredTextElements : new String[0];
    }

    public void setPreferredAttributes(String[] preferredAttributes) {
        this.preferredAttributes = preferredAttributes != null ? preferredAttributes : new String[0];
    }

    /**
     * Gets the XPath selecting the node (an element, attribute or text node) from the root node.
     *
     * @param optimize true for the shortest unique path found, false for the full path
     */
    public String getPathToNode(Node node, boolean optimize) {
        if (node instanceof Attr attribute) {
            return getPathToNode(attribute.getOwnerElement(), optimize) + "/@" + attribute.getName();
        }
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            return getPathToNode(node.getParentNode(), optimize) + "/text()";
        }
        String suffix = "";
        for (Node current = node; current instanceof Element; current = current.getParentNode()) {
            // Below the top element; for the top element the full path is as short.
            if (optimize && current.getParentNode() instanceof Element) {
                for (String predicate : getPredicates((Element) current)) {
                    String candidate = "//" + current.getNodeName() + predicate + suffix;
                    if (selectsOnly(candidate, node)) {
                        return candidate;
                    }
                }
            }
            suffix = "/" + getStep((Element) current) + suffix;
        }
        return suffix;
    }

    /**
     * The step selecting the element among its parent's children: its name, with the first
     * predicate that no same-named sibling shares, else its position when it has same-named
     * siblings.
     */
    private String getStep(Element element) {
        List<Element> sameNamed = new ArrayList<>();
        Node parent = element.getParentNode();
        NodeList siblings = parent != null ? parent.getChildNodes() : null;
        for (int i = 0; siblings != null && i < siblings.getLength(); i++) {
            if (siblings.item(i) instanceof Element sibling && sibling.getNodeName().equals(element.getNodeName())) {
                sameNamed.add(sibling);
            }
        }
        if (sameNamed.size() <= 1) {
            return element.getNodeName();
        }
        for (String predicate : getPredicates(element)) {
            if (predicate.isEmpty()) {
                continue;
            }
            int matches = 0;
            for (Element sibling : sameNamed) {
                if (getPredicates(sibling).contains(predicate)) {
                    matches++;
                }
            }
            if (matches == 1) {
                return element.getNodeName() + predicate;
            }
        }
        int position = 1;
        for (Element sibling : sameNamed) {
            if (sibling.isSameNode(element)) {
                break;
            }
            position++;
        }
        return element.getNodeName() + "[" + position + "]";
    }

    /**
     * The predicates that hold for the element, preferred first; the last one is empty (the name
     * alone).
     */
    private List<String> getPredicates(Element element) {
        List<String> predicates = new ArrayList<>();
        for (String attribute : preferredAttributes) {
            if (element.hasAttribute(attribute) && !element.getAttribute(attribute).isEmpty()) {
                predicates.add("[@" + attribute + "=" + literal(element.getAttribute(attribute)) + "]");
            }
        }
        for (String textElement : preferredTextElements) {
            for (Element child : getDescendants(element, textElement, false)) {
                String text = getText(child);
                if (!text.isEmpty()) {
                    predicates.add("[" + textElement + "=" + literal(text) + "]");
                }
            }
        }
        String[] descendants = allowedElementDescendents.get(element.getNodeName());
        for (String descendantName : descendants != null ? descendants : new String[0]) {
            for (Element descendant : getDescendants(element, descendantName, true)) {
                String text = getText(descendant);
                if (!text.isEmpty()) {
                    predicates.add("[.//" + descendantName + "=" + literal(text) + "]");
                }
            }
        }
        predicates.add("");
        return predicates;
    }

    private static List<Element> getDescendants(Node node, String name, boolean deep) {
        List<Element> result = new ArrayList<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element child) {
                if (child.getNodeName().equals(name)) {
                    result.add(child);
                }
                if (deep) {
                    result.addAll(getDescendants(child, name, true));
                }
            }
        }
        return result;
    }

    /**
     * The string value of an element: its text nodes, in document order.
     */
    private static String getText(Node node) {
        StringBuilder text = new StringBuilder();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else if (child instanceof Element) {
                text.append(getText(child));
            }
        }
        return text.toString();
    }

    /**
     * An XPath string literal of the value.
     */
    private static String literal(String value) {
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "',\"'\",'") + "')";
    }

    private boolean selectsOnly(String xpath, Node node) {
        try {
            NodeList result = XPath.queryNodeSet(rootNode, xpath);
            return result.getLength() == 1 && result.item(0).isSameNode(node);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
