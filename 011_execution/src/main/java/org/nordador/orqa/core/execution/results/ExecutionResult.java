package org.nordador.orqa.core.execution.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.problem.Problem;

/**
 * The result of one step: every step context has one, nested under the result of its parent, whether or not it
 * has its own report. It keeps all problems reported to the step (including those held back from the report), the
 * problems logged for it, its arguments, return value and times.
 */
public class ExecutionResult implements Serializable {

	private static final long serialVersionUID = 8420651931520987391L;

	private String name;
	private ExecutionResult parent;
	private final List<ExecutionResult> children = new ArrayList<>();
	private UUID contextId;
	private final List<Problem> problems = new ArrayList<>();
	private final List<Problem> loggedProblems = new ArrayList<>();
	private boolean childProblemsSuppressed;
	private Map<String, String> arguments;
	private String returnName;
	private String returnValue;
	private boolean skipped;
	private Date startTime;
	private Date endTime;

	public ExecutionResult(String name, ExecutionResult parent) {
		this.name = name;
		this.parent = parent;
		this.startTime = new Date();
		if (parent != null) {
			synchronized (parent.children) {
				parent.children.add(this);
			}
		}
	}

	public String getName() {
		return name;
	}

	public ExecutionResult getParent() {
		return parent;
	}

	public List<ExecutionResult> getChildren() {
		synchronized (children) {
			return new ArrayList<>(children);
		}
	}

	/**
	 * Gets the id of the context the result belongs to.
	 */
	public UUID getContextId() {
		return contextId;
	}

	public void setContextId(UUID contextId) {
		this.contextId = contextId;
	}

	public void reportProblem(Problem problem) {
		synchronized (problems) {
			problems.add(problem);
		}
	}

	/**
	 * Gets all problems reported to the step.
	 */
	public List<Problem> getProblems() {
		synchronized (problems) {
			return new ArrayList<>(problems);
		}
	}

	/**
	 * Records a problem that a problem listener of the suppressor context held back and then logged.
	 */
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
		synchronized (loggedProblems) {
			loggedProblems.add(problem);
		}
	}

	/**
	 * Sets if the problems of the child steps are held back from the report while a problem listener handles them.
	 */
	public void suppressChildProblems(boolean suppress) {
		this.childProblemsSuppressed = suppress;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, String> arguments) {
		this.arguments = arguments;
	}

	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime() {
		this.endTime = new Date();
	}

	/**
	 * Clears the end time of a step that runs again.
	 */
	public void resetEndTime() {
		this.endTime = null;
	}

	/**
	 * Takes over the state of another result of the same step. The place of this result in its tree is kept.
	 */
	public void updateFromResult(ExecutionResult other) {
		this.name = other.name;
		synchronized (children) {
			children.clear();
			for (ExecutionResult child : other.getChildren()) {
				child.parent = this;
				children.add(child);
			}
		}
		this.contextId = other.contextId;
		synchronized (problems) {
			problems.clear();
			problems.addAll(other.getProblems());
		}
		synchronized (loggedProblems) {
			loggedProblems.clear();
			synchronized (other.loggedProblems) {
				loggedProblems.addAll(other.loggedProblems);
			}
		}
		this.childProblemsSuppressed = other.childProblemsSuppressed;
		this.arguments = other.arguments;
		this.returnName = other.returnName;
		this.returnValue = other.returnValue;
		this.skipped = other.skipped;
		this.startTime = other.startTime;
		this.endTime = other.endTime;
	}
}
