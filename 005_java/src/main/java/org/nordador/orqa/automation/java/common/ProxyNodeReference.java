package org.nordador.orqa.automation.java.common;

import java.io.Serializable;

/**
 * Handle to a node of the target's document. The target keeps the node under the id until the
 * reference is freed. The element index (among the parent's element children) and the node name
 * let Orqa find the same node in its copy of the document.
 */
public class ProxyNodeReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String nodeName;
	private final int elementIndex;

	public ProxyNodeReference(long id, String nodeName, int elementIndex) {
		this.id = id;
		this.nodeName = nodeName;
		this.elementIndex = elementIndex;
	}

	public long getId() {
		return id;
	}

	public String getNodeName() {
		return nodeName;
	}

	/** -1 for the document. */
	public int getElementIndex() {
		return elementIndex;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProxyNodeReference && ((ProxyNodeReference) obj).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return nodeName + "#" + id;
	}
}
