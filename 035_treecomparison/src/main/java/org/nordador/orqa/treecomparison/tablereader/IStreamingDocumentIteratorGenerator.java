/*
 * Factory for document event iterators; getIterator may throw any checked exception.
 */
package org.nordador.orqa.treecomparison.tablereader;

public interface IStreamingDocumentIteratorGenerator {
	
	IStreamingDocumentIterator getIterator() throws Exception;
}
