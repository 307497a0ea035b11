package org.nordador.orqa.automation.java.dom;

import org.nordador.orqa.xpath.XPathParentNode;
import org.nordador.orqa.xpath.XPathText;

/** The text value of a JavaElement. */
public class JavaText extends XPathText {
	private final String text;

	public JavaText(String text, XPathParentNode parent) {
		super(parent);
		this.text = text;
	}

	@Override
	protected String initCharacterData() {
		return text;
	}
}
