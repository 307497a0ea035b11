package org.nordador.orqa.core.execution.registry;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.IFileExecutor;
import org.nordador.orqa.core.execution.RunHandler;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;

/**
 * Describes an executor defined within a file contained in a resource of the current project.
 */
public class FileExecutorDescriptor implements IExecutorDescriptor {

	private static final Logger LOG = Logger.getLogger(FileExecutorDescriptor.class);

	/**
	 * Static and keyed by the "class" attribute, so every descriptor with the same executor class
	 * shares one icon.
	 */
	private static final Map<String, ImageDescriptor> iconCache = new HashMap<String, ImageDescriptor>();

	private final IPath filePath;
	private final IFileStore rootStore;
	private final IConfigurationElement configElement;
	private final FileContentCache fileContentCache;

	/**
	 * Creates a new instance of the {{@link FileExecutorDescriptor} class.
	 * 
	 * @param filePath
	 *            The file path.
	 * @param rootStore
	 *            The current file system root.
	 * @param configElement
	 *            The eclipse configuration element from the extension point.
	 */
	public FileExecutorDescriptor(final IPath filePath, final IFileStore rootStore,
			final IConfigurationElement configElement) {
		// Must be relative because createExecutor and the cache resolve the path against
		// rootStore.
		if (filePath.isAbsolute()) {
			throw new IllegalArgumentException("FileExecutorDescriptor expects a relative file path"); //$NON-NLS-1$
		}

		this.filePath = filePath;
		this.rootStore = rootStore;
		this.configElement = configElement;
		// Nothing is read from the file until the description or parameters are first requested.
		this.fileContentCache = new FileContentCache();
	}

	/**
	 * Gets the file path.
	 */
	public IPath getFilePath() {
		return this.filePath;
	}

	@Override
	public String getName() {
		// For example "dir/run.ext" gives "run".
		return this.filePath.removeFileExtension().lastSegment();
	}

	@Override
	public String getExtendedName(final URI uri) {
		return getName();
	}

	@Override
	public String getResourceName() {
		final String pathName = this.filePath.removeFileExtension().toPortableString();
		final String typeName = this.configElement.getAttribute("name"); //$NON-NLS-1$

		// For example "dir/run.ext" with type name "Script" gives "dir/run - Script".
		return String.format("%1$s - %2$s", pathName, typeName); //$NON-NLS-1$
	}

	@Override
	public String getContributorId() {
		return this.configElement.getContributor().getName();
	}

	/**
	 * Gets the description from the file content.
	 */
	public String getContentDescription() {
		return this.fileContentCache.getDescription();
	}

	@Override
	public String getDescription() {
		String result = this.fileContentCache.getDescription();
		// A blank description from the file falls back to the description of the configuration
		// element.
		if (result == null || result.trim().isEmpty()) {
			result = getDescription(this.configElement);
		}

		return result;
	}

	@Override
	public String getDetailedDescription() {
		return getDetailedDescription(this.configElement);
	}

	@Override
	public String getDetailedDescriptionFormat() {
		IConfigurationElement[] children = this.configElement.getChildren("detailedDescription"); //$NON-NLS-1$
		// Only the first detailedDescription child is consulted.
		if (children.length != 0) {
			return children[0].getAttribute("format"); //$NON-NLS-1$
		}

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
		final String id = this.configElement.getAttribute("class"); //$NON-NLS-1$
		final String iconPath = this.configElement.getAttribute("icon"); //$NON-NLS-1$

		// lazy load the icon
		if (iconPath != null && !iconCache.containsKey(id)) {
			final IExtension extension = this.configElement.getDeclaringExtension();
			final String pluginId = extension.getContributor().getName();
			iconCache.put(id, AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath));
		}

