package org.nordador.orqa.core.execution.registry;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.nordador.orqa.core.Logger;

/**
 * Central registry for orqa Executors.
 */
public class ExecutionRegistry implements IExtensionChangeHandler {

	private static final Logger LOG = Logger.getLogger(ExecutionRegistry.class);

	/**
	 * Created eagerly when the class is loaded, so the extension point is read and the change
	 * handler registered on first use of the class.
	 */
	private static final ExecutionRegistry DEFAULT_INSTANCE = new ExecutionRegistry();

	/**
	 * Linked maps keep insertion order, so getRegisteredOperations lists operation types in the
	 * order they were added.
	 */
	private final Map<String, IExecutorDescriptor> opTypes = new LinkedHashMap<String, IExecutorDescriptor>();
	private final Map<String, IExecutorDescriptor> opTypeAliases = new LinkedHashMap<>();
	private final Map<String, IExecutorDescriptor> descriptorsByHelpContextId = new LinkedHashMap<>();
	/**
	 * Keys are the lower-cased "extension" attributes of fileType elements.
	 */
	private final Map<String, IConfigurationElement> fileTypes = new HashMap<String, IConfigurationElement>();
	private final Map<String, String> shortDescriptionSnippets;
	private final Map<String, String> descriptionSnippets = new HashMap<String, String>();

	/**
	 * Gets the default instance of the execution registry.
	 */
	public static ExecutionRegistry getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance of the {{@link ExecutionRegistry}} class.
	 * 
	 */
	public ExecutionRegistry() {
		this.shortDescriptionSnippets = new HashMap<String, String>();

		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without an extension registry the instance stays empty, so every lookup yields an
		// unsupported descriptor, or null for help context ids.
		if (registry != null) {
			final IExtensionPoint extensionPoint = registry.getExtensionPoint("org.nordador.orqa.core.execution.types"); //$NON-NLS-1$

			// listen for extension changes
			final IExtensionTracker tracker = new ExtensionTracker(registry);
			// Additions and removals on this extension point after construction arrive through
			// addExtension and removeExtension.
			tracker.registerHandler(this, ExtensionTracker.createExtensionPointFilter(extensionPoint));

			// Extensions already present at construction are loaded here.
			for (IExtension extension : extensionPoint.getExtensions()) {
				addExtension(tracker, extension);
			}
		}
	}

	/**
	 * Gets all operations registered at this executor registry.
	 */
	public Collection<IExecutorDescriptor> getRegisteredOperations() {
		return Collections.unmodifiableCollection(opTypes.values());
	}

	/**
	 * Gets the descriptor for the specified execution URI.
	 * 
	 * @param uri
	 *            The execution URI.
	 * @param rootFile
	 *            The file store root pointing to the current root (required for scripts).
	 * @return The corresponding execution descriptor.
	 */
	public IExecutorDescriptor getDescriptorForURI(URI uri, IFileStore rootFile) {
		final String scheme = uri.getScheme();

		if (scheme != null) {
			if (scheme.equals("file")) { //$NON-NLS-1$
				// Made relative because FileExecutorDescriptor rejects absolute paths; for example
				// "file:/dir/run.ext" gives "dir/run.ext".
				final IPath relativePath = Path.fromOSString(uri.getPath()).makeRelative();
				return getDescriptorForFile(relativePath, rootFile);
			}

			if (scheme.equals("op")) { //$NON-NLS-1$
				final String id = uri.getAuthority();
				return getDescriptorForOperation(id);
			}
		}

		// Also reached when the URI has no scheme, in which case null is passed as the scheme.
		return new UnsupportedExecutorDescriptor("Unsupported Scheme", scheme,
				"This execution scheme is not supported."); //$NON-NLS-1$
	}

	/**
	 * Gets the known description snippets.
	 * 
	 * @param shortValue
	 *            True to use short versions. Otherwise false.
	 */
	public Map<String, String> getDescriptionSnippets(boolean shortValue) {
		// The view wraps the live map, so it reflects snippets added later.
		return Collections.unmodifiableMap(shortValue ? this.shortDescriptionSnippets : this.descriptionSnippets);
	}

	/**
	 * Gets the descriptor for an executable file.
	 * 
	 * @param filePath
	 *            The relative file path (relative to project).
	 * @param rootFile
	 *            The file store root pointing to the current root.
	 */
	public IExecutorDescriptor getDescriptorForFile(final IPath filePath, final IFileStore rootFile) {
		final String extension = filePath.getFileExtension();
		// A path without an extension gives null, which never matches a stored key.
		final IConfigurationElement configElement = this.fileTypes.get(extension == null ? null : extension.toLowerCase());
		if (configElement == null) {
			return new UnsupportedExecutorDescriptor("Unsupported File Type", //$NON-NLS-1$
					extension, "There is no registered executor for this file."); //$NON-NLS-1$
		}

		// A new descriptor is built on each call, so its file content cache starts empty every
		// time.
		return new FileExecutorDescriptor(filePath, rootFile, configElement);
	}

	/**
	 * Gets the execution descriptor for an operation (opType) with the specified id.
	 * 
	 * @param id
	 *            The id of the operation type.
	 * @return The descriptor. If no descriptor is known for the specified id, it will return an
	 *         UnsupportedExecutorDescriptor.
	 */
	public IExecutorDescriptor getDescriptorForOperation(final String id) {
		// A primary id takes precedence over an alias with the same name.
		IExecutorDescriptor descriptor = this.opTypes.get(id);
		if (descriptor == null) {
			descriptor = this.opTypeAliases.get(id);
		}
		if (descriptor == null) {
			descriptor = new UnsupportedExecutorDescriptor("Unsupported Operation", //$NON-NLS-1$
					id, "There is no registered executor for this operation."); //$NON-NLS-1$
		}

		return descriptor;
	}

