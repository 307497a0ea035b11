/*
 * Base type of the explorer tree: each node keeps a fixed parent, and subclasses supply the name,
 * children, identity comparison and refresh.
 */
package org.nordador.orqa.uiexplorer.nodes;

public abstract class UIExplorerNode {

  private final UIExplorerNode parent;

  public UIExplorerNode(final UIExplorerNode parent) {
    this.parent = parent;
  }

  public UIExplorerNode getParent() {
    return parent;
  }

  /**
   * True only if other is a strict ancestor, compared by reference; a node is not a child of
   * itself.
   */
  public boolean isChildOf(final UIExplorerNode other) {
    if (other == null) {
      return false;
    }
    UIExplorerNode ancestor = getParent();
    while (ancestor != null) {
      if (other == ancestor) {
        return true;
      }
      ancestor = ancestor.getParent();
    }
    return false;
  }

  /**
   * Returns the nearest DomRoot, starting with this node itself, or null when the parent chain
   * holds none.
   */
  public DomRoot getRootNode() {
    UIExplorerNode currentNode = this;
    do {
      if (currentNode instanceof DomRoot) {
        return (DomRoot)currentNode;
      }
      else {
        currentNode = currentNode.getParent();
      }
    }
    while (currentNode != null);
    return null;
  }

  public abstract String getName() throws Exception;

  public String getExtendedName() throws Exception {
    return "";
  }

  public abstract boolean hasChildren() throws Exception;

  public abstract UIExplorerNode[] getChildren() throws Exception;

  public abstract boolean isSameNode(UIExplorerNode other) throws Exception;

  public abstract void refresh();

}
