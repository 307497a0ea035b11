package org.nordador.orqa.xpath;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A read-only node with children. The children are built by {@link #initChildren()} on first use
 * and kept until {@link #normalize()} drops them, so a live tree is read again after normalize. The
 * node is its own child list.
 */
public abstract class XPathParentNode extends XPathNode implements NodeList {

    private List<XPathNode> children;

    protected abstract List<XPathNode> initChildren();

    private synchronized List<XPathNode> getChildren() {
        if (children == null) {
            children = initChildren();
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setPosition(i);
            }
        }
        return children;
    }

    /**
     * Appends a child to the current children.
     */
    public synchronized void addChild(XPathNode child) {
        List<XPathNode> currentChildren = getChildren();
        child.setPosition(currentChildren.size());
        currentChildren.add(child);
    }

    /**
     * Drops the children, so the next access builds them again.
     */
    @Override
    public synchronized void normalize() {
        children = null;
    }

    @Override
    public int getLength() {
        return getChildren().size();
    }

    /**
     * Gets the child at the index, or null if there is none.
     */
    @Override
    public Node item(int index) {
        List<XPathNode> currentChildren = getChildren();
        return index >= 0 && index < currentChildren.size() ? currentChildren.get(index) : null;
    }

    @Override
    public NodeList getChildNodes() {
        return this;
    }

    @Override
    public Node getFirstChild() {
        return item(0);
    }

    @Override
    public Node getLastChild() {
        return item(getLength() - 1);
    }

    @Override
    public boolean hasChildNodes() {
        return getLength() > 0;
    }
}
