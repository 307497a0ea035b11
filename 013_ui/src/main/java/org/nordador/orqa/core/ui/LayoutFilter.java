/*
 * Filters string entries through blacklists and whitelists declared in an extension point for the
 * active perspective. The constructor needs an open workbench window and loads filters for the
 * current perspective. It can also register itself as a perspective listener, which then calls the
 * layoutChanged hook once per new perspective id. Each filterEntries call refreshes the lists for
 * the current perspective and removes blacklisted entries unless they are also whitelisted.
 * Callers should call dispose to unregister the listener.
 */
package org.nordador.orqa.core.ui;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class LayoutFilter implements IPerspectiveListener {

	public class WorkbenchNotInitialisedException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final String filterExtensionPoint;
	private final String blackListName;
	private final String whiteListName;
	private final String filteredElementType;

	private Set<String> blacklist = new HashSet<>();
	private Set<String> whitelist = new HashSet<>();
	private String lastPerspectiveChangeNotificationId;
	private String currentFilterLayout;

	/**
	 * Throws WorkbenchNotInitialisedException when no workbench window exists yet, because the
	 * active window is needed below.
	 */
	public LayoutFilter(String filterExtensionPoint, String filteredElementType, boolean notifyOnLayoutChanged) throws WorkbenchNotInitialisedException {
		if (PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
			throw new WorkbenchNotInitialisedException();
		}

		this.filterExtensionPoint = filterExtensionPoint;
		this.filteredElementType = filteredElementType;
		// With element type "view", filters come from elements named viewBlacklist and
		// viewWhitelist, whose "view" attribute holds a comma-separated pattern list.
		this.blackListName = filteredElementType + "Blacklist";
		this.whiteListName = filteredElementType + "Whitelist";

		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (activePage != null && activePage.getPerspective() != null) {
			updateFilters(activePage.getPerspective().getId());
			layoutChanged();
		}

		if (notifyOnLayoutChanged) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
		}
	}

	/**
	 * Keeps the order of list; each entry is added once, on the first filter it fully matches.
	 */
	private Set<String> getMatchingEntries(Set<String> list, Set<String> filters) {
		Set<String> result = new LinkedHashSet<>();
		entryloop:
		for (String entry: list) {
			for (String filter: filters) {
				if (entry.matches(filter)) {
					result.add(entry);
					continue entryloop;
				}
			}
		}
		return result;
	}

	public Set<String> filterEntries(Set<String> entries) {
		IPerspectiveDescriptor currentLayout = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
		if (currentLayout != null) {
			updateFilters(currentLayout.getId());
		}

		Set<String> result = new LinkedHashSet<>(entries);
		Set<String> whiteListedItems = getMatchingEntries(entries, whitelist);
		Set<String> blackListedItems = getMatchingEntries(entries, blacklist);

		// A whitelist match overrides a blacklist match. For entries {a.x, a.y}, blacklist "a.*"
		// and whitelist "a.y", only a.y is kept.
		blackListedItems.removeAll(whiteListedItems);
		result.removeAll(blackListedItems);

		return result;
	}

	public void layoutChanged() {}

	public void dispose() {
		try {
			if (PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(this);
			}
		} catch (Exception e) {}
	}

	private void updateFilters(String layoutId) {
		if (currentFilterLayout != null && currentFilterLayout.equals(layoutId)) {
			return;
		}
		blacklist.clear();
		whitelist.clear();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return;
		}
		IExtensionPoint xpt = registry.getExtensionPoint(filterExtensionPoint);
		for (IConfigurationElement configElement: xpt.getConfigurationElements()) {
			String configElementLayoutId = configElement.getAttribute("layoutId"); //$NON-NLS-1$
			if (configElementLayoutId != null && !configElementLayoutId.trim().isEmpty()) {

				// This is a prefix match, so an element with layoutId "a.b" applies to perspective
				// "a.b.c" as well.
				if (layoutId.startsWith(configElementLayoutId)) {
					String filterType = configElement.getName();

					if (blackListName.equals(filterType)) {
						blacklist.addAll(setFromFilterString(configElement.getAttribute(filteredElementType)));
					} else if (whiteListName.equals(filterType)) {
						whitelist.addAll(setFromFilterString(configElement.getAttribute(filteredElementType)));
					}
				}
			}
		}
	}

	/**
	 * Returns an empty set for a null string, and skips blank items between commas.
	 */
	private static Set<String> setFromFilterString(String filterString) {
		HashSet<String> result = new HashSet<>();

		if (filterString != null) {
			for (String filter: filterString.split(",")) {
				if (!filter.trim().isEmpty()) {
					// Everything except '*' is quoted literally, and '*' becomes any run of
					// characters. For example, "org.*.view" becomes \Qorg.\E.*?\Q.view\E, which
					// must match a whole entry.
					String regex = "\\Q" + filter.trim().replace("*", "\\E.*?\\Q") + "\\E";
					result.add(regex);
				}
			}

			return result;
		} else {
			return result;
		}
	}

	private void perspectiveChanged(IPerspectiveDescriptor perspective) {
		// Activation and change events for the same perspective fire layoutChanged only once,
		// until a different id arrives.
		if (lastPerspectiveChangeNotificationId == null || !lastPerspectiveChangeNotificationId.equals(perspective.getId())) {
			lastPerspectiveChangeNotificationId = perspective.getId();
			layoutChanged();
		}
	}

	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		perspectiveChanged(perspective);
	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
		perspectiveChanged(perspective);
	}
}
