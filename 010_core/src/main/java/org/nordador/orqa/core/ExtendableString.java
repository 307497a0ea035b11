package org.nordador.orqa.core;

/**
 * A type that is built from a string and printed back by toString, and that scripts can extend
 * with "+". Implementers have a public constructor taking that one String, which type coercion
 * calls.
 */
public interface ExtendableString {

	/**
	 * The Groovy "+" operator: by default the text followed by the other value's text.
	 */
	default String plus(Object o) {
		return toString() + o;
	}
}
