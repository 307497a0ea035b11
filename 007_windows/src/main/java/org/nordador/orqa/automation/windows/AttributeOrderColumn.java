/*
 * Exposes each XPath builder attribute order preference row's attribute-order string as an
 * editable table column. Displayed text is read from the row, and an edited value is written
 * straight back onto that same row object.
 */
package org.nordador.orqa.automation.windows;

import org.nordador.orqa.core.ui.TableControl;

class AttributeOrderColumn extends TableControl<WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference>.Column {
	final WindowsAutomationPreferences preferences;

	AttributeOrderColumn(WindowsAutomationPreferences preferences, TableControl<WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference> tableViewer, String text, int alignment, int weight, int minimumWidth) {
		// The qualified super call binds this inner Column to the given TableControl instance; the
		// remaining arguments pass through unchanged.
		tableViewer.super(text, alignment, weight, minimumWidth);
		this.preferences = preferences;
	}

	@Override
	protected String getText(WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference element) {
		return element.getAttributeOrderPreference();
	}

	@Override
	protected void setText(WindowsAutomationPreferences.XPathBuilderAttributeOrderPreference element, String value) {
		// The edited string replaces the stored order as is, with no checking done here.
		element.setAttributePreferenceOrder(value);
	}

}
