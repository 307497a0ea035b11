/*
 * Exposes each attribute order preference row's window name pattern as an editable table column.
 * Edits are written directly back onto the row object that the table displays.
 */
package org.nordador.orqa.automation.windows;

import org.nordador.orqa.core.ui.TableControl;

class WindowNamePatternColumn extends TableControl<WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference>.Column {
	final WindowsAutomationPreferences preferences;

	WindowNamePatternColumn(WindowsAutomationPreferences preferences, TableControl<WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference> tableViewer, String text, int alignment, int weight, int minimumWidth) {
		// The qualified super call attaches this inner Column to the given table control instance.
		tableViewer.super(text, alignment, weight, minimumWidth);
		this.preferences = preferences;
	}

	@Override
	protected String getText(WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference element) {
		return element.getWindowNamePattern();
	}

	@Override
	protected void setText(WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference element, String value) {
		// The edited pattern is stored as typed, with no checking done here.
		element.setWindowNamePattern(value);
	}

}
