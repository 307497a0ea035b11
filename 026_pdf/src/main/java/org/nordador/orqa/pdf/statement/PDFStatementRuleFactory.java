/*
 * Collects the statement rules declared by the sub-steps of a read-statement step. The constructor
 * publishes the new factory in a thread-local, then runs the sub-steps. The executors of those
 * sub-steps call the static register methods, which find the factory through that thread-local and
 * add the new rule to it. After construction, getStatementRulesInOrderOfPriority returns the rules
 * sorted by ascending priority. Rules with no priority come last, and rules with equal priority
 * keep their registration order.
 */
package org.nordador.orqa.pdf.statement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class PDFStatementRuleFactory {

	/**
	 * Binds registrations to the factory whose constructor is running on the same thread, so rule
	 * sub-steps need no reference to it.
	 */
	private static final ThreadLocal<PDFStatementRuleFactory> currentPDFStatementRuleFactory = new ThreadLocal<>();

	private final List<PDFStatementRule> pdfStatementRuleSet = new ArrayList<>();
	private final Set<String> ruleIds = new LinkedHashSet<>();

	public PDFStatementRuleFactory(final ExecutionContext context) {
		// With no sub-steps, no rules are registered and the rule list stays empty.
		if (context.getSubSteps() != null) {
			currentPDFStatementRuleFactory.set(this);
			try {
				context.executeSubSteps();
			} finally {
				// The factory is unbound in finally even when a sub-step throws, so a later
				// registration outside a read step fails instead of reaching a stale factory.
				currentPDFStatementRuleFactory.remove();
			}
		}
	}

	public static void registerTextValueRule(
		final String ruleId,
		final Integer rulePriority,
		final String fileName,
		final String textContains,
		final String name,
		final ValueType type,
		final String textPattern,
		final String preTextPattern,
		final PreTextPosition preTextPosition,
		final String postTextPattern,
		final PostTextPosition postTextPosition,
		final ValueLocation location
	) throws Exception {
		final PDFStatementRule rule = new PDFStatementValueRule(ruleId, rulePriority, fileName, textContains, name, type, textPattern, preTextPattern, preTextPosition, postTextPattern, postTextPosition, location);
		registerPDFStatementRule(rule);
	}

	public static void registerTableValueRule(
		final String ruleId,
		final Integer rulePriority,
		final String fileName,
		final String textContains,
		final String valueName,
		final String preTextPattern,
		final String postTextPattern,
		final Integer headerLines,
		final Boolean headerPerPage,
		final Integer firstPage,
		final Integer lastPage,
		final String startPattern,
		final String filterPattern,
		final Double topMargin,
		final Double bottomMargin,
		final Double leftMargin,
		final Double rightMargin,
		final ColumnDetectionMethod columnDetectionMethod,
		final RowDetectionMethod rowDetectionMethod,
		final HeaderAlignment headerAlignment
	) throws Exception {
		final PDFStatementRule rule = new PDFStatementTableRule(ruleId, rulePriority, fileName, textContains, valueName, preTextPattern, postTextPattern, headerLines, headerPerPage, firstPage, lastPage, startPattern, filterPattern, topMargin, bottomMargin, leftMargin, rightMargin, columnDetectionMethod, rowDetectionMethod, headerAlignment);
		registerPDFStatementRule(rule);
	}

	private static void registerPDFStatementRule(final PDFStatementRule rule) throws Exception {
		final PDFStatementRuleFactory ruleFactory = currentPDFStatementRuleFactory.get();
		// This is reached when a rule sub-step runs anywhere other than during a factory
		// constructor on this thread.
		if (ruleFactory == null) {
			throw new RuntimeException("This operation is only allowed beneath a 'Read PDF Statement' step");
		}
		ruleFactory.addRule(rule);
	}

	private void addRule(final PDFStatementRule rule) throws Exception {
		final String ruleId = rule.getId();
		// Only non-empty IDs must be unique; any number of rules may have a null or empty ID.
		if ((ruleId != null) && !ruleId.isEmpty() && ruleIds.contains(ruleId)) {
			throw new RuntimeException(String.format("Duplicate statement rule ID: %s", ruleId));
		}
		ruleIds.add(ruleId);
		pdfStatementRuleSet.add(rule);
		// The index is the list size after the add, so the first rule gets #1.
		rule.setIndex(pdfStatementRuleSet.size());
	}

	/**
	 * For example, rules A(5), B(null), C(5), D(1) come out as D, A, C, B. The TreeMap sorts the
	 * priority buckets in ascending order, and each bucket's list keeps the order in which the
	 * rules were registered. A null priority shares the Integer.MAX_VALUE bucket.
	 */
	public List<PDFStatementRule> getStatementRulesInOrderOfPriority() {
		final List<PDFStatementRule> result = new ArrayList<>(pdfStatementRuleSet.size());
		final Map<Integer, List<PDFStatementRule>> priorityMap = new TreeMap<>();
		for (final PDFStatementRule statementRule : pdfStatementRuleSet) {
			final Integer priority = statementRule.getPriority() == null ? Integer.MAX_VALUE : statementRule.getPriority();
			if (!priorityMap.containsKey(priority)) {
				priorityMap.put(priority, new ArrayList<>());
			}
			priorityMap.get(priority).add(statementRule);
		}
		for (final List<PDFStatementRule> prioritySet : priorityMap.values()) {
			result.addAll(prioritySet);
		}
		return result;
	}

}
