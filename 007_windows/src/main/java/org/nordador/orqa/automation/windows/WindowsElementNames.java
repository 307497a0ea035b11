package org.nordador.orqa.automation.windows;

/** XPath element names of the UI Automation control types (50000 Button ... 50040 AppBar). */
public class WindowsElementNames {
	private static final int FIRST_CONTROL_TYPE = 50000;
	private static final String[] NAMES = { "button", "calendar", "checkbox", "combobox", "edit", "hyperlink", "image", "listitem", "list",
			"menu", "menubar", "menuitem", "progressbar", "radiobutton", "scrollbar", "slider", "spinner", "statusbar", "tab", "tabitem", "text",
			"toolbar", "tooltip", "tree", "treeitem", "custom", "group", "thumb", "datagrid", "dataitem", "document", "splitbutton", "window",
			"pane", "header", "headeritem", "table", "titlebar", "separator", "semanticzoom", "appbar" };

	private WindowsElementNames() {
	}

	/** "unknown" for an id outside the known types. */
	public static String getNameForType(int controlTypeId) {
		int index = controlTypeId - FIRST_CONTROL_TYPE;
		return index >= 0 && index < NAMES.length ? NAMES[index] : "unknown";
	}
}
