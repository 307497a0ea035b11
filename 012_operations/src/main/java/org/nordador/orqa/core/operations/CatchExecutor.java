package org.nordador.orqa.core.operations;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.ErrorMessage;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;

public class CatchExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		List<String> expectedExceptions = StringUtils.textToList((String) arguments.get("exceptions"));
		List<RegexUtils.Regex> expectedMessagePatterns = StringUtils.compileWildcardRegexes(StringUtils.textToList((String) arguments.get("messages")));
		String errorName = (String) arguments.get("errorName");

		// Empty exception and message lists make this a generic catch that takes any failure of
		// the try.
		boolean expectsSpecificError = !expectedExceptions.isEmpty() || !expectedMessagePatterns.isEmpty();
		// Try failures are looked up on the parent context, so the catch must share its parent
		// with the try it handles.
		TryExecutor.TryFailure tryResult = TryExecutor.getTryFailure(context.getParent());
		Problem firstMatchingProblem = null;
		boolean problemMatches = false;
		if(tryResult != null) {
			// Only the first matching problem is kept, so the error variable names that one.
			for(Problem problem : tryResult.getProblems()) {
				if(ProblemListener.isProblemExpected(problem, expectedExceptions, expectedMessagePatterns)) {
					problemMatches = true;
					firstMatchingProblem = problem;
					break;
				}
			}
		}

		//Skip execution if there was no failed try or if our expectation didn't match (failure by another problem)
		if(tryResult == null || (expectsSpecificError && !problemMatches)) {
			context.setSkipped(true);
		}

		//If we caught an expected error, (or generic error) then we consume the error by
		//notifying the matching try that their failure was caught by this catch statement
		//A catch definitively consumes its error only if it matched a specific error OR was a generic catch
		if(!expectsSpecificError || problemMatches) {
			// A generic catch clears the failure even when it is itself skipped because no try
			// failed.
			TryExecutor.clearTryFailed(context.getParent());
		}

		//A generic catch should register the first problem, but a catch should register the matching problem
		if(!expectsSpecificError && tryResult != null && tryResult.getProblems() != null && !tryResult.getProblems().isEmpty()) {
			firstMatchingProblem = tryResult.getProblems().get(0);
		}

		VariableScope scope = context.getScope();

		// The error variable is set only when a non-blank name is given and a problem was found.
		if(errorName != null && !errorName.trim().isEmpty() && firstMatchingProblem != null) {
			scope.setVariable(errorName, new ErrorMessage(firstMatchingProblem));
		}

		// Sub-steps are called even after setSkipped; the skipped flag travels with the context.
		context.executeSubSteps();
		return null;
	}

}
