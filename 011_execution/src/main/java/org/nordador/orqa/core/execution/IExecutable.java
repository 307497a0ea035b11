package org.nordador.orqa.core.execution;

import java.net.URI;
import java.util.UUID;

import org.nordador.orqa.core.problem.FileLocation;

/**
 * A step bound to its executor and arguments, ready to run in a context, with its sub steps.
 */
public interface IExecutable {

	/**
	 * Adds a sub step (run by the step's executor through {@link ExecutionContext#executeSubSteps()}) and returns it.
	 */
	IExecutable addSubStep(String name, URI uri, FileLocation location, String assignTo, UUID stepId, boolean newReport,
			boolean test, boolean resultCheck, boolean noLog, boolean ignoreProblems, boolean knownFailure);

	/**
	 * Runs the step as a child of the given context and returns the step's own context.
	 */
	ExecutionContext execute(ExecutionContext context);
}
