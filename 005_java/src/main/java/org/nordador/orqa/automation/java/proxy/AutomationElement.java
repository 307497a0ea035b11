package org.nordador.orqa.automation.java.proxy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.Automatable;
import org.nordador.orqa.xpath.XPathElement;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Node representing a java application element */
public class AutomationElement extends XPathElement {

    /** The underlying automatable */
    private final Automatable automatable;

    /**
     * Creates a new AutomationElement
     *
     * @param automatable The linked automation information
     * @param parent The parent of the element
     */
    public AutomationElement(Automatable automatable, XPathParentNode parent) {
        // Tag name, attribute names and children are all read from this automatable.
        super(parent);
        this.automatable = automatable;
    }

    /**
     * Gets the linked java automatable
     *
     * @return The java automatable
     */
    public Automatable getAutomatable() {
        return automatable;
    }

    @Override
    protected String initTagName() {
        return automatable.getName();
    }

    @Override
    protected String[] initAttributeNames() {
        return automatable.getAttributeNames();
    }

    @Override
    public String getAttribute(String name) {
        try {
            return automatable.getAttributeValue(name);
        } catch (JavaAppException e) {
            RemoteLogger.error(e);
            // A failing attribute read reports "", so XPath cannot tell it apart from an empty
            // attribute.
            return "";
        }
    }

    @Override
    protected List<XPathNode> initChildren() {
        List<XPathNode> children = new ArrayList<XPathNode>();
        try {
            for(Automatable child : automatable.getChildren()) {
                children.add(new AutomationElement(child, this));
            }
        } catch(JavaAppException e) {
            // If listing fails, children added before the failure are kept, and the text node is
            // still added.
            RemoteLogger.error(e);
        }
        // The text node always comes after the element children.
        if(automatable.hasStringValue()) {
            children.add(new AutomationText(automatable, this));
        }
        return children;
    }

    @Override
    public boolean isSameNode(Node other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by automatable, so elements from separately built trees match. refresh
        // depends on this through isSameNode.
        return obj instanceof AutomationElement &&
            getAutomatable().equals(((AutomationElement)obj).getAutomatable());
    }

    /**
     * Refreshes the node so the xpath remains valid.
     *
     * @return The refreshed automation node, null if the node no longer exists
     */
    public Node refresh() {
        LinkedList<Node> path = new LinkedList<Node>();
        // Collects the path root-first, from the document down to this element.
        for(Node pathCursor = this; pathCursor != null; pathCursor = pathCursor.getParentNode()) {
            path.addFirst(pathCursor);
        }
        // Document is the only one in the path so don't need to modify
        if(path.size() == 1) {
            return this;
        }
        // Traverse the node path from the root down finding the same node path in the
        // latest version of the ui tree so the xpath remains valid
        Node current = new AutomationDocument();
        for(int i = 1; i < path.size(); i++) {
            Node oldChild = path.get(i);
            // At each level, the old node is looked up among the current children of the parent
            // matched on the level above.
            NodeList newChildren = current.getChildNodes();
            nodeLoop:
            for(int j = 0; j < newChildren.getLength(); j++) {
                Node newChild = newChildren.item(j);
                if(!newChild.isSameNode(oldChild)) {
                    if(j == newChildren.getLength() - 1) {
                        // Did not find the node so it no longer exists
                        return null;
                    }
                } else {
                    // Found the node
                    if(i == path.size() - 1) {
                        // This is the last node in the path
                        // No further descent needed
                        return newChild;
                    }
                    // Store current node and descend to the next node
                    current = newChild;
                    break nodeLoop;
                }
            }
        }
        return null;
    }
}
