package org.nordador.orqa.core.execution;

import java.net.URI;
import java.util.UUID;

import org.nordador.orqa.core.problem.FileLocation;

/**
 * Creates executables from execution URIs ("op://id?args" or "file:/path?args").
 */
public interface IExecutableFactory {

	IExecutable createExecutable(String name, URI uri, FileLocation location, String assignTo, UUID stepId,
			boolean newReport, boolean test, boolean resultCheck, boolean noLog, boolean ignoreProblems,
			boolean knownFailure);
}
