/*
 * Runs an HTTP download as an executor step. Connection, target and retry settings are read from
 * the argument map, and values given in seconds (both timeouts and the retry delay) are converted
 * to milliseconds. The target is resolved to a file, creating its parent if needed, then a
 * Downloader runs on the caller's behalf and execute() returns null once it finishes.
 */
package org.nordador.orqa.filesystem.http;

import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.FileUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class HTTPDownload implements IExecutor {
	private static final String UNNAMED_FILE_PREFIX = "Unnamed_Download";

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String host = (String)arguments.get("host");
		Integer port = (Integer)arguments.get("port");
		String serverPath = (String)arguments.get("path");
		Object query = arguments.get("query");
		String username = (String)arguments.get("username");
		String password = (String)arguments.get("password");
		AuthType authType = (AuthType)arguments.get("authType");
		// Unboxed directly, so "https" and "overwrite" must be present; a missing value fails with
		// a NullPointerException.
		boolean https = (Boolean)arguments.get("https");
		Map<?,?> headers = (Map<?,?>)arguments.get("headers");
		List<?> cookies = (List<?>)arguments.get("cookies");
		IFileStore targetFileOrDirectory = (IFileStore)arguments.get("targetPath");
		boolean overwrite = (Boolean)arguments.get("overwrite");
		Float connectionTimeoutSeconds = (Float)arguments.get("connectionTimeout");
		// The cast truncates: 1.5 becomes 1500 and 0.0004 becomes 0; null stays null so the
		// defaults further down apply.
		Integer connectionTimeout = connectionTimeoutSeconds != null ? (int)(connectionTimeoutSeconds * 1000) : null;
		Float socketTimeoutSeconds = (Float)arguments.get("socketTimeout");
		Integer socketTimeout = socketTimeoutSeconds != null ? (int)(socketTimeoutSeconds * 1000) : null;
		Integer maxAttempts = (Integer)arguments.get("maxAttempts");
		Float retryDelaySeconds = (Float)arguments.get("retryDelay");
		Integer retryDelay = retryDelaySeconds != null ? (int)(retryDelaySeconds * 1000) : null;

		IFileStore target = getDownloadTargetFile(targetFileOrDirectory, serverPath);
    	HTTPFileStore source = HTTPFileBuilder.buildFileStore(host, port, serverPath, query, username, password, https, headers, cookies, null, connectionTimeout, socketTimeout, authType, false);
		// download() blocks until the transfer ends and rethrows any failure.
		new Downloader(source, target, overwrite, maxAttempts, retryDelay).download();		
		return null;
	}

	/**
	 * An existing directory gets a file named from the server path; anything else is used as the
	 * file itself. The parent is then created if missing, and mkdir with EFS.NONE also creates
	 * missing ancestors.
	 */
	public static IFileStore getDownloadTargetFile(IFileStore targetFileOrDirectory, String serverPath) throws CoreException {
		IFileStore target;
		IFileInfo targetFileOrDirectoryInfo = targetFileOrDirectory.fetchInfo();
		if (targetFileOrDirectoryInfo.exists() && targetFileOrDirectoryInfo.isDirectory()) {
			// The target is a directory. Create a filename from the server path.
			target = fileFromServerPath(serverPath, targetFileOrDirectory);
		} else {
			target = targetFileOrDirectory;
		}
		
		IFileStore targetParent = target.getParent();
		if (targetParent != null) {
			if (!targetParent.fetchInfo().exists()) {
				targetParent.mkdir(EFS.NONE, null);				
			}
		}
		return target;
	}

	private static IFileStore fileFromServerPath(String serverPath, IFileStore parentDirectory) {
		// The regex matches one backslash, so "a\b\report.pdf" becomes "a/b/report.pdf" and splits
		// into segments.
		serverPath = serverPath.replaceAll("\\\\", "/");
		Path path = new Path(serverPath);
		// Walks from the last segment backwards and uses the first name that is not blank after
		// sanitising; "/reports/q1.csv" gives "q1.csv".
		for(int i=path.segmentCount() - 1; i >= 0; i--) {
			String fileName = path.segment(i);
			fileName = FileUtils.windowsSafeFileName(fileName);
			if (!fileName.trim().isEmpty()) {
				return parentDirectory.getChild(fileName);
			}			
		}
		// Reached when no segment gives a usable name, such as path "/". The loop then tries
		// Unnamed_Download, Unnamed_Download_1, Unnamed_Download_2 and so on until it finds a name
		// that does not exist yet.
		int unnamedFileIndex = 0;
		IFileStore file;
		do {
			String fileName = UNNAMED_FILE_PREFIX;
			if (unnamedFileIndex > 0) {
				fileName = fileName + "_" + unnamedFileIndex;
			}
			file = parentDirectory.getChild(fileName);
			unnamedFileIndex++;
		} while (file.fetchInfo().exists());
		return file;
	}
}
