package org.nordador.orqa.core.execution.prerequisites;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

/**
 * The prerequisites contributed to {@value #EXTENSION_POINT}, by name.
 */
public class ExecutionPrerequisites {

	private static final String EXTENSION_POINT = "org.nordador.orqa.core.execution.prerequisites"; //$NON-NLS-1$

	private static final Logger LOG = Logger.getLogger(ExecutionPrerequisites.class);

	private static Map<String, ExecutionPrerequisite> prerequisites;

	private ExecutionPrerequisites() {
	}

	/**
	 * Loaded once, on first use, sorted by name. Contributions that cannot be created are logged and left out.
	 */
	private static synchronized Map<String, ExecutionPrerequisite> getPrerequisites() {
		if (prerequisites == null) {
			Map<String, ExecutionPrerequisite> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
					try {
						result.put(element.getAttribute("name"), //$NON-NLS-1$
								(ExecutionPrerequisite) element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException | RuntimeException e) {
						LOG.error(e.getLocalizedMessage(), e);
					}
				}
			}
			prerequisites = Collections.unmodifiableMap(result);
		}
		return prerequisites;
	}

	/**
	 * @return the prerequisite with the name (case-insensitive), or null if none is registered
	 */
	public static ExecutionPrerequisite getPrerequisite(String name) {
		return name == null ? null : getPrerequisites().get(name);
	}

	public static Collection<String> getPrerequisiteNames() {
		return getPrerequisites().keySet();
	}
}
