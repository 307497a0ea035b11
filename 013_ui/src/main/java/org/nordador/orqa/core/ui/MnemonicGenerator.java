package org.nordador.orqa.core.ui;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Gives the labels and buttons of a container '&' mnemonics, each on a character not yet used as
 * a mnemonic in the same shell. A label's mnemonic moves focus to the control that follows it.
 */
public class MnemonicGenerator {

	private final Composite container;

	private final Set<Character> usedCharacters = new HashSet<>();

	public MnemonicGenerator(Composite container) {
		this.container = container;
	}

	/**
	 * Records the mnemonics already set on the labels and buttons under the given control.
	 */
	public void identifyUsedCharacters(Control control) {
		if (control == null || control.isDisposed()) {
			return;
		}

		Character mnemonic = getMnemonic(getText(control));
		if (mnemonic != null) {
			usedCharacters.add(mnemonic);
		}

		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				identifyUsedCharacters(child);
			}
		}
	}

	/**
	 * Walks the container in child order. Texts that already have a mnemonic keep it, and a text
	 * with no free character stays as it is.
	 */
	public void generateMnemonics() {
		generateMnemonics(container);
	}

	private void generateMnemonics(Control control) {
		if (control.isDisposed()) {
			return;
		}

		String text = getText(control);
		if (text != null && !text.isEmpty() && getMnemonic(text) == null) {
			int index = findMnemonicIndex(text);
			if (index != -1) {
				usedCharacters.add(Character.toLowerCase(text.charAt(index)));
				setText(control, text.substring(0, index) + "&" + text.substring(index));
			}
		}

		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				generateMnemonics(child);
			}
		}
	}

	/**
	 * Prefers the first free letter or digit that starts a word, then any free letter or digit.
	 * Texts with a single '&' are not given one, since '&&' shows a literal ampersand.
	 */
	private int findMnemonicIndex(String text) {
		if (text.replace("&&", "").contains("&")) {
			return -1;
		}

		for (int i = 0; i < text.length(); i++) {
			boolean wordStart = i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1));
			if (wordStart && isFree(text.charAt(i))) {
				return i;
			}
		}

		for (int i = 0; i < text.length(); i++) {
			if (isFree(text.charAt(i))) {
				return i;
			}
		}

		return -1;
	}

	private boolean isFree(char c) {
		return Character.isLetterOrDigit(c) && !usedCharacters.contains(Character.toLowerCase(c));
	}

	/**
	 * The character after a single '&', lower-cased; "&&" is an escaped ampersand, not a mnemonic.
	 */
	private static Character getMnemonic(String text) {
		if (text == null) {
			return null;
		}

		for (int i = 0; i < text.length() - 1; i++) {
			if (text.charAt(i) == '&') {
				if (text.charAt(i + 1) != '&') {
					return Character.toLowerCase(text.charAt(i + 1));
				}
				i++;
			}
		}

		return null;
	}

	/**
	 * Only labels and push, check, radio and toggle buttons take mnemonics; arrow buttons and image
	 * labels have no text.
	 */
	private static String getText(Control control) {
		if (control instanceof Label && (control.getStyle() & SWT.SEPARATOR) == 0) {
			return ((Label) control).getText();
		}

		if (control instanceof Button && (control.getStyle() & SWT.ARROW) == 0) {
			return ((Button) control).getText();
		}

		return null;
	}

	private static void setText(Control control, String text) {
		if (control instanceof Label) {
			((Label) control).setText(text);
		} else if (control instanceof Button) {
			((Button) control).setText(text);
		}
	}
}
