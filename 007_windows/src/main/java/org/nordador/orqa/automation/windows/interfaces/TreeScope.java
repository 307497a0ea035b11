package org.nordador.orqa.automation.windows.interfaces;

import com4j.ComEnum;

/** UIAutomationCore TreeScope. */
public enum TreeScope implements ComEnum {
	Element(1), Children(2), Descendants(4), Parent(8), Ancestors(16), Subtree(7);

	private final int value;

	TreeScope(int value) {
		this.value = value;
	}

	@Override
	public int comEnumValue() {
		return value;
	}
}
