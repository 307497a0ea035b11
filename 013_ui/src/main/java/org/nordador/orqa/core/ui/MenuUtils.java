package org.nordador.orqa.core.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.handlers.IHandlerService;
import org.nordador.orqa.core.Logger;

public class MenuUtils {

	private static final Logger LOG = Logger.getLogger(MenuUtils.class);

	public static MenuManager createContextMenu(StructuredViewer viewer, IWorkbenchPartSite site) {
		return createContextMenu(viewer, site, null);
	}

	/**
	 * The group ids are the insertion points contributions target through registerContextMenu.
	 * Their order sets the menu's section order.
	 */
	public static MenuManager createContextMenu(StructuredViewer viewer, IWorkbenchPartSite site, String defaultId) {
		MenuManager menuManager = new MenuManager();
		final Menu menu = menuManager.createContextMenu(viewer.getControl());

		// Set up the menu contributions.
		menuManager.add(new Separator("group.new"));
		menuManager.add(new GroupMarker("group.goto"));
		menuManager.add(new GroupMarker("group.open"));
		menuManager.add(new GroupMarker("group.openWith"));
		menuManager.add(new Separator("group.edit"));
		menuManager.add(new Separator("group.show"));
		menuManager.add(new Separator("group.reorganize"));
		menuManager.add(new Separator("group.generate"));
		menuManager.add(new Separator("group.search"));
		menuManager.add(new Separator("group.build"));
		menuManager.add(new Separator("additions"));
		menuManager.add(new Separator("group.properties"));

		// Register the context menu for extension.
		site.registerContextMenu(menuManager, viewer);
		// Make the menu available.
		viewer.getControl().setMenu(menu);

		// Set up the default item for the menu
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				// With defaultId null, the item whose contribution id is "default" becomes the
				// default. If nothing matches, the default is cleared.
				menu.setDefaultItem(getMenuItem(menu, defaultId, false));
			}
		});

		// Set up the DoubleClick handler for executing the default menu item
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Menu construction is forced because contributed items exist only after the menu
				// has been shown.
				executeMenuItem(getMenuItem(menu, defaultId, true), site);
			}
		});

		return menuManager;
	}

	/**
	 * Executes the given menu item when the alt button is pressed while the mouse button clicks in the give viewer's control
	 */
	public static void setAltClickMenuItem(final StructuredViewer viewer, final IWorkbenchPartSite site, final String commandId) {
		setAltClickMenuItem(viewer.getControl(), site, commandId);
	}

	public static void setAltClickMenuItem(Control control, final IWorkbenchPartSite site, final String commandId) {
		// The menu is read once here, so call this after the control's menu is set, e.g. after
		// createContextMenu. A menu set later is not seen.
		final Menu menu = control.getMenu();

		control.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Left button (1) released with SWT.MOD3, the Alt modifier.
				if (e.button == 1 && (e.stateMask & SWT.MOD3) != 0) {
					executeMenuItem(getMenuItem(menu, commandId, true), site);
				}
			}
		});
	}

	/**
	 * Returns the menu item for the given command or if commandId is <code>null</code> for the item with id "default"
	 */
	private static MenuItem getMenuItem(Menu menu, String commandId, boolean forceMenuConstruction) {
		if (forceMenuConstruction) {
			// The contributed menu items are created when the menu is opened,
			// so fire the show and hide events to create them.
			menu.notifyListeners(SWT.Show, null);
			menu.notifyListeners(SWT.Hide, null);
		}

		for (MenuItem menuItem: menu.getItems()) {
			ParameterizedCommand command = getMenuItemCommand(menuItem);

			if (command != null) {
				// Command ids compare case-insensitively. The first matching item wins.
				if (commandId != null && command.getId().equalsIgnoreCase(commandId)) {
					return menuItem;
				} else if (commandId == null && ((ContributionItem) menuItem.getData()).getId().equalsIgnoreCase("default")) {
					return menuItem;
				}
			}
		}

		return null;
	}

	/**
	 * A null item or an item without a command does nothing. Failures are logged, not thrown.
	 */
	private static void executeMenuItem(MenuItem menuItem, IWorkbenchPartSite site) {
			try {
				ParameterizedCommand command = getMenuItemCommand(menuItem);

				if (command != null) {
					IHandlerService handlerService = site.getService(IHandlerService.class);
					handlerService.executeCommand(command, null);
				}
			} catch (Exception e) {
				LOG.error(e.getClass().getSimpleName(), e);
			}
	}

	private static ParameterizedCommand getMenuItemCommand(MenuItem menuItem) {
		Object data = menuItem != null ? menuItem.getData() : null;

		// instanceof also handles null data.
		if (!(data instanceof HandledContributionItem)) {
			return null; // not a command based menu item
		}

		return ((HandledContributionItem) data).getModel().getWbCommand();
	}

	public static void addTabMenuListener(final CTabFolder tabFolder) {
		tabFolder.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// The menu may have changed location if the user right-clicked into a different tab,
				// which isn't the active tab.
				Point clickPoint = tabFolder.getDisplay().map(null, tabFolder, new Point(e.x, e.y));
				CTabItem eventTabItem = tabFolder.getItem(clickPoint);
				if (eventTabItem == null) {
					// If the user clicked on the bar below the tabs or right-clicked
					// using the keyboard shortcut, assume the active tab.
					eventTabItem = tabFolder.getSelection();
				}
				if (eventTabItem == null) {
					return;
				}

				// display the popup menu depending on the selected tab
				Menu oldMenu = tabFolder.getMenu();
				tabFolder.setMenu(createTabMenu(tabFolder, eventTabItem));
				if (oldMenu != null && !oldMenu.isDisposed()) {
					oldMenu.dispose();
				}
			}
		});
	}

	private static Menu createTabMenu(final CTabFolder tabFolder, CTabItem tabItem) {
		final Menu menu = new Menu(tabFolder);

		final ArrayList<CTabItem> allCloseableTabs = new ArrayList<>();
		final ArrayList<CTabItem> otherCloseableTabs = new ArrayList<>();
		final ArrayList<CTabItem> closeableTabsToTheLeft = new ArrayList<>();
		final ArrayList<CTabItem> closeableTabsToTheRight = new ArrayList<>();
		CTabItem[] allItems = tabFolder.getItems();
		int tabIndex = tabFolder.indexOf(tabItem);
		// Only tabs showing a close button count, split around the clicked tab. Five closable tabs
		// with index 2 clicked give two left, two right and four others.
		for (int i = 0; i < tabFolder.getItemCount(); i++) {
			CTabItem item = allItems[i];
			if (item.getShowClose()) {
				allCloseableTabs.add(item);
				if (i != tabIndex) {
					otherCloseableTabs.add(item);
				}
				if (i < tabIndex) {
					closeableTabsToTheLeft.add(item);
				}
				if (i > tabIndex) {
					closeableTabsToTheRight.add(item);
				}
			}
		}

		// Only one tab left. Nothing can be closed...
		if (!tabItem.getShowClose() && allCloseableTabs.size() <= 1) {
			return menu;
		}

		// & marks the mnemonic letter.
		addCloseTabsEntry("&Close", tabItem.getShowClose() ? Arrays.asList(tabItem) : new ArrayList<CTabItem>(), tabFolder, menu);
		addCloseTabsEntry("Close &Others", otherCloseableTabs, tabFolder, menu);
		addCloseTabsEntry("Close Tabs to the &Left", closeableTabsToTheLeft, tabFolder, menu);
		addCloseTabsEntry("Close Tabs to the &Right", closeableTabsToTheRight, tabFolder, menu);
		addCloseTabsEntry("Close &All", allCloseableTabs, tabFolder, menu);

		return menu;
	}

	private static void addCloseTabsEntry(String entryText, final List<CTabItem> tabsToClose, final CTabFolder tabFolder, final Menu menu) {
		// Empty lists add no entry, e.g. "Close Tabs to the Left" is absent on the first tab.
		if (tabsToClose.isEmpty()) {
			return;
		}

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText(entryText);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Redraw is suspended so the folder repaints once after all tabs are closed, not
				// after each one.
				tabFolder.setRedraw(false);
				for (CTabItem item: tabsToClose) {
					item.dispose();
				}
				tabFolder.setRedraw(true);
			}
		});
	}
}
