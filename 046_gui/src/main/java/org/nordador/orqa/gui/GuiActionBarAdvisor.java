package org.nordador.orqa.gui;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * The menus File, Edit, Window and Help with the workbench's standard commands, so that the handlers the parts
 * register for them (the task editor's edit commands, find/replace, rename, properties) are reachable, and the
 * "additions" slots where the parts add their own menus (Run) and toolbars.
 */
public class GuiActionBarAdvisor extends ActionBarAdvisor {

	public GuiActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	private IAction action(ActionFactory factory, IWorkbenchWindow window) {
		IAction action = factory.create(window);
		register(action);
		return action;
	}

	/**
	 * A menu item for the command of a standard action, enabled by the active handler of the command: the handlers
	 * parts register for it as well as the parts' global action handlers (through the registered retargetable action).
	 */
	private IContributionItem command(IWorkbenchWindow window, ActionFactory factory) {
		action(factory, window);
		return new CommandContributionItem(new CommandContributionItemParameter(window, null, factory.getCommandId(),
				CommandContributionItem.STYLE_PUSH));
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();

		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
		newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
		fileMenu.add(newMenu);
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
		fileMenu.add(new Separator());
		fileMenu.add(action(ActionFactory.CLOSE, window));
		fileMenu.add(action(ActionFactory.CLOSE_ALL, window));
		fileMenu.add(new Separator());
		fileMenu.add(action(ActionFactory.SAVE, window));
		fileMenu.add(action(ActionFactory.SAVE_AS, window));
		fileMenu.add(action(ActionFactory.SAVE_ALL, window));
		fileMenu.add(new Separator());
		fileMenu.add(command(window, ActionFactory.RENAME));
		fileMenu.add(command(window, ActionFactory.REFRESH));
		fileMenu.add(new Separator());
		fileMenu.add(action(ActionFactory.IMPORT, window));
		fileMenu.add(action(ActionFactory.EXPORT, window));
		fileMenu.add(new Separator());
		fileMenu.add(command(window, ActionFactory.PROPERTIES));
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(action(ActionFactory.QUIT, window));
		menuBar.add(fileMenu);

		MenuManager editMenu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
		editMenu.add(command(window, ActionFactory.UNDO));
		editMenu.add(command(window, ActionFactory.REDO));
		editMenu.add(new Separator());
		editMenu.add(command(window, ActionFactory.CUT));
		editMenu.add(command(window, ActionFactory.COPY));
		editMenu.add(command(window, ActionFactory.PASTE));
		editMenu.add(new Separator());
		editMenu.add(command(window, ActionFactory.DELETE));
		editMenu.add(command(window, ActionFactory.SELECT_ALL));
		editMenu.add(new Separator());
		editMenu.add(command(window, ActionFactory.FIND));
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
		editMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(editMenu);

		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		MenuManager perspectiveMenu = new MenuManager("Open &Perspective", "openPerspective");
		perspectiveMenu.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		windowMenu.add(perspectiveMenu);
		MenuManager viewMenu = new MenuManager("Show &View", "showView");
		viewMenu.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(viewMenu);
		windowMenu.add(new Separator());
		windowMenu.add(action(ActionFactory.SAVE_PERSPECTIVE, window));
		windowMenu.add(action(ActionFactory.RESET_PERSPECTIVE, window));
		windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		windowMenu.add(new Separator());
		windowMenu.add(action(ActionFactory.PREFERENCES, window));
		menuBar.add(windowMenu);

		MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
		helpMenu.add(action(ActionFactory.HELP_CONTENTS, window));
		helpMenu.add(action(ActionFactory.DYNAMIC_HELP, window));
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(new Separator());
		helpMenu.add(action(ActionFactory.ABOUT, window));
		menuBar.add(helpMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
		IToolBarManager fileBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		fileBar.add(ActionFactory.NEW_WIZARD_DROP_DOWN.create(window));
		fileBar.add(action(ActionFactory.SAVE, window));
		fileBar.add(action(ActionFactory.SAVE_ALL, window));
		coolBar.add(new ToolBarContributionItem(fileBar, IWorkbenchActionConstants.TOOLBAR_FILE));
		coolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	}
}
