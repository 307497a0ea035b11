package org.nordador.orqa.core;

import java.io.Serializable;

/**
 * A secret text value: toString gives the secret itself, toMaskedString the form to show.
 */
public class PasswordString implements ExtendableString, Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public PasswordString(String value) {
		this.value = value;
	}

	public String toMaskedString() {
		return PasswordUtils.replaceWithStars(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
