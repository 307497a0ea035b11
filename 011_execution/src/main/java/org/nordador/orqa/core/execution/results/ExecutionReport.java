package org.nordador.orqa.core.execution.results;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * The report of a run: one node for each step that has its own report, with the problems reported to it, its
 * artifacts, arguments, return value summary and times. A new report adds itself to its parent's children.
 */
public class ExecutionReport implements Serializable {

	private static final long serialVersionUID = -3170215094617925013L;

	private String name;
	private ExecutionReport parent;
	private final List<ExecutionReport> children = new ArrayList<>();
	private final List<Problem> problems = new ArrayList<>();
	private transient List<IFileStore> artifacts = new ArrayList<>();
	private String executorId;
	private Map<String, String> arguments;
	private ISummary returnValue;
	private boolean skipped;
	private Date startTime;
	private Date endTime;

	public ExecutionReport(String name, ExecutionReport parent) {
		this.name = name;
		this.parent = parent;
		this.startTime = new Date();
		if (parent != null) {
			synchronized (parent.children) {
				parent.children.add(this);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		artifacts = new ArrayList<>();
	}

	public String getName() {
		return name;
	}

	public ExecutionReport getParent() {
		return parent;
	}

	/**
	 * Gets a copy of the child reports, in the order they started.
	 */
	public List<ExecutionReport> getChildren() {
		synchronized (children) {
			return new ArrayList<>(children);
		}
	}

	/**
	 * Gets if a problem with the same level, message and location is already in this report.
	 */
	public boolean isProblemReported(ProblemLevel level, String message, FileLocation location) {
		synchronized (problems) {
			for (Problem problem : problems) {
				if (problem.getProblemLevel() == level && Objects.equals(problem.getMessage(), message)
						&& Objects.equals(getLocation(problem), location)) {
					return true;
				}
			}
		}
		return false;
	}

	private static FileLocation getLocation(Problem problem) {
		List<FileLocation> callStack = problem.getCallStack();
		return callStack == null || callStack.isEmpty() ? null : callStack.get(0);
	}

	public void reportProblem(Problem problem) {
		synchronized (problems) {
			problems.add(problem);
		}
	}

	/**
	 * Gets a copy of the problems reported to this report (not those of its children).
	 */
	public Collection<Problem> getProblems() {
		synchronized (problems) {
			return new ArrayList<>(problems);
		}
	}

	public void addArtifact(IFileStore artifact) {
		synchronized (artifacts) {
			artifacts.add(artifact);
		}
	}

	public void removeArtifact(IFileStore artifact) {
		synchronized (artifacts) {
			artifacts.remove(artifact);
		}
	}

	public Collection<IFileStore> getArtifacts() {
		synchronized (artifacts) {
			return new ArrayList<>(artifacts);
		}
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public Map<String, String> getArguments() {
		return arguments;
	}

	public void setArguments(Map<String, String> arguments) {
		this.arguments = arguments;
	}

	public ISummary getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(ISummary returnValue) {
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

	/**
	 * Gets the end time, or null while the step runs.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime() {
		this.endTime = new Date();
	}

	/**
	 * Gets the run time in milliseconds, up to now while the step runs.
	 */
	public long getRunTime() {
		Date end = endTime != null ? endTime : new Date();
		return end.getTime() - startTime.getTime();
	}

	/**
	 * Takes over the state of another report of the same step (e.g. one that ran in another process). The place of
	 * this report in its tree is kept.
	 */
	public void updateFromReport(ExecutionReport other) {
		this.name = other.name;
		synchronized (children) {
			children.clear();
			for (ExecutionReport child : other.getChildren()) {
				child.parent = this;
				children.add(child);
			}
		}
		synchronized (problems) {
			problems.clear();
			problems.addAll(other.getProblems());
		}
		synchronized (artifacts) {
			artifacts.clear();
			artifacts.addAll(other.getArtifacts());
		}
		this.executorId = other.executorId;
		this.arguments = other.arguments;
		this.returnValue = other.returnValue;
		this.skipped = other.skipped;
		this.startTime = other.startTime;
		this.endTime = other.endTime;
	}
}
