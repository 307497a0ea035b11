/*
 * Rewrites a serialised task so that password arguments in step URIs read "REDACTED". It loads the
 * model from the stream, visits every step, including nested ones, and masks each matching query
 * argument. It returns reserialised bytes only when at least one value changed; otherwise it
 * returns null.
 */
package org.nordador.orqa.task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.refactoring.password.IPasswordRedactor;

public class TaskPasswordRedactor implements IPasswordRedactor {

	@Override
	public InputStream redactPasswordsInStream(InputStream stream, IFileStore projectRoot) throws Exception {

		TaskModel model = new TaskModel();
		model.load(stream);

		boolean modelUpdated = redactSteps(model);
		// Null tells the caller the stream needed no change.
		return modelUpdated ? new ByteArrayInputStream(model.serialise(projectRoot, true)) : null;
	}

	private static boolean redactSteps(TaskStepParent parent) {

		boolean changed = false;

		for (TaskStep child : parent.getChildren()) {

			if (child instanceof TaskStepParent) {
				// The result is not short-circuited, so every nested step is visited even after an
				// earlier change.
				if (redactSteps(child)) changed = true;
			}

			if (redactStepArguments(child)) changed = true;
		}

		return changed;
	}

	private static boolean redactStepArguments(TaskStep step) {

		boolean changed = false;
		URI oldURI = step.getUri();
		String oldQuery = oldURI.getRawQuery();

		// A step with no query has no arguments to redact.
		if (oldQuery != null) {

			Map<String, String> arguments = URIUtils.mapFromQueryString(oldQuery);

			for (Map.Entry<String, String> argument : arguments.entrySet()) {

				if (argument.getValue() != null && PasswordUtils.isPasswordParameter(argument.getKey()) &&
					PASSWORD_VALUE_PATTERN.matches(argument.getValue())) {
					argument.setValue("REDACTED");
					changed = true;
				}
			}

			// The URI is rebuilt only on change, so untouched steps keep their original encoding.
			if (changed) {
				String newQuery = URIUtils.queryStringFromMap(arguments);
				step.setUri(URIUtils.uriWithNewQuery(oldURI, newQuery));
			}
		}

		return changed;
	}
}
