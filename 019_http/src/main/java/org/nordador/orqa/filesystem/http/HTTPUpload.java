/*
 * Executor step that uploads a file store to an HTTP server. It reads the connection settings from
 * the argument map, converts the timeouts from seconds to milliseconds, and builds a target
 * HTTPFileStore through HTTPFileBuilder. It then copies the source onto that target and returns
 * null, so callers get no response data.
 */
package org.nordador.orqa.filesystem.http;

import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Uploads a file or directory to an HTTP server
 *
 */
public class HTTPUpload implements IExecutor {
	/**
	 * @see IExecutor#execute(ExecutionContext, Map)
	 * Params:
	 * host, port, path, query, username, password, authType, https (true or false),
	 * headers, cookies, method (PUT, POST, PATCH), sourcePath (IFileStore), connectionTimeout, socketTimeout (seconds as float)
	 */
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String host = (String)arguments.get("host");
		Integer port = (Integer)arguments.get("port");
		String path = (String)arguments.get("path");
		Object query = arguments.get("query");
		String username = (String)arguments.get("username");
		String password = (String)arguments.get("password");
		AuthType authType = (AuthType)arguments.get("authType");
		// Unboxed directly, so the "https" argument must be present; a missing value throws a
		// NullPointerException here.
		boolean https = (Boolean)arguments.get("https");
		@SuppressWarnings("unchecked")
		Map<?, ?> headers = (Map<?, ?>)arguments.get("headers");
		@SuppressWarnings("unchecked")
		List<?> cookies = (List<?>)arguments.get("cookies");
		HTTPMethod method = (HTTPMethod) arguments.get("method");
		IFileStore source = (IFileStore)arguments.get("sourcePath");
		Float connectionTimeoutSeconds = (Float)arguments.get("connectionTimeout");
		// Seconds become whole milliseconds by truncation, e.g. 2.5 gives 2500 and 0.0004 gives 0;
		// null is kept so the default timeout applies.
		Integer connectionTimeout = connectionTimeoutSeconds == null ? null : (int)(connectionTimeoutSeconds*1000);
		Float socketTimeoutSeconds = (Float)arguments.get("socketTimeout");
		Integer socketTimeout = socketTimeoutSeconds == null ? null : (int)(socketTimeoutSeconds*1000);

		HTTPFileStore target = HTTPFileBuilder.buildFileStore(host, port, path, query, username, password,
				https, headers, cookies, method, connectionTimeout, socketTimeout, authType, false);

		// EFS.OVERWRITE lets the copy replace existing content at the target, and no progress
		// monitor is passed.
		source.copy(target, EFS.OVERWRITE, null);
		return null;
	}
}
