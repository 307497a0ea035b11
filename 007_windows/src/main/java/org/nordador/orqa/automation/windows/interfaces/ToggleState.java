package org.nordador.orqa.automation.windows.interfaces;

/** UIAutomationCore ToggleState (values 0, 1, 2, ... in this order). */
public enum ToggleState {
	Off, On, Indeterminate
}
