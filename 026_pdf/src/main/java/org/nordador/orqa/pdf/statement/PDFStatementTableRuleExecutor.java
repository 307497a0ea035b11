/*
 * Executor for a sub-step that declares a table rule. It reads the rule settings from the step
 * arguments by key and registers them with the rule factory of the enclosing read step. It only
 * works while that step's factory is running its sub-steps; anywhere else the registration throws.
 * A missing argument arrives as null and leaves that setting unset, while an argument of the wrong
 * type fails its cast.
 */
package org.nordador.orqa.pdf.statement;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class PDFStatementTableRuleExecutor implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String id = (String)arguments.get("id");
		final Integer priority = (Integer)arguments.get("priority");
		final String filenamePattern = (String)arguments.get("filenamePattern");
		final String containsTextPattern = (String)arguments.get("containsTextPattern");
		final String valueName = (String)arguments.get("valueName");
		final String preTextPattern = (String)arguments.get("preTextPattern");
		// The step argument "stopPattern" supplies the rule's post-text pattern.
		final String postTextPattern = (String)arguments.get("stopPattern");
		final Integer headerLines = (Integer)arguments.get("headerLines");
		final Integer firstPage = (Integer)arguments.get("firstPage");
		final Integer lastPage = (Integer)arguments.get("lastPage");
		final Double leftMargin = (Double)arguments.get("leftMargin");
		final Double rightMargin = (Double)arguments.get("rightMargin");
		final Double topMargin = (Double)arguments.get("topMargin");
		final Double bottomMargin = (Double)arguments.get("bottomMargin");
		final String startPattern = (String)arguments.get("startPattern");
		final String filterPattern = (String)arguments.get("filterPattern");
		final Boolean headerPerPage = (Boolean)arguments.get("headerPerPage");
		final ColumnDetectionMethod columnDetectionMethod = (ColumnDetectionMethod)arguments.get("columnDetectionMethod");
		final RowDetectionMethod rowDetectionMethod = (RowDetectionMethod)arguments.get("rowDetectionMethod");
		final HeaderAlignment headerAlignment = (HeaderAlignment)arguments.get("headerAlignment");
		// The margins are read in left, right, top, bottom order but passed in the top, bottom,
		// left, right order that registerTableValueRule expects.
		PDFStatementRuleFactory.registerTableValueRule(id, priority, filenamePattern, containsTextPattern, valueName, preTextPattern, postTextPattern, headerLines, headerPerPage, firstPage, lastPage, startPattern, filterPattern, topMargin, bottomMargin, leftMargin, rightMargin, columnDetectionMethod, rowDetectionMethod, headerAlignment);
		// Nothing is returned here, since the table is extracted later, when the read step applies
		// the rule.
		return null;
	}

}
