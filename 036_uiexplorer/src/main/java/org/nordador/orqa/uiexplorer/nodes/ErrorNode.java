/*
 * Leaf node whose label is "#Error: " followed by the exception's message. It counts as the same
 * node as another only when both sit under the same parent and hold the identical Throwable
 * instance.
 */
package org.nordador.orqa.uiexplorer.nodes;

import org.nordador.orqa.core.execution.results.ExceptionMessages;

public class ErrorNode extends UIExplorerNode {

  private final Throwable error;

  public ErrorNode(final UIExplorerNode parent, final Throwable error) {
    super(parent);
    this.error = error;
  }

  public static String getErrorText(final Throwable error) {
    return "#Error: " + ExceptionMessages.getExceptionMessage(error);
  }

  @Override
  public String getName() {
    return getErrorText(error);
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
    if (other instanceof ErrorNode && other.getParent().isSameNode(getParent()) && ((ErrorNode)other).error == error) {
      return true;
    }
    return false;
  }

  @Override
  public void refresh() {
    // nop
  }

}
