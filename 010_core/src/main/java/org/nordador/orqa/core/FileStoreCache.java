package org.nordador.orqa.core;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

/**
 * A local file for a file store: the file itself when the store is local, otherwise a cached
 * local copy that {@link #release()} deletes.
 */
public class FileStoreCache extends File {

	private static final long serialVersionUID = 1L;

	private final boolean temporaryCopy;

	private FileStoreCache(File file, boolean temporaryCopy) {
		super(file.getAbsolutePath());
		this.temporaryCopy = temporaryCopy;
	}

	public static FileStoreCache fromFileStore(IFileStore fileStore) throws CoreException {
		File localFile = fileStore.toLocalFile(EFS.NONE, null);
		if (localFile != null) {
			return new FileStoreCache(localFile, false);
		}
		return new FileStoreCache(fileStore.toLocalFile(EFS.CACHE, null), true);
	}

	/**
	 * Deletes the local copy if one was made.
	 */
	public void release() {
		if (temporaryCopy) {
			delete();
		}
	}
}
