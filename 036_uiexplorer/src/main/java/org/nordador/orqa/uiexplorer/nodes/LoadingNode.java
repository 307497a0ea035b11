/*
 * Leaf placeholder labelled "..."; any two loading nodes under the same parent count as the same
 * node.
 */
package org.nordador.orqa.uiexplorer.nodes;

public class LoadingNode extends UIExplorerNode {

  public LoadingNode(final UIExplorerNode parent) {
    super(parent);
  }

  @Override
  public String getName() {
    return "...";
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public UIExplorerNode[] getChildren() {
    return new UIExplorerNode[0];
  }

  @Override
  public boolean isSameNode(final UIExplorerNode other) throws Exception {
    if (other instanceof LoadingNode && other.getParent().isSameNode(getParent())) {
      return true;
    }
    return false;
  }

  @Override
  public void refresh() {
    // nop
  }

}
