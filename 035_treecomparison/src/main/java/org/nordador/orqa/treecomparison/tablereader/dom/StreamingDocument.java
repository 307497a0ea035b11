package org.nordador.orqa.treecomparison.tablereader.dom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.nordador.orqa.xpath.XPathDocument;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Node;

/**
 * The document node of a pseudo-DOM built from streamed events. It starts empty; elements are
 * appended with addChild as they are read.
 */
public class StreamingDocument extends XPathDocument implements Iterable<StreamingElement> {

    protected List<XPathNode> initChildren() {
        return new ArrayList<XPathNode>();
    }

    /**
     * Walks all elements currently in the tree depth-first, in document order.
     */
    public Iterator<StreamingElement> iterator() {
        final Deque<StreamingElement> pending = new ArrayDeque<StreamingElement>();
        pushChildElements(pending, this);
        return new Iterator<StreamingElement>() {
            public boolean hasNext() {
                return !pending.isEmpty();
            }

            public StreamingElement next() {
                if (pending.isEmpty()) {
                    throw new NoSuchElementException();
                }
                StreamingElement element = pending.pop();
                pushChildElements(pending, element);
                return element;
            }
        };
    }

    /**
     * Pushes the element children in reverse, so the first child is popped first.
     */
    private static void pushChildElements(Deque<StreamingElement> pending, XPathParentNode parent) {
        for (int i = parent.getLength() - 1; i >= 0; i--) {
            Node child = parent.item(i);
            if (child instanceof StreamingElement) {
                pending.push((StreamingElement) child);
            }
        }
    }
}
