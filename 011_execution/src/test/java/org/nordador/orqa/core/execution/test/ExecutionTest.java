package org.nordador.orqa.core.execution.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.VariableScope;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionResult;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * Base of JUnit tests that run executors outside the platform. Each test gets a fresh shell and a top context whose
 * problems land in its report. After the test, the report must hold exactly the errors announced with
 * {@link #expectExceptionReport(String)}, and no other error.
 */
public abstract class ExecutionTest {

	protected ExecutionShell shell;

	protected ExecutionContext executionContext;

	private final List<String> expectedErrors = new ArrayList<>();

	@BeforeEach
	public void createExecutionContext() {
		shell = new ExecutionShell();
		ProblemHandler problemHandler = new ProblemHandler();
		problemHandler.setLocation(new FileLocation(Path.fromPortableString(getClass().getSimpleName())));
		executionContext = new ExecutionContext(shell, null, null, getClass().getSimpleName(), null,
				new ExecutionReport(getClass().getSimpleName(), null), true, true, true,
				new ExecutionResult(getClass().getSimpleName(), null), problemHandler, false,
				ExecutionContext.DEFAULT_MODE, new VariableScope(shell), null, null);
	}

	@AfterEach
	public void checkReportedErrors() {
		try {
			List<String> errors = new ArrayList<>();
			for (Problem problem : executionContext.getReport().getProblems()) {
				if (problem.getProblemLevel() == ProblemLevel.ERROR) {
					errors.add(problem.getMessage());
				}
			}
			Assertions.assertEquals(expectedErrors, errors, "errors reported");
		} finally {
			shell.close();
		}
	}

	/**
	 * Announces that the test reports an error with this message.
	 */
	protected void expectExceptionReport(String message) {
		expectedErrors.add(message);
	}

	protected void setLastReturnValue(Object value) {
		executionContext.setLastReturnValue(value);
	}

	protected static List<Object> list(Object... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	/**
	 * Builds a map from alternating keys and values.
	 */
	protected static Map<Object, Object> map(Object... keysAndValues) {
		Map<Object, Object> result = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			result.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return result;
	}

	/**
	 * Copies an iterable (e.g. a recordset) or array into a list, reading it to the end. Gives null when reading it
	 * reported an error, as a failed step gives no result.
	 */
	protected List<Object> asList(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Object[]) {
			return list((Object[]) value);
		}
		int errorsBefore = countErrors();
		List<Object> result = new ArrayList<>();
		for (Object item : (Iterable<?>) value) {
			result.add(item);
		}
		return countErrors() > errorsBefore ? null : result;
	}

	private int countErrors() {
		int count = 0;
		for (Problem problem : executionContext.getReport().getProblems()) {
			if (problem.getProblemLevel() == ProblemLevel.ERROR) {
				count++;
			}
		}
		return count;
	}
}
