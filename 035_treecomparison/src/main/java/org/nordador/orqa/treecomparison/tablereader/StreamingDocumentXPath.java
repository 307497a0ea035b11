/*
 * Evaluates a limited XPath subset by walking a DOM tree directly, and passes any other expression
 * to the standard javax.xml.xpath engine. The constructor uses regular expressions to split the
 * path into steps. Each step is an element name or "*" with optional [n], [@attr=value] or
 * [text()=value] filters, or a final @attribute step. If any step fails to parse, the steps are
 * discarded and a compiled expression is kept instead. The static queryNode and queryNodes methods
 * then either descend from a root through the steps or run the compiled expression, while
 * matchesNode climbs from a candidate node back toward the root.
 */
package org.nordador.orqa.treecomparison.tablereader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * After construction, either the step list is non-empty and no fallback is held, or the list is
 * empty and a compiled fallback is held; isStreamingXPath tells which.
 */
public class StreamingDocumentXPath {
    /**
     * One shared factory; each fallback gets its own XPath object from it before compiling.
     */
    private static final XPathFactory FACTORY = XPathFactory.newInstance();
    private static final String NAME_EXPRESSION = "[a-zA-Z_][a-zA-Z0-9_\\-\\.]*";
    private static final String ELEMENT_NAME_EXPRESSION = "\\*|[a-zA-Z_][a-zA-Z0-9_\\-\\.]*";
    private static final String ATTRIBUTE_EXPRESSION = "@\\s*[a-zA-Z_][a-zA-Z0-9_\\-\\.]*";
    private static final String TEXT_EXPRESSION = "text\\s*\\(\\)";
    private static final String INDEX_EXPRESSION = "[0-9]+";
    /**
     * Accepts forms such as "5", "5.", ".5" and "-1.25". Predicate values that match it keep
     * their digits as written.
     */
    private static final String DECIMAL_EXPRESSION = "[-\\+]?[0-9]+\\.?[0-9]*|[-\\+]?[0-9]*\\.?[0-9]+";
    private static final String VALUE_EXPRESSION = "\"[^\"]*\"|'[^']*'|" + DECIMAL_EXPRESSION;
    private static final String PREDICATE_FUNCTION_EXPRESSION = "\\[\\s*((((?<textPredicate>" + TEXT_EXPRESSION + ")" + "|" + "(?<attributePredicate>" + ATTRIBUTE_EXPRESSION + "))\\s*=\\s*" + "(?<predicateValue>" + VALUE_EXPRESSION + "))" + "|" + "(?<indexPredicate>" + INDEX_EXPRESSION + "))\\s*\\]";
    /**
     * Anchored at the start so each match consumes exactly the next step; the separator is "/" for
     * a direct child or "//" for any descendant, and an attribute step carries no filters.
     */
    private static final Pattern SEGMENT_PATTERN = Pattern.compile("^(?<separator>//|/)" + "(" + "((?<tag>" + ELEMENT_NAME_EXPRESSION + ")" + "(?<predicates>(" + PREDICATE_FUNCTION_EXPRESSION + ")*))" + "|" + "(?<attribute>" + ATTRIBUTE_EXPRESSION + "))");
    /**
     * Anchored so filters are taken one at a time from the front of the text captured by the
     * predicates group.
     */
    private static final Pattern PREDICATE_FUNCTION_PATTERN = Pattern.compile("^" + PREDICATE_FUNCTION_EXPRESSION);
    private final String xpath;
    private final List<PathSegment> pathSegments = new ArrayList<>();
    private XPathExpression fallbackExpression;

