package org.nordador.orqa.filesystem.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * OrqaFile system implementation for the entire web server.
 *
 */
public class HTTPFileSystem extends FileSystem {
	@Override
	public IFileStore getStore(URI uri) {
		// Plain URIs carry no headers, cookies or timeouts, so the defaults apply.
		return HTTPFileSystem.getStore(uri, null, null, null, null);
	}

	/**
	 * Creates a file store for a specific file on an HTTP server.
	 * @param uri HTTP or HTTPS URI of the file
	 * @param headers custom headers to send with requests to the server or null if none
	 * @param cookies additional cookies to send to the server or null if none
	 * @param connectionTimeout connection timeout in milliseconds or null to take the default
	 * @param socketTimeout socket timeout in milliseconds or null to take the default
	 * @return file store for the file specified by scheme, host, port, path and query
	 */
	public static IFileStore getStore(URI uri, Map<?,?> headers,
			List<?> cookies, Integer connectionTimeout, Integer socketTimeout) {
		// Only http and https are accepted, in any letter case; any other scheme throws
		// IllegalArgumentException. A URI without a scheme fails here with a NullPointerException.
		final String scheme = uri.getScheme();
		if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
			throw new IllegalArgumentException();

		HTTPEndpoint endpoint = new HTTPEndpoint(uri, headers, cookies, connectionTimeout,
				socketTimeout);

		IPath path = new Path(uri.getPath());
		path = path.removeTrailingSeparator();
		// Makes the path start with exactly one separator, e.g. "a/b/" becomes "/a/b".
		path = path.makeRelative().makeAbsolute();

		// The query is kept in its raw, still-encoded form. Stores made here write with PUT.
		return new HTTPFileStore(endpoint, path, uri.getRawQuery(), HTTPMethod.PUT);
	}

	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public boolean isCaseSensitive() {
		return true; // assume true
	}
}
