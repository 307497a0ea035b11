package org.nordador.orqa.core.execution.registry;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;

/**
 * Describes an executor: an operation (opType) or an executable file type (fileType).
 */
public interface IExecutorDescriptor {

	/**
	 * A reference to a description snippet (extension element descriptionSnippet) inside a description text, e.g.
	 * <code>{{expressions}}</code>.
	 */
	Pattern SNIPPET_REFERENCE = Pattern.compile("\\{\\{\\s*([^{}]+?)\\s*\\}\\}");

	String getName();

	/**
	 * Gets the name extended with the arguments of the given execution URI.
	 */
	String getExtendedName(URI uri);

	String getResourceName();

	String getContributorId();

	String getDescription();

	String getDetailedDescription();

	/**
	 * Gets the format of the detailed description, e.g. text, asciidoc or html.
	 */
	String getDetailedDescriptionFormat();

	/**
	 * Gets related documentation topics, keyed by label.
	 */
	Map<String, URI> getRelatedTopics();

	String getCategory();

	/**
	 * Gets help text for running the executor from the command line, or null.
	 */
	String getUsageHelp();

	IExecutorSummaryGenerator getSummaryGenerator();

	List<String> getTags();

	/**
	 * Gets the ids of the operations a step of this kind must follow (empty when it may follow any step).
	 */
	List<String> getMustFollowIds();

	ImageDescriptor getIcon();

	List<IExecutorParameter> getParameters();

	/**
	 * Gets the execution URI for the given arguments.
	 */
	URI getURI(Map<String, String> arguments);

	boolean hasChildren();

	boolean isTest();

	boolean isAdvanced();

	boolean hasResult();

	boolean canCheckResults();

	IContext getHelpContext();

	String getHelpContextId();

	/**
	 * Gets the key under which an execution shell keeps the executor instance.
	 */
	Object getExecutorCacheKey();

	String getExecutorId();

	IExecutor createExecutor() throws Exception;

	/**
	 * Creates the problem handler for steps of this kind, or null for the default one.
	 */
	ProblemHandler createProblemHandler();

	/**
	 * Reads the text of the element's first non-blank "description" child, with short snippets expanded.
	 */
	default String getDescription(IConfigurationElement element) {
		return expandSnippets(getChildValue(element, "description"), true);
	}

	/**
	 * Reads the text of the element's first non-blank "detailedDescription" child, with full snippets expanded.
	 */
	default String getDetailedDescription(IConfigurationElement element) {
		return expandSnippets(getChildValue(element, "detailedDescription"), false);
	}

	private static String getChildValue(IConfigurationElement element, String childName) {
		for (IConfigurationElement child : element.getChildren(childName)) {
			String value = child.getValue();
			if (value != null && !value.trim().isEmpty()) {
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * Replaces each snippet reference by the snippet text; references to unknown snippets are kept as written.
	 */
	private static String expandSnippets(String text, boolean shortValue) {
		if (text == null) {
			return null;
		}
		Map<String, String> snippets = ExecutionRegistry.getDefaultInstance().getDescriptionSnippets(shortValue);
		Matcher matcher = SNIPPET_REFERENCE.matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String snippet = snippets.get(matcher.group(1).toLowerCase());
			matcher.appendReplacement(result, Matcher.quoteReplacement(snippet != null ? snippet : matcher.group()));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
