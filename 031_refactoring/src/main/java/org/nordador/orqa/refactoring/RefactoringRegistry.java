/*
 * Reads the delegates extension point once per instance and indexes each entry by its extension
 * and editorId attributes, so one entry may appear in both maps. Lookups return the delegate and
 * create it from the class attribute on the first request.
 */
package org.nordador.orqa.refactoring;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

public class RefactoringRegistry {
	private static final Logger LOG = Logger.getLogger(RefactoringRegistry.class);
	
	private final Map<String, DelegateReference> extensionMap = new HashMap<>();
	private final Map<String, DelegateReference> editorMap = new HashMap<>();

	public RefactoringRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor("org.nordador.orqa.refactoring.delegates");

		for (IConfigurationElement configElement : configElements) {
			DelegateReference delegate = new DelegateReference(configElement);

			String extension = configElement.getAttribute("extension");
			if (extension != null) {
				// Keys are lowercased so lookups ignore case; a later entry with the same key
				// replaces an earlier one.
				extensionMap.put(extension.toLowerCase(), delegate);
			}

			String editor = configElement.getAttribute("editorId");
			if (editor != null) {
				editorMap.put(editor, delegate);
			}
		}
	}

	public IRefactoringDelegate getDelegateForExtension(String extension) {
		// extensions are registered in lower case
		String key = extension == null ? null : extension.toLowerCase();
		if (!extensionMap.containsKey(key)) {
			return null;
		}

		return extensionMap.get(key).getDelegate();
	}

	public IRefactoringDelegate getDelegateForEditor(String editorId) {
		// Editor ids must match exactly, with no case folding.
		if (!editorMap.containsKey(editorId)) {
			return null;
		}

		return editorMap.get(editorId).getDelegate();
	}

	/**
	 * Holds the configuration element so the delegate class is only loaded when a lookup first
	 * needs it.
	 */
	private static class DelegateReference {
		private final IConfigurationElement configElement;
		private IRefactoringDelegate delegate;

		private DelegateReference(IConfigurationElement configElement) {
			this.configElement = configElement;
		}

		/**
		 * If creation fails, the error is logged and null is returned, and the next call tries
		 * again; the listener skips null delegates.
		 */
		private IRefactoringDelegate getDelegate() {				
			if (delegate == null) {
				try {
					delegate = (IRefactoringDelegate) configElement.createExecutableExtension("class");
				} catch (CoreException e) {
					LOG.error(e.getClass().getSimpleName(), e);
				}
			}

			return delegate;
		}
	}
}
