package org.nordador.orqa.reconciliation.execution;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;

/**
 * The descriptor of one comparison run as a test case of its own inside a reconciliation: a test
 * named after the comparison, without parameters or children; everything else is the
 * reconciliation's.
 */
public class ComparisonDescriptor implements IExecutorDescriptor {

	private final String title;
	private final IExecutorDescriptor parent;

	public ComparisonDescriptor(String title, IExecutorDescriptor parent) {
		this.title = title;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getExtendedName(URI uri) {
		return title;
	}

	@Override
	public String getResourceName() {
		return parent.getResourceName();
	}

	@Override
	public String getContributorId() {
		return parent.getContributorId();
	}

	@Override
	public String getDescription() {
		return parent.getDescription();
	}

	@Override
	public String getDetailedDescription() {
		return parent.getDetailedDescription();
	}

	@Override
	public String getDetailedDescriptionFormat() {
		return parent.getDetailedDescriptionFormat();
	}

	@Override
	public Map<String, URI> getRelatedTopics() {
		return parent.getRelatedTopics();
	}

	@Override
	public String getCategory() {
		return parent.getCategory();
	}

	@Override
	public String getUsageHelp() {
		return null;
	}

	@Override
	public IExecutorSummaryGenerator getSummaryGenerator() {
		return null;
	}

	@Override
	public List<String> getTags() {
		return parent.getTags();
	}

	@Override
	public List<String> getMustFollowIds() {
		return Collections.emptyList();
	}

	@Override
	public ImageDescriptor getIcon() {
		return parent.getIcon();
	}

	@Override
	public List<IExecutorParameter> getParameters() {
		return Collections.emptyList();
	}

	@Override
	public URI getURI(Map<String, String> arguments) {
		return parent.getURI(arguments);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public boolean isTest() {
		return true;
	}

	@Override
	public boolean isAdvanced() {
		return false;
	}

	@Override
	public boolean hasResult() {
		return false;
	}

	@Override
	public boolean canCheckResults() {
		return false;
	}

	@Override
	public IContext getHelpContext() {
		return parent.getHelpContext();
	}

	@Override
	public String getHelpContextId() {
		return parent.getHelpContextId();
	}

	@Override
	public Object getExecutorCacheKey() {
		return this;
	}

	@Override
	public String getExecutorId() {
		return parent.getExecutorId();
	}

	/**
	 * The comparison is run by the executor given to the shell, never by one of this descriptor.
	 */
	@Override
	public IExecutor createExecutor() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProblemHandler createProblemHandler() {
		return null;
	}
}
