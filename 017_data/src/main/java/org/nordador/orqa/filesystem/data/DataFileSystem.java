package org.nordador.orqa.filesystem.data;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;

/**
 * The "data" scheme: a data: URI names a store holding the URI's content.
 */
public class DataFileSystem extends FileSystem {
	@Override
	public IFileStore getStore(URI uri) {
		return new DataFileStore(DataURI.toBytes(uri));
	}

	@Override
	public boolean canWrite() {
		return true;
	}
}
