package org.nordador.orqa.core.execution.results;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * Provides an easy method for reporting problems relatd to a particular point in a file
 */
public class ProblemHandler implements Serializable {
	/**
	 * Keep this fixed so that streams written before a change to the class can still be read.
	 */
	private static final long serialVersionUID = 1775621194299081395L;

	private IPath filePath;
	private FileLocation location;

	public void setFilePath(final IPath filePath) {
		this.filePath = filePath;
	}

	public IPath getFilePath() {
		return filePath;
	}

	public void setLocation(final FileLocation location) {
		this.location = location;
	}

	public FileLocation getLocation() {
		return location;
	}

	/**
	 * Reports a problem using the {@link ExecutionContext#reportProblem} callback
	 *
	 * @param problemLevel ERROR, WARNING, or INFO
	 * @param message Problem message to report, can be used to override the message determined from the exception
	 * @param exception Exception to report, this source of the message.
	 * @param context Current context to report the problem to
	 * @param logException Passed on to the context as its log-exception flag
	 */
	public void reportProblem(final ProblemLevel problemLevel, final String message, final Throwable exception, final ExecutionContext context, final boolean logException) {
		// The first boolean flag is true only in reportAssertionFailed. The second is false in
		// every call in this class.
		context.reportProblem(problemLevel, message, exception, location, false, false, logException);
	}

	/**
	 * Reports a problem using the {@link ExecutionContext#reportProblem} callback at the handler's location
	 *
	 * @param problemLevel ERROR, WARNING, or INFO
	 * @param exception Exception to report, this source of the message.
	 * @param context Current context to report the problem to
	 * @param logException Passed on to the context as its log-exception flag
	 */
	public void reportProblem(final ProblemLevel problemLevel, final Throwable exception, final ExecutionContext context, final boolean logException) {
		// Passes a null message so that nothing overrides the message from the exception.
		context.reportProblem(problemLevel, null, exception, location, false, false, logException);
	}

	/**
	 * Reports a problem using the {@link ExecutionContext#reportProblem} callback
	 *
	 * @param problemLevel ERROR, WARNING, or INFO
	 * @param message Problem message to report
	 * @param context Current context to report the problem to
	 */
	public void reportProblem(final ProblemLevel problemLevel, final String message, final ExecutionContext context) {
		// No exception is passed, so the log-exception flag is always false.
		context.reportProblem(problemLevel, message, null, location, false, false, false);
	}

	/**
	 * Reports an assertion failure using the {@link ExecutionContext#reportProblem} callback at the handler's location
	 *
	 * @param exception Description of the assertion failure
	 * @param context Current context to report the problem to
	 * @param logException Passed on to the context as its log-exception flag
	 */
	public void reportAssertionFailed(final Throwable exception, final ExecutionContext context, final boolean logException) {
		context.reportProblem(ProblemLevel.ERROR, null, exception, location, true, false, logException);
	}

	/**
	 * Reports a problem using the {@link ExecutionContext#reportProblem} callback
	 *
	 * @param problemLevel ERROR, WARNING, or INFO
	 * @param exception Exception to report, this source of the message.
	 * @param lineNumberOverride Line number to report the problem at
	 * @param columnNumberOverride Column number to report the problem at
	 * @param context Current context to report the problem to
	 * @param logException Passed on to the context as its log-exception flag
	 */
	public void reportProblem(final ProblemLevel problemLevel, final Throwable exception, final int lineNumberOverride, final int columnNumberOverride, final ExecutionContext context, final boolean logException) {
		// Builds a fresh location from filePath and ignores the stored location. filePath may be
		// null if it was never set.
		context.reportProblem(problemLevel, null, exception, new FileLocation(filePath, lineNumberOverride, columnNumberOverride), false, false, logException);
	}

	/**
	 * Reports a problem using the {@link ExecutionContext#reportProblem} callback
	 *
	 * @param problemLevel ERROR, WARNING, or INFO
	 * @param message Problem message to report
	 * @param lineNumberOverride Line number to report the problem at
	 * @param columnNumberOverride Column number to report the problem at
	 * @param context Current context to report the problem to
	 */
	public void reportProblem(final ProblemLevel problemLevel, final String message, final int lineNumberOverride, final int columnNumberOverride, final ExecutionContext context) {
		context.reportProblem(problemLevel, message, null, new FileLocation(filePath, lineNumberOverride, columnNumberOverride), false, false, false);
	}

	/**
	 * The path is written as a portable string and rebuilt in readObject. The write order here,
	 * path then location, must match the read order there.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.writeObject(filePath!=null?filePath.toPortableString():null);
		out.writeObject(location);
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		final String pathStr = (String)in.readObject();
		// A null path was written as null, and the field is left null.
		if(pathStr!=null) {
			filePath = Path.fromPortableString(pathStr);
		}
		location = (FileLocation)in.readObject();
	}
}
