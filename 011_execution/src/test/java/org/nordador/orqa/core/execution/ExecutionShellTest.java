package org.nordador.orqa.core.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.nordador.orqa.core.execution.registry.ExecutorParameter;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.registry.UnsupportedExecutorDescriptor;
import org.nordador.orqa.core.execution.results.ExecutionListener;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;

/**
 * Runs steps through the shell the way a task runs its steps: argument evaluation, assignment of the result,
 * problem reporting and known failures.
 */
class ExecutionShellTest {

	private final ExecutionShell shell = new ExecutionShell();

	/**
	 * The context of a running task: a child of the run's top context, so arguments may hold expressions. Its steps
	 * share its report.
	 */
	private final ExecutionContext task = new ExecutionContext(shell, new ExecutionListener())
			.createChildContext("task", null, true, handler(0));

	private static final List<IExecutorParameter> PARAMETERS = Collections.singletonList(new ExecutorParameter("count") {
		@Override
		public Class<?> getMainType() {
			return Integer.class;
		}
	});

	private static final IExecutorDescriptor DOUBLE = new UnsupportedExecutorDescriptor("Double", "test.double", "") {
		@Override
		public List<IExecutorParameter> getParameters() {
			return PARAMETERS;
		}

		@Override
		public boolean hasResult() {
			return true;
		}
	};

	private static final IExecutor DOUBLER = (context, arguments) -> {
		int count = (Integer) arguments.get("count");
		if (count < 0) {
			throw new IllegalArgumentException("negative count");
		}
		return count * 2;
	};

	/**
	 * The problem handler of a step at the given line of the task file.
	 */
	private static ProblemHandler handler(int line) {
		ProblemHandler handler = new ProblemHandler();
		handler.setLocation(new FileLocation(Path.fromPortableString("test.task"), line, 0));
		return handler;
	}

	{
		task.executionStarted();
	}

	@AfterEach
	void closeShell() {
		shell.close();
	}

	private ExecutionContext runStep(String count, String assignTo, boolean knownFailure) {
		Map<String, String> arguments = new HashMap<>();
		arguments.put("count", count);
		return shell.execute(DOUBLER, DOUBLE, task, handler(3), null, PARAMETERS, arguments, new ArrayList<>(), assignTo,
				null, false, true, false, false, false, knownFailure);
	}

	@Test
	void evaluatesArgumentsAndAssignsTheResult() {
		task.getScope().setVariable("x", 20);
		ExecutionContext step = runStep("=x + 1", "result", false);

		assertFalse(step.hasFailed());
		assertEquals(42, task.getScope().getVariable("result"));
		assertEquals(42, shell.getLastReturnValue());
		task.executionFinished();
		assertEquals(ExecutionStatus.PASSED, ExecutionStatus.statusForReport(task.getReport()));
	}

	@Test
	void failingStepReportsItsErrorAndFailsTheTask() {
		ExecutionContext step = runStep("-1", "result", false);

		assertTrue(step.hasFailed());
		assertTrue(task.hasFailed());
		assertFalse(task.getScope().getVariables().containsKey("result"));
		Problem problem = single(step.getReport());
		assertEquals("Negative count", problem.getMessage());
		assertFalse(problem.isKnownFailure());
		task.executionFinished();
		assertEquals(ExecutionStatus.FAILED, ExecutionStatus.statusForReport(task.getReport()));
	}

	@Test
	void knownFailureIsReportedButDoesNotFailTheTask() {
		ExecutionContext step = runStep("-1", null, true);

		assertFalse(step.hasFailed());
		assertFalse(task.hasFailed());
		assertTrue(single(step.getReport()).isKnownFailure());
		task.executionFinished();
		assertEquals(ExecutionStatus.PASSED_WITH_ERRORS, ExecutionStatus.statusForReport(task.getReport()));
	}

	@Test
	void missingRequiredArgumentFailsBeforeTheExecutorRuns() {
		ExecutionContext step = runStep(null, null, false);

		assertTrue(step.hasFailed());
		assertEquals("'count' parameter wasn't specified", single(step.getReport()).getMessage());
	}

	@Test
	void stepNameWithAReferenceInALoopKeepsTheLoopIndex() {
		task.getScope().setVariable("item", "b");
		task.setLoopIndex(2);
		Map<String, String> arguments = new HashMap<>();
		arguments.put("count", "1");
		ExecutionContext step = shell.execute(DOUBLER, DOUBLE, task, handler(3), "Step ${item}", PARAMETERS, arguments,
				new ArrayList<>(), null, null, false, true, false, false, false, false);

		assertEquals("2. Step b", step.getName());
	}

	private static Problem single(ExecutionReport report) {
		assertEquals(1, report.getProblems().size(), "problems " + report.getProblems());
		return report.getProblems().iterator().next();
	}
}