		return iconCache.get(id);
	}

	@Override
	public List<IExecutorParameter> getParameters() {
		return this.fileContentCache.getParameters();
	}

	/**
	 * Gets an execution URI for a given file path and parameters.
	 * 
	 * @param filePath
	 *            The file path.
	 * @param arguments
	 *            The arguments.
	 */
	public static URI getURI(final IPath filePath, final Map<String, String> arguments) {
		try {
			String uriString = "file:/"; //$NON-NLS-1$
			// For example "dir/run.ext" gives "file:/dir/run.ext", which getDescriptorForURI turns
			// back into the relative path.
			uriString += URIUtils.encodePath(filePath.toPortableString()); // use toPortableString to allow special chars

			final String queryString = URIUtils.queryStringFromMap(arguments);
			if (queryString != null) {
				uriString += "?" + queryString; //$NON-NLS-1$
			}

			return new URI(uriString);
		} catch (URISyntaxException e) {
			// should never happen
			throw new RuntimeException(e);
		}
	}

	@Override
	public URI getURI(final Map<String, String> arguments) {
		return getURI(this.filePath, arguments);
	}

	@Override
	public boolean hasChildren() {
		final String hasChildren = this.configElement.getAttribute("hasChildren"); //$NON-NLS-1$
		// A missing attribute or any value other than "true", ignoring case, gives false.
		return hasChildren == null ? false : Boolean.valueOf(hasChildren);
	}

	@Override
	public boolean isAdvanced() {
		return false;
	}

	@Override
	public boolean isTest() {
		return false;
	}

	@Override
	public boolean hasResult() {
		return true;
	}

	@Override
	public boolean canCheckResults() {
		final String canCheckResults = this.configElement.getAttribute("canCheckResults"); //$NON-NLS-1$
		return canCheckResults == null ? false : Boolean.valueOf(canCheckResults);
	}

	/**
	 * Gets the eclipse help context which describes this executor.
	 */
	@Override
	public IContext getHelpContext() {
		IContext result = TypeAdapter.adapt(this, IContext.class);
		if (result != null) {
			return result;
		}

		String contextId = getHelpContextId();
		if (contextId != null) {
			return HelpSystem.getContext(contextId);
		}

		return null;
	}

	@Override
	public String getHelpContextId() {
		return this.configElement.getAttribute("helpContextId"); //$NON-NLS-1$
	}

	@Override
	public Object getExecutorCacheKey() {
		// The key is the path alone, so descriptors for the same path under different roots share
		// a key.
		return this.filePath;
	}

	@Override
	public String getExecutorId() {
		// For example "fileexecutor.dir/run.ext".
		return String.format("fileexecutor.%s", this.filePath); //$NON-NLS-1$
	}

	/**
	 * Creates the executor represented by this descriptor.
	 */
	@Override
	public IExecutor createExecutor() throws Exception {
		final IFileExecutor executor = (IFileExecutor) this.configElement.createExecutableExtension("class"); //$NON-NLS-1$
		// Each call returns a new executor bound to this file and root.
		executor.init(this.rootStore.getFileStore(this.filePath), this.rootStore);

		return executor;
	}

	@Override
	public ProblemHandler createProblemHandler() {
		try {
			ProblemHandler problemHandler = null;

			if (this.configElement.getAttribute("problemHandler") != null) { //$NON-NLS-1$
				problemHandler = (ProblemHandler) this.configElement.createExecutableExtension("problemHandler"); //$NON-NLS-1$
			} else {
				problemHandler = new ProblemHandler();
			}

			problemHandler.setFilePath(this.filePath);
			return problemHandler;
		} catch (CoreException e) {
			// When a declared handler class cannot be created, the failure is logged and null is
			// returned, so the caller falls back to the default handler.
			LOG.error(e.getLocalizedMessage(), e);
			return null;
		}
	}

	/**
	 * Internal class for getting some cached values of the file content. Find runs parameters and a run description.
	 * Updates when file modification date changes.
	 */
	private class FileContentCache {

		private long cachedTimeStamp;
		private String cachedDescription;
		private List<IExecutorParameter> cachedParameters;

		/**
		 * Gets the description from the file head section.
		 */
		public synchronized String getDescription() {
			refresh();
			return this.cachedDescription;
		}

		/**
		 * Gets the parameters from the file head section.
		 */
		public synchronized List<IExecutorParameter> getParameters() {
			refresh();
			return this.cachedParameters;
		}

		/** Refreshes the cache items. */
		private synchronized void refresh() {
			// last modified
			long currentTimeStamp = FileExecutorDescriptor.this.rootStore == null ? 0 : FileExecutorDescriptor.this.rootStore
					.getFileStore(filePath).fetchInfo().getLastModified();

			// The null check forces the first load even though the initial timestamp is also 0.
			if (currentTimeStamp != this.cachedTimeStamp || this.cachedParameters == null) {
				// cache it
				this.cachedTimeStamp = currentTimeStamp;
				try {
					// The file is read by creating a full executor, so every change to the file
					// costs one executor creation.
					final IFileExecutor fileExecutor = (IFileExecutor) createExecutor();
					this.cachedDescription = fileExecutor.getDescription();
					this.cachedParameters = fileExecutor.getParameters();
				} catch (Exception e) {
					// Failures are cached as well: until the timestamp changes, the description
					// stays null and the parameter list stays empty.
					this.cachedDescription = null;
					this.cachedParameters = Collections.emptyList();
				}
			}
		}
	}

	@Override
	public String getUsageHelp() {
		final StringBuilder sb = new StringBuilder();
		sb.append("\n# ").append(getFilePath().toString()).append(" #\n\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// description
		if (getDescription() != null) {
			sb.append(getDescription()).append("\n\n"); //$NON-NLS-1$
		}

		// parameters
		StringBuilder paramCmd = new StringBuilder();
		List<IExecutorParameter> runParameters = RunHandler.getRunParameters(this);
		if (runParameters.size() > 0) {
			paramCmd.append(" "); //$NON-NLS-1$
			sb.append("# Parameters #\n"); //$NON-NLS-1$

			for (IExecutorParameter param : runParameters) {
				// The name is padded to 20 characters so that the descriptions line up.
				sb.append(String.format("\n%-20s", param.getName())); //$NON-NLS-1$
				if (param.getDescription() != null) {
					sb.append(": \t").append(param.getDescription()); //$NON-NLS-1$
				}

				if (param.getDefault() != null && !param.getDefault().trim().isEmpty()) {
					sb.append(" (default=").append(param.getDefault()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}

				// For example, parameters a and b give "  a=<value> b=<value>", with two leading
				// spaces because one space was already appended above.
				paramCmd.append(" ").append(param.getName()).append("=<value>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			sb.append("\n\n"); //$NON-NLS-1$
		}

		// command line example
		sb.append("# Example Usage #\n\n");//$NON-NLS-1$
		sb.append("orqac ").append(getFilePath().toString()).append(paramCmd.toString()); //$NON-NLS-1$

		return sb.toString();
	}
}