    public StreamingDocumentXPath(final String xpath) throws XPathExpressionException {
        this.xpath = xpath;
        try {
            String pattern = xpath.trim();
            do {
                Matcher match = SEGMENT_PATTERN.matcher(pattern);
                if (!match.find()) {
                    throw new IllegalArgumentException();
                }
                int slashCount = match.group("separator").length();
                String matchText = match.group();
                boolean isAttributeNode = match.group("attribute") != null;
                // For "@ id" the stored name is id: the at sign is dropped and the whitespace the
                // pattern allows after it is trimmed.
                String elementName = !isAttributeNode ? match.group("tag") : match.group("attribute").substring(1).trim();
                List<Predicate> predicateFunctions = null;
                String predicateText = match.group("predicates");
                // The predicates group matches an empty string when a step has no filters, so both
                // null and empty mean none.
                if (predicateText != null && !predicateText.isEmpty()) {
                    predicateFunctions = this.getPredicateFunctions(predicateText);
                }
                this.pathSegments.add(new PathSegment(slashCount, elementName, isAttributeNode, predicateFunctions, matchText));
                // Continue with the unconsumed tail until the whole trimmed path has become steps.
                pattern = pattern.substring(match.end());
            } while (!pattern.isEmpty());
            // The attribute branch of the descent never looks at later steps, so an attribute step
            // is accepted only in last position.
            for (int i = 0; i < this.pathSegments.size() - 1; ++i) {
                if (this.pathSegments.get(i).isAttributeNode()) {
                    throw new IllegalArgumentException();
                }
            }
        } catch (Exception e) {
            // Not a simple streamable path: fall back to a compiled standard XPath expression.
            this.pathSegments.clear();
            this.fallbackExpression = StreamingDocumentXPath.FACTORY.newXPath().compile(xpath);
        }
    }

    public boolean isStreamingXPath() {
        return this.fallbackExpression == null;
    }

    private List<Predicate> getPredicateFunctions(final String predicateString) {
        List<Predicate> result = new ArrayList<>();
        String remainingPredicates = predicateString;
        do {
            Matcher match = StreamingDocumentXPath.PREDICATE_FUNCTION_PATTERN.matcher(remainingPredicates);
            if (!match.find()) {
                throw new IllegalArgumentException();
            }
            String predicateText = match.group();
            if (match.group("indexPredicate") != null) {
                // Digits too large for an int make parseInt throw, which also ends in the
                // fallback.
                Integer index = Integer.parseInt(match.group("indexPredicate"));
                if (index == 0) {
                    throw new IllegalArgumentException();
                }
                result.add(new Predicate(predicateText, Predicate.INDEX, index));
            } else {
                String value = match.group("predicateValue");
                // Quoted values lose their surrounding quote characters, so 'abc' gives abc;
                // numeric values stay as written.
                if (!value.matches(DECIMAL_EXPRESSION)) {
                    value = value.substring(1, value.length() - 1);
                }
                if (match.group("textPredicate") != null) {
                    result.add(new Predicate(predicateText, Predicate.TEXT_EQUALITY, value));
                } else if (match.group("attributePredicate") != null) {
                    // The name is stripped the same way as for attribute steps: "[@ id='7']" gives
                    // name id and value 7.
                    String attributeName = match.group("attributePredicate").substring(1).trim();
                    result.add(new Predicate(predicateText, Predicate.ATTRIBUTE_EQUALITY, attributeName, value));
                }
            }
            remainingPredicates = remainingPredicates.substring(match.end());
        } while (!remainingPredicates.isEmpty());
        return result;
    }

    /**
     * Empty while the fallback expression is in use.
     */
    protected List<PathSegment> getPathSegments() {
        return this.pathSegments;
    }

    /**
     * Null while the path is streamable.
     */
    protected XPathExpression getFallbackExpression() {
        return this.fallbackExpression;
    }

