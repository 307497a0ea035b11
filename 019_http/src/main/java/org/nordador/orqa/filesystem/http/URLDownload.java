/*
 * Executor step that resolves a source string into a file store: an HTTP store from
 * HTTPFileSystem.getStore for http(s) URLs, or any other store through type coercion. It picks the
 * local target file from the target argument and a path derived from the source string. It then
 * hands source and target to Downloader with the overwrite and retry settings.
 */
package org.nordador.orqa.filesystem.http;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;

/**
 * Downloads a file or directory from a URL or IFileStore to a local file or directory.
 *
 */
public class URLDownload implements IExecutor {
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String sourceString = ((String)arguments.get("sourcePath")).trim();
		if (!sourceString.matches("^([a-zA-Z0-9]+:|[\\~\\/\\.\\\\]).*"))
			sourceString = "http://" + sourceString;
		IFileStore source;
		if (sourceString.matches("(?i)https?://.*")) {
			// download from a URL.
			Float connectionTimeoutSeconds = (Float)arguments.get("connectionTimeout");
			Integer connectionTimeout = connectionTimeoutSeconds == null ? null : (int)(connectionTimeoutSeconds*1000);
			Float socketTimeoutSeconds = (Float)arguments.get("socketTimeout");
			Integer socketTimeout = socketTimeoutSeconds == null ? null : (int)(socketTimeoutSeconds*1000);

			@SuppressWarnings("unchecked")
			Map<?, ?> headers = (Map<?, ?>)arguments.get("headers");
			@SuppressWarnings("unchecked")
			List<?> cookies = (List<?>)arguments.get("cookies");

			source = HTTPFileSystem.getStore(new URI(sourceString), headers, cookies, connectionTimeout,
				socketTimeout);
		} else
			source = TypeCoercion.coerce(sourceString, IFileStore.class);

		IFileStore targetFileOrDirectory = (IFileStore) arguments.get("targetPath");
		// Unboxed directly, so "overwrite" must be supplied or this line throws.
		boolean overwrite = (Boolean)arguments.get("overwrite");
		Integer maxAttempts = (Integer)arguments.get("maxAttempts");
		Float retryDelaySeconds = (Float)arguments.get("retryDelay");
		Integer retryDelay = retryDelaySeconds == null ? null : (int)(retryDelaySeconds*1000);

		IFileStore target = HTTPDownload.getDownloadTargetFile(targetFileOrDirectory,
				serverPathFromSourcePath(sourceString));

		new Downloader(source, target, overwrite, maxAttempts, retryDelay).download();

		return null;
	}

	private static String serverPathFromSourcePath(String sourcePath) {
		sourcePath = sourcePath.replaceAll("\\\\", "/");
		if (sourcePath.matches("^[a-zA-Z0-9]+:.*")) { // it's a URL-like file path
			sourcePath = sourcePath.substring(sourcePath.indexOf(":")+1);
      while (sourcePath.startsWith("/"))
        sourcePath = sourcePath.substring(1);
			if (sourcePath.contains("/"))
				return sourcePath.substring(sourcePath.indexOf('/')+1);
			else
				return "";
		} else
			return sourcePath;
	}
}
