/*
 * Holds one reported problem: its level, message, the call stack of file locations where it arose,
 * optional exception details, the report it belongs to and three outcome flags. The constructors
 * chain down to the last one, each filling in defaults, and the object keeps the lists it is given
 * as they are; a random UUID is made unless the caller supplies one.
 */
package org.nordador.orqa.core.problem;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Problem implements Serializable {

	private static final long serialVersionUID = -2805405928095695338L;
	
	private final UUID id;
	private final ProblemLevel level;
	private final String message;
	private final List<FileLocation> callStack;
	private final String reportName;
	private final List<String> exceptionHeirarchy;
	private final String exceptionStackTrace;
	private final boolean knownFailure;
	private final boolean failedAssertion;
	private final boolean tryFailure;
	
    /**
     * Wraps the single location in an immutable one-element call stack and leaves exception
     * hierarchy, stack trace and report name null.
     */
    @Deprecated
	public Problem(ProblemLevel level, String message, FileLocation location) {
		this(level, message, Collections.singletonList(location), null, null, null);
	}
	
	public Problem(ProblemLevel level, String message, List<FileLocation> callStack, List<String> exceptionHeirarchy,
			String exceptionStackTrace, String reportName) {
		// All three outcome flags default to false.
		this(level, message, callStack, exceptionHeirarchy, exceptionStackTrace, reportName, false, false, false);
	}
	
	public Problem(ProblemLevel level, String message, List<FileLocation> callStack, List<String> exceptionHeirarchy,
			String exceptionStackTrace, String reportName, boolean knownFailure, boolean failedAssertion, boolean tryFailure) {
		// Each problem made here gets a fresh random id, so two problems with identical content
		// still carry different ids.
		this(UUID.randomUUID(), level, message, callStack, exceptionHeirarchy, exceptionStackTrace, reportName,
				knownFailure, failedAssertion, tryFailure);
	}
	
	public Problem(UUID id, ProblemLevel level, String message, List<FileLocation> callStack,
			List<String> exceptionHeirarchy, String exceptionStackTrace, String reportName, boolean knownFailure,
			boolean failedAssertion, boolean tryFailure) {
		this.id = id;
		this.level = level;
		this.message = message;
		this.callStack = callStack;
		this.reportName = reportName;
		this.exceptionHeirarchy = exceptionHeirarchy;
		this.exceptionStackTrace = exceptionStackTrace;
		this.knownFailure = knownFailure;
		this.failedAssertion = failedAssertion;
		this.tryFailure = tryFailure;
	}

	public UUID getId() {
		return id;
	}

	public ProblemLevel getProblemLevel() {
		return this.level;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the first entry of the call stack, so callStack must hold at least one element; an
	 * empty list throws IndexOutOfBoundsException and a null one a NullPointerException.
	 */
	public FileLocation getLocation() {
		return this.callStack.get(0);
	}
	
	public List<FileLocation> getCallStack() {
		return callStack;
	}
	
	public List<String> getExceptionHeirarchy() {
		return exceptionHeirarchy;
	}

	public String getExceptionStackTrace() {
		return exceptionStackTrace;
	}

	public String getReportName() {
		return reportName;
	}

	public boolean isKnownFailure() {
		return knownFailure;
	}

	public boolean isFailedAssertion() {
		return failedAssertion;
	}

	public boolean isTryFailure() {
		return tryFailure;
	}
}