	/**
	 * Gets the execution descriptor for an executor with the specified eclipse help context id.
	 * 
	 * @param helpContextId
	 *            The id of the eclipse help context id.
	 * @return The descriptor. If no descriptor is known for the specified id, it will return null.
	 */
	public IExecutorDescriptor getDescriptorByHelpContextId(final String helpContextId) {
		// Unlike the other lookups, this returns null rather than an unsupported descriptor.
		return this.descriptorsByHelpContextId.get(helpContextId);
	}

	/**
	 * Gets the adapter factory for a resource with the specified file extension.
	 * 
	 * @param fileExtension
	 *            The file extension to search.
	 * @return If a file type is registered for the file extension and the file type declares an adapterExtension, it is
	 *         returned. Otherwise returns null.
	 */
	public IAdapterFactory getFileTypeAdapter(final String fileExtension) {
		final IConfigurationElement configElement = this.fileTypes.get(fileExtension == null ? null : fileExtension.toLowerCase());

		if (configElement != null && configElement.getAttribute("adapter") != null) { //$NON-NLS-1$
			try {
				// A new factory is created on each call; creation failures are logged and reported
				// as null.
				return (IAdapterFactory) configElement.createExecutableExtension("adapter"); //$NON-NLS-1$
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
				return null;
			}
		}

		return null;
	}

	// eclipse-event
	@Override
	public void addExtension(final IExtensionTracker tracker, final IExtension extension) {
		for (final IConfigurationElement configElement : extension.getConfigurationElements()) {
			final String typeName = configElement.getName();
			if (typeName.equals("opType")) { //$NON-NLS-1$
				final String id = configElement.getAttribute("id"); //$NON-NLS-1$

				// register operation type
				final OperationExecutorDescriptor descriptor = new OperationExecutorDescriptor(id, configElement);
				// A later opType with the same id replaces the earlier one; aliases and help
				// context ids also point to the last descriptor that declared them.
				this.opTypes.put(id, descriptor);

				for (String idAlias : descriptor.getExecutorIdAliases()) {
					this.opTypeAliases.put(idAlias, descriptor);
				}

				String helpContextId = descriptor.getHelpContextId();
				// Empty help context ids are skipped, so "" never maps to a descriptor.
				if (helpContextId != null && !helpContextId.isEmpty()) {
					this.descriptorsByHelpContextId.put(descriptor.getHelpContextId(), descriptor);
				}
			} else if (typeName.equals("fileType")) { //$NON-NLS-1$
				final String fileExtension = configElement.getAttribute("extension").toLowerCase(); //$NON-NLS-1$

				// register file types
				this.fileTypes.put(fileExtension, configElement);
			} else if (typeName.equals("descriptionSnippet")) { //$NON-NLS-1$
				// Lower-cased, so snippet ids that differ only in case share one entry.
				final String id = configElement.getAttribute("id").toLowerCase(); //$NON-NLS-1$
				try {
					// get default value
					String genericValue = configElement.getValue();
					// Whitespace-only text counts as absent, so only child values are used.
					if (genericValue != null && genericValue.trim().isEmpty()) {
						genericValue = null;
					}

					// handle <short> and <full> children
					String shortValue = getChildElementValue(configElement, "short", genericValue); //$NON-NLS-1$
					String fullValue = getChildElementValue(configElement, "full", genericValue); //$NON-NLS-1$

					// write new values
					if (shortValue != null) {
						// When no value is found, any snippet already stored for this id is kept.
						this.shortDescriptionSnippets.put(id, shortValue);
					}

					if (fullValue != null) {
						this.descriptionSnippets.put(id, fullValue);
					}
				} catch (Exception e) {
					// A failure here only skips this snippet; the remaining elements are still
					// processed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Gets the text value of a child configuration element.
	 * 
	 * @param element
	 *            The parent configuration element.
	 * @param childName
	 *            The child name.
	 * @param defaultValue
	 *            A default value if no text can be found.
	 */
	private static String getChildElementValue(IConfigurationElement element, String childName, String defaultValue) {
		// The first child with non-blank text wins and is trimmed; for example children "  " and "
		// Run it " give "Run it". The default is returned as given.
		for (IConfigurationElement child : element.getChildren(childName)) {
			String value = child.getValue();
			if (value != null && !value.trim().isEmpty()) {
				return value.trim();
			}
		}

		return defaultValue;
	}

	// eclipse-event
	@Override
	public void removeExtension(final IExtension extension, final Object[] objects) {
		for (final IConfigurationElement configElement : extension.getConfigurationElements()) {
			final String typeName = configElement.getName();
			if (typeName.equals("opType")) { //$NON-NLS-1$
				final String id = configElement.getAttribute("id"); //$NON-NLS-1$

				// unregister operation type
				final IExecutorDescriptor removed = this.opTypes.remove(id);
				this.opTypeAliases.values().removeAll(Collections.singleton(removed));
				this.descriptorsByHelpContextId.values().removeAll(Collections.singleton(removed));
			} else if (typeName.equals("fileType")) { //$NON-NLS-1$
				final String fileExtension = configElement.getAttribute("extension").toLowerCase(); //$NON-NLS-1$

				// unregister file types
				this.fileTypes.remove(fileExtension);
			}
		}
	}
}
