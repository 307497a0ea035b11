package org.nordador.orqa.core.execution.registry;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;

/**
 * Stands for a step whose operation, file type or scheme has no registered executor. Running it fails with the
 * given message.
 */
public class UnsupportedExecutorDescriptor implements IExecutorDescriptor {

	private final String name;
	private final String id;
	private final String message;

	/**
	 * @param name what is unsupported, e.g. "Unsupported Operation"
	 * @param id the operation id, file extension or scheme (may be null)
	 * @param message why it cannot run
	 */
	public UnsupportedExecutorDescriptor(String name, String id, String message) {
		this.name = name;
		this.id = id;
		this.message = message;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getExtendedName(URI uri) {
		return id == null ? name : String.format("%s - %s", name, id);
	}

	@Override
	public String getResourceName() {
		return getExtendedName(null);
	}

	@Override
	public String getContributorId() {
		return null;
	}

	@Override
	public String getDescription() {
		return message;
	}

	@Override
	public String getDetailedDescription() {
		return null;
	}

	@Override
	public String getDetailedDescriptionFormat() {
		return null;
	}

	@Override
	public Map<String, URI> getRelatedTopics() {
		return Collections.emptyMap();
	}

	@Override
	public String getCategory() {
		return null;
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
		return Collections.emptyList();
	}

	@Override
	public List<String> getMustFollowIds() {
		return Collections.emptyList();
	}

	@Override
	public ImageDescriptor getIcon() {
		return null;
	}

	@Override
	public List<IExecutorParameter> getParameters() {
		return Collections.emptyList();
	}

	@Override
	public URI getURI(Map<String, String> arguments) {
		return id == null ? null : OperationExecutorDescriptor.getURI(id, arguments);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public boolean isTest() {
		return false;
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
		return null;
	}

	@Override
	public String getHelpContextId() {
		return null;
	}

	@Override
	public Object getExecutorCacheKey() {
		return "unsupported:" + name + ":" + id;
	}

	@Override
	public String getExecutorId() {
		return id;
	}

	@Override
	public IExecutor createExecutor() throws Exception {
		throw new Exception(id == null ? message : String.format("%s '%s': %s", name, id, message));
	}

	@Override
	public ProblemHandler createProblemHandler() {
		return null;
	}
}
