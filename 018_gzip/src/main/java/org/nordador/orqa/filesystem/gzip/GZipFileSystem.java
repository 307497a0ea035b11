/*
 * Declares a writable, deletable, case-sensitive file system. getStore refuses every URI, so
 * stores exist only by wrapping an existing IFileStore, as GZipFileBuilder does.
 */
package org.nordador.orqa.filesystem.gzip;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;

public class GZipFileSystem extends FileSystem
{
	public IFileStore getStore(URI uri)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canDelete()
	{
		return true;
	}

	@Override
	public boolean canWrite()
	{
		return true;
	}

	@Override
	public boolean isCaseSensitive()
	{
		return true;
	}
}
