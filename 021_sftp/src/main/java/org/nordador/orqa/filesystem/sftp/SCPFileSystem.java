/*
 * Resolves "scp" URIs, matched case-insensitively, to SCPFileStore instances, taking host, port
 * and credentials from the URI and normalizing the path as the builder does. Any other scheme is
 * rejected with IllegalArgumentException.
 */
package org.nordador.orqa.filesystem.sftp;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SCPFileSystem extends FileSystem
{
	@Override
	public IFileStore getStore(URI uri)
	{
		// A URI without a scheme gives null here, which throws NullPointerException rather than
		// IllegalArgumentException.
		if (!uri.getScheme().equalsIgnoreCase("scp"))
		{
			throw new IllegalArgumentException();
		}

		SCPEndpoint endpoint = new SCPEndpoint(uri);
		IPath path = new Path(uri.getPath());
		path = path.removeTrailingSeparator();
		path = path.makeRelative().makeAbsolute();
		return new SCPFileStore(endpoint, path);
	}
}
