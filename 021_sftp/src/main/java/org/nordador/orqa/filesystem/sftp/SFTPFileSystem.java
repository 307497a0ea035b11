/*
 * Maps "sftp" URIs, matched case-insensitively, to SFTPFileStore instances with a fresh
 * SFTPEndpoint built from the URI and a path normalized to one leading separator and no trailing
 * one. Other schemes throw IllegalArgumentException.
 */
package org.nordador.orqa.filesystem.sftp;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SFTPFileSystem extends SSHFileSystem
{
	@Override
	public IFileStore getStore(URI uri)
	{
		if (!uri.getScheme().equalsIgnoreCase("sftp"))
		{
			throw new IllegalArgumentException();
		}

		SFTPEndpoint endpoint = new SFTPEndpoint(uri);
		IPath path = new Path(uri.getPath());
		path = path.removeTrailingSeparator();
		path = path.makeRelative().makeAbsolute();
		return new SFTPFileStore(endpoint, path);
	}
}
