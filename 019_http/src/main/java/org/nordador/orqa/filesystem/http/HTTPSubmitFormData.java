/*
 * Executor step that takes an HTTPFileStore from the "endpoint" argument, submits the "formData"
 * map through it, and returns that store's result map.
 */
package org.nordador.orqa.filesystem.http;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class HTTPSubmitFormData implements IExecutor {
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		@SuppressWarnings("unchecked")
		Map<?, ?> formData = (Map<?, ?>)arguments.get("formData");

		HTTPFileStore httpFileStore = (HTTPFileStore)arguments.get("endpoint");
		httpFileStore.submitForm(formData);

		return httpFileStore.getResultMap();
	}
}