    /**
     * Returns the first match, or null when nothing matches; on the fallback path an evaluation
     * error also gives null instead of an exception.
     */
    public static Node queryNode(final Node root, final StreamingDocumentXPath path) {
        if (path.getFallbackExpression() != null) {
            try {
                return (Node) path.getFallbackExpression().evaluate(root, XPathConstants.NODE);
            } catch (XPathExpressionException e) {
                return null;
            }
        }
        List<Node> result = new ArrayList<>();
        // Passing false makes the descent stop once one node is collected, so the result is the
        // first node the depth-first walk reaches.
        StreamingDocumentXPath.queryNodes(root, path.getPathSegments(), result, false);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * True when target is among the nodes this path selects from rootNode. Streaming paths are
     * checked bottom-up from the target without listing the matches. Fallback paths evaluate the
     * full node set and look for the same object by identity.
     */
    public boolean matchesNode(final Node target, final Node rootNode) {
        if (this.isStreamingXPath()) {
            return StreamingDocumentXPath.nodeMatchesPath(target, this.getPathSegments(), rootNode);
        }
        NodeList candidates = StreamingDocumentXPath.queryNodes(rootNode, this);
        // queryNodes returns null when fallback evaluation throws, so such a path matches nothing.
        if (candidates == null) {
            return false;
        }
        for (int i = 0; i < candidates.getLength(); ++i) {
            if (candidates.item(i) == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches steps from the last one backward. The target must fit the last step, and then its
     * parent (for "/") or some ancestor strictly below rootNode (for "//") must fit the remaining
     * path. rootNode is where the path starts: a leading "/" step must sit directly under it,
     * while a leading "//" step may be at any depth.
     */
    private static boolean nodeMatchesPath(final Node target, final List<PathSegment> pathSegments, final Node rootNode) {
        PathSegment lastSegment = pathSegments.get(pathSegments.size() - 1);
        // An attribute step matches only attribute nodes and an element step only non-attribute
        // nodes, in addition to the name and filter checks.
        if (lastSegment.isAttributeNode() != (target.getNodeType() == Node.ATTRIBUTE_NODE) || !StreamingDocumentXPath.nodeMatches(target, lastSegment)) {
            return false;
        }
        Node parent = target.getParentNode();
        if (pathSegments.size() == 1) {
            return lastSegment.getSlashCount() == 2 || parent == rootNode;
        }
        List<PathSegment> reaminingSegments = pathSegments.subList(0, pathSegments.size() - 1);
        // Steps remain, but reaching rootNode leaves no ancestor to match them against.
        if (parent == rootNode) {
            return false;
        }
        if (lastSegment.slashCount == 1) {
            return StreamingDocumentXPath.nodeMatchesPath(parent, reaminingSegments, rootNode);
        }
        // For a "//" step, try each ancestor in turn, stopping before rootNode. For "//div//span",
        // a span inside p inside div tries p first, then div.
        while (parent != rootNode) {
            if (StreamingDocumentXPath.nodeMatchesPath(parent, reaminingSegments, rootNode)) {
                return true;
            }
            parent = parent.getParentNode();
        }
        return false;
    }

    /**
     * Returns every match as a NodeList, or null when fallback evaluation fails. The streaming
     * result is a view over a list filled once here, so it does not reflect later DOM changes.
     */
    public static NodeList queryNodes(final Node root, final StreamingDocumentXPath path) {
        if (path.getFallbackExpression() != null) {
            try {
                return (NodeList) path.getFallbackExpression().evaluate(root, XPathConstants.NODESET);
            } catch (XPathExpressionException e) {
                return null;
            }
        }
        List<Node> result = new ArrayList<>();
        StreamingDocumentXPath.queryNodes(root, path.getPathSegments(), result, true);
        return new NodeList() {
            @Override
            public Node item(final int index) {
                // An index at or past the end gives null, as the DOM NodeList contract requires.
                return result.size() > index ? result.get(index) : null;
            }

            @Override
            public int getLength() {
                return result.size();
            }
        };
    }

    /**
     * Recursive descent that appends the matches under parent to result in the order it reaches
     * them. A matching child is either collected (last step) or becomes the parent for the
     * remaining steps. A "//" step also repeats the same steps inside every child, so deeper
     * matches are found. When allowMultipleResults is false, each level returns as soon as result
     * is non-empty.
     */
    private static void queryNodes(final Node parent, final List<PathSegment> pathSegments, final List<Node> result, final boolean allowMultipleResults) {
        PathSegment currentSegment = pathSegments.get(0);
        // An attribute step ends the path, so it collects from the current node's attributes and
        // goes no further down the step list.
        if (currentSegment.isAttributeNode()) {
            NamedNodeMap attributes = parent.getAttributes();
            // Only elements have attributes; other nodes return null here.
            if (attributes != null && attributes.getLength() != 0) {
                Node node;
                if (currentSegment.getElementName().equals("*")) {
                    node = attributes.item(0);
                } else {
                    node = attributes.getNamedItem(currentSegment.getElementName());
                }
                if (node != null) {
                    result.add(node);
                }
            }
            // A "//" attribute step also looks at the attributes of every descendant.
            if (currentSegment.getSlashCount() == 2) {
                NodeList children = parent.getChildNodes();
                // When only one result is wanted, scanning of children stops once something has
                // been found.
                for (int i = 0; i < children.getLength() && (allowMultipleResults || result.isEmpty()); ++i) {
                    StreamingDocumentXPath.queryNodes(children.item(i), pathSegments, result, allowMultipleResults);
                }
            }
            return;
        } else {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node child = children.item(i);
                if (StreamingDocumentXPath.nodeMatches(child, currentSegment)) {
                    if (pathSegments.size() == 1) {
                        result.add(child);
                        if (!allowMultipleResults) {
                            return;
                        }
                    } else {
                        // A copy without the head step, so the caller's list stays intact for
                        // later siblings and for the "//" recursion below.
                        List<PathSegment> remainingSegments = new ArrayList<>(pathSegments);
                        remainingSegments.remove(0);
                        StreamingDocumentXPath.queryNodes(child, remainingSegments, result, allowMultipleResults);
                        if (!result.isEmpty() && !allowMultipleResults) {
                            return;
                        }
                    }
                }
                // Runs for every child, matched or not, so with "//b" a b nested inside another b
                // is found too.
                if (currentSegment.getSlashCount() == 2) {
                    StreamingDocumentXPath.queryNodes(child, pathSegments, result, allowMultipleResults);
                    if (!result.isEmpty() && !allowMultipleResults) {
                        return;
                    }
                }
            }
            return;
        }
    }

    private static boolean nodeMatches(final Node node, final PathSegment segment) {
        return StreamingDocumentXPath.nodeMatches(node, segment.getElementName(), segment.getPredicates());
    }

    /**
     * The name test comes first: "*" accepts any element, and other names are compared with
     * getNodeName ignoring case, so "/TR" matches a tr element. Then every filter must pass, in
     * order.
     */
    private static boolean nodeMatches(final Node node, final String expectedNodeName, final List<Predicate> predicateFunctions) {
        if ((expectedNodeName.equals("*") && node.getNodeType() == Node.ELEMENT_NODE) || expectedNodeName.equalsIgnoreCase(node.getNodeName())) {
            for (int functionIndex = 0; functionIndex < predicateFunctions.size(); ++functionIndex) {
                Predicate predicateFunction = predicateFunctions.get(functionIndex);
                int predicateType = predicateFunction.getType();
                Object[] arguments = predicateFunction.getArguments();
                if (predicateType == Predicate.ATTRIBUTE_EQUALITY) {
                    // The filter passes only when the attribute exists and its text equals the
                    // value exactly, with no trimming or numeric conversion.
                    Node attributeNode = node.getAttributes().getNamedItem(arguments[0].toString());
                    if (attributeNode != null && arguments[1].equals(attributeNode.getNodeValue())) {
                        continue;
                    }
                    return false;
                } else {
                    if (predicateType == Predicate.TEXT_EQUALITY) {
                        // Passes when any text child equals the value; an element with no
                        // text child fails this predicate.
                        NodeList childNodes = node.getChildNodes();
                        int childNodexIndex = 0;
                        while (childNodexIndex < childNodes.getLength()) {
                            Node childNode = childNodes.item(childNodexIndex);
                            // Only direct TEXT_NODE children are checked, each compared whole, so
                            // text split across several nodes or held in a CDATA section does not
                            // match.
                            if (childNode.getNodeType() == Node.TEXT_NODE && arguments[0].equals(childNode.getNodeValue())) {
                                break;
                            }
                            ++childNodexIndex;
                        }
                        if (childNodexIndex == childNodes.getLength()) {
                            return false;
                        }
                    } else if (predicateType == Predicate.INDEX) {
                        // The position counts same-named siblings that pass the filters written
                        // before this one. For [@a='x'][2] that is the second sibling with a=x,
                        // while [2][@a='x'] needs the second same-named sibling to also have a=x.
                        List<Predicate> previousFunctions = predicateFunctions.subList(0, functionIndex);
                        int matchIndex = StreamingDocumentXPath.getMatchIndex(node, expectedNodeName, previousFunctions);
                        // arguments[0] is an Integer and matchIndex is boxed for equals, so the
                        // comparison is by value.
                        if (!arguments[0].equals(matchIndex)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the 1-based position of node among its parent's children that pass the name test and
     * the given filters, or -1 if node itself does not pass them. For example, with children tr, a
     * text node, then the target tr, and name "tr" with no filters, the result is 2.
     */
    private static int getMatchIndex(final Node node, final String expectedNodeName, final List<Predicate> predicateFunctions) {
        NodeList siblings = node.getParentNode().getChildNodes();
        int matchIndex = 0;
        for (int i = 0; i < siblings.getLength(); ++i) {
            Node sibling = siblings.item(i);
            if (StreamingDocumentXPath.nodeMatches(sibling, expectedNodeName, predicateFunctions)) {
                if (sibling.isSameNode(node)) {
                    return matchIndex + 1;
                }
                ++matchIndex;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return this.xpath;
    }

    /**
     * One parsed step; segmentText keeps the exact matched text, slashes included, for toString.
     */
    private static class PathSegment {
        private final int slashCount;
        private final String elementName;
        private final boolean isAttributeNode;
        private final String segmentText;
        private final List<Predicate> predicates;

        public PathSegment(final int slashCount, final String elementName, final boolean isAttributeNode, final List<Predicate> predicateFunctions, final String segmentText) {
            this.slashCount = slashCount;
            this.elementName = elementName;
            this.segmentText = segmentText;
            this.isAttributeNode = isAttributeNode;
            // Never null afterward, so callers loop over the filters without a null check.
            this.predicates = predicateFunctions != null ? predicateFunctions : new ArrayList<>(0);
        }

        public int getSlashCount() {
            return this.slashCount;
        }

        public String getElementName() {
            return this.elementName;
        }

        public boolean isAttributeNode() {
            return this.isAttributeNode;
        }

        public List<Predicate> getPredicates() {
            return this.predicates;
        }

        @Override
        public String toString() {
            return this.segmentText;
        }
    }

    /**
     * One parsed filter. arguments holds the Integer position for INDEX, the expected text for
     * TEXT_EQUALITY, and the attribute name then the value for ATTRIBUTE_EQUALITY.
     */
    private static class Predicate {
        public static final int INDEX = 1;
        public static final int ATTRIBUTE_EQUALITY = 2;
        public static final int TEXT_EQUALITY = 3;
        private final String predicateText;
        private final int type;
        private final Object[] arguments;

        public Predicate(final String predicateText, final int type, final Object... arguments) {
            this.predicateText = predicateText;
            this.type = type;
            this.arguments = arguments;
        }

        public int getType() {
            return this.type;
        }

        public Object[] getArguments() {
            return this.arguments;
        }

        @Override
        public String toString() {
            return this.predicateText;
        }
    }
}
