/*
 * Wraps the IFileStore supplied under the "filePath" argument in a GZipFileStore and returns it as
 * the execution result.
 */
package org.nordador.orqa.filesystem.gzip;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class GZipFileBuilder implements IExecutor
{
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
	{
		// The cast fails if the value is not an IFileStore; a missing key gives a wrapper around
		// null.
		IFileStore rootStore = (IFileStore) arguments.get("filePath");
		return new GZipFileStore(rootStore);
	}
}
