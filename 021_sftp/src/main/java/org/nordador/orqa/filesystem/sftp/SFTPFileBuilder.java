/*
 * Builds an SFTPFileStore from a map of named arguments, the same ones the SCP builder takes plus
 * useReadAhead, which is passed into the connection settings. The path is normalized the same way
 * SFTPFileSystem.getStore does it.
 */
package org.nordador.orqa.filesystem.sftp;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class SFTPFileBuilder implements IExecutor
{
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
	{
		String host = (String) arguments.get("host");
		int port = (int) arguments.get("port");
		String path = (String) arguments.get("path");
		String username = (String) arguments.get("username");
		String password = (String) arguments.get("password");
		IFileStore privateKeyPath = (IFileStore) arguments.get("privateKeyPath");
		boolean useCompression = (boolean) arguments.get("useCompression");
		// Unboxing casts: a missing flag throws NullPointerException.
		boolean useReadAhead = (boolean) arguments.get("useReadAhead");

		// Each call makes a new endpoint, so stores built by separate calls never share per-thread
		// connections.
		SFTPEndpoint endPoint = new SFTPEndpoint(host, port, username, password, privateKeyPath, useCompression, useReadAhead);
		IPath cleanPath = new Path(path);
		cleanPath = cleanPath.removeTrailingSeparator();
		cleanPath = cleanPath.makeRelative().makeAbsolute();

		return new SFTPFileStore(endPoint, cleanPath);
	}
}
