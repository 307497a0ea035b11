package org.nordador.orqa.automation.windows;

import org.nordador.orqa.xpath.XPathText;

/**
 * Text value of a WindowsElement. Given null, the text is read from the element (value pattern)
 * when first asked for.
 */
public class WindowsText extends XPathText {
	private final WindowsElement element;
	private final String text;

	public WindowsText(WindowsElement parent, String text) {
		super(parent);
		this.element = parent;
		this.text = text;
	}

	@Override
	protected String initCharacterData() {
		return text != null ? text : element.getTextValue();
	}
}
