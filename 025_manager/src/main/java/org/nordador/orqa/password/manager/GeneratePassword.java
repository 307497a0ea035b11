/*
 * Builds a random password of the requested length from the selected character classes and returns
 * it as a PasswordString. If no class is selected or the length is below 1, it reports an error
 * and returns null.
 */
package org.nordador.orqa.password.manager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class GeneratePassword implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		// These unboxing casts throw NullPointerException if an argument is missing.
		boolean upperCase = (boolean) arguments.get("uppercase");
		boolean lowerCase = (boolean) arguments.get("lowercase");
		boolean numbers = (boolean) arguments.get("numbers");
		boolean symbols = (boolean) arguments.get("symbols");
		int length = (int) arguments.get("length");
		
		if (!upperCase && !lowerCase && !numbers && !symbols) {
			context.reportError("No character types specified.");
			return null;
		}
		
		if (length < 1) {
			context.reportError("Password length must be greater than zero.");
			return null;
		}
		
		// Each pool character is equally likely, so larger classes weigh more: with upper case and
		// numbers, the pool has 36 characters and a digit has a 10/36 chance. A selected class is
		// not guaranteed to appear.
		List<Character> pool = new ArrayList<>();
		if (upperCase) pool.addAll(getCharRange('A', 'Z'));
		if (lowerCase) pool.addAll(getCharRange('a', 'z'));
		if (numbers) pool.addAll(getCharRange('0', '9'));
		if (symbols) {
			// The four inclusive ASCII ranges give 15 + 7 + 6 + 4 = 32 punctuation characters.
			pool.addAll(getCharRange('!', '/'));
			pool.addAll(getCharRange(':', '@'));
			pool.addAll(getCharRange('[', '`'));
			pool.addAll(getCharRange('{', '~'));
		}
		
		Random rand = new SecureRandom();
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < length; i++) {
			pwd.append(pool.get(rand.nextInt(pool.size())));
		}
		
		return new PasswordString(pwd.toString());
	}
	
	private static List<Character> getCharRange(char start, char end) {
		List<Character> result = new ArrayList<>();
		// The end character is included, so 'A' to 'Z' yields 26 entries.
		for (char curr = start; curr <= end; curr++) {
			result.add(curr);
		}
		return result;
	}
}
