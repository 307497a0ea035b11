/*
 * Closeable iterator of document events, so callers can use it in try-with-resources.
 */
package org.nordador.orqa.treecomparison.tablereader;

import java.util.Iterator;

public interface IStreamingDocumentIterator extends Iterator<StreamingDocumentEvent>, AutoCloseable {
	
}
