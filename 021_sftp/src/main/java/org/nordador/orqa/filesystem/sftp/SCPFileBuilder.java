/*
 * Builds an SCPFileStore from a map of named arguments. The path is normalized the same way
 * SCPFileSystem.getStore does it, so both routes yield equal paths.
 */
package org.nordador.orqa.filesystem.sftp;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class SCPFileBuilder implements IExecutor
{
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
	{
		String host = (String) arguments.get("host");
		// Unboxing casts: a missing "port" or "useCompression" entry throws NullPointerException,
		// and a value of another type throws ClassCastException.
		int port = (int) arguments.get("port");
		String path = (String) arguments.get("path");
		String username = (String) arguments.get("username");
		String password = (String) arguments.get("password");
		IFileStore privateKeyPath = (IFileStore) arguments.get("privateKeyPath");
		boolean useCompression = (boolean) arguments.get("useCompression");

		SCPEndpoint endPoint = new SCPEndpoint(host, port, username, password, privateKeyPath, useCompression);
		IPath cleanPath = new Path(path);
		cleanPath = cleanPath.removeTrailingSeparator();
		// makeRelative then makeAbsolute leaves exactly one leading separator, e.g. "dir/file/"
		// becomes "/dir/file" and "//x" becomes "/x".
		cleanPath = cleanPath.makeRelative().makeAbsolute();

		return new SCPFileStore(endPoint, cleanPath);
	}
}
