package org.nordador.orqa.core;

/**
 * A function mapping an input of type I to an output of type O.
 *
 * @param <I> the input type
 * @param <O> the output type
 */
public interface IOFunction<I, O>
{
	/**
	 * Implementations cannot throw checked exceptions, since none are declared.
	 */
	O perform(I input);
}
