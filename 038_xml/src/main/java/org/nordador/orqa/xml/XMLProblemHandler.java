package org.nordador.orqa.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.xml.sax.SAXParseException;

public class XMLProblemHandler extends ProblemHandler {
	private static final long serialVersionUID = -2245963995815361860L;

	/**
	 * Walks the cause chain for the first XML exception that carries a location and reports the
	 * problem at that line and column. Otherwise it falls back to the default report.
	 */
	@Override
	public void reportProblem(ProblemLevel level, Throwable exception, ExecutionContext context, boolean logException) {
		for (Throwable ex = exception; ex != null; ex = ex.getCause()) {
			if (ex instanceof SAXParseException se) {
				reportProblem(level, se, se.getLineNumber(), se.getColumnNumber(), context, logException);
				return;
			}
			
			if (ex instanceof TransformerException) {
				SourceLocator locator = ((TransformerException) ex).getLocator();
				
				if (locator != null) {
					reportProblem(level, ex, locator.getLineNumber(), locator.getColumnNumber(), context, logException);
					return;
				} else {
					// Without a locator, a message like "line 12: text" still yields line 12. The
					// column is then reported as 0.
					Matcher lineMatcher = Pattern.compile("line ([0-9]+): (.*)").matcher(ex.getMessage());
					
					if (lineMatcher.matches()) {
						reportProblem(level, lineMatcher.group(2), Integer.parseInt(lineMatcher.group(1)), 0, context);
						return;
					}
				}
			}
		}

		super.reportProblem(level, exception, context, logException);
	}

}
