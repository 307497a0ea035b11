/*
 * Executor step that wraps the "content" argument string in a new in-memory data file store and
 * returns it.
 */
package org.nordador.orqa.filesystem.data;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class DataFileBuilder  implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String content = (String)arguments.get("content");
		return new DataFileStore(content);
	}



}
