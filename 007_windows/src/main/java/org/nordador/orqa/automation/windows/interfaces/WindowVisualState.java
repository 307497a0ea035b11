package org.nordador.orqa.automation.windows.interfaces;

/** UIAutomationCore WindowVisualState (values 0, 1, 2, ... in this order). */
public enum WindowVisualState {
	Normal, Maximized, Minimized
}
