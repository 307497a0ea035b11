/*
 * String helpers covering title casing, identifier-to-label conversion, comma-separated parsing,
 * `${name}` placeholder expansion, literal and regex token rewriting, wildcard-to-regex
 * conversion, Java-style escape conversion and trimming. All placeholder and token methods end in
 * the Regex-based transformTokens. It rebuilds the string left to right from the unmatched
 * segments and the transformed matches. The literal-token and substitution variants first build an
 * alternation pattern from quoted tokens and then reuse that same walk. isValidGroovyString relies
 * on convertFromJavaString to check the escapes inside a quoted literal.
 */
package org.nordador.orqa.core;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.nordador.orqa.core.RegexUtils.Matcher;
import org.nordador.orqa.core.RegexUtils.Regex;

public class StringUtils {
    /**
     * Matches `${name}` with optional whitespace inside the braces; the name starts with a letter
     * or underscore and may then hold letters, digits, underscore, hyphen and dot, so "${ a.b-c }"
     * yields group name "a.b-c", while "${1x}" is not matched.
     */
    private static final Regex VARIABLE_EXPRESSION = RegexUtils.compile("\\$\\{\\s*(?<name>[a-zA-Z_][a-zA-Z0-9_\\-\\.]*)\\s*\\}");
    
    /**
     * Minor words kept lowercase inside a title; words of two letters or fewer stay lowercase
     * anyway, so they need no entry here.
     */
    private static final List<String> TITLE_CASE_WORDS = Arrays.asList("the", "and", "but", "for", "nor", "yet", 
            "about", "above", "across", "after", "against", "along", "among", "around", "before", 
            "behind", "between", "beyond", "despite", "during", "except", "from", "including", "into", 
            "off", "over", "since", "through", "towards", "under", "until", "upon", "with", "within", "without");

    /**
     * Every word is lowercased first; then the first and last words, and any other word longer
     * than two letters that is not in TITLE_CASE_WORDS, get a capital initial, so "THE LORD OF THE
     * RINGS" becomes "The Lord of the Rings".
     */
    public static String toTitleCase(String s) {
		if (s == null || s.isEmpty()) return s;
		
		StringBuilder result = new StringBuilder();
		// Splitting on single whitespace chars turns runs of spaces into empty tokens, so "a  b"
		// keeps both spaces when rejoined; tabs and newlines come back as spaces, and trailing
		// whitespace is lost because split drops trailing empty tokens.
		String[] tokens = s.split("\\s");
		for (int i = 0; i < tokens.length; i++) {
    		String word = tokens[i].toLowerCase();
    		if (i > 0) result.append(" ");
    		
    		// The isEmpty check keeps substring(0, 1) from running on the empty tokens produced by
    		// repeated whitespace.
    		if (!word.isEmpty() && (i == 0 || i == tokens.length - 1 || (word.length() > 2 && !TITLE_CASE_WORDS.contains(word)))) {
    			String titleCaseWord = word.substring(0, 1).toUpperCase();
    			if (word.length() > 1) titleCaseWord += word.substring(1);
    			word = titleCaseWord;
    		}
    		
			result.append(word);
		}
    	return result.toString();
    }
    
    /**
     * A space is inserted before an uppercase letter that follows a non-uppercase char, or before
     * one that begins a new word after an acronym because the next char is lowercase; the first
     * char is title-cased, so "parseHTMLFile" becomes "Parse HTML File" and "value2X" becomes
     * "Value2 X".
     */
    public static String labelFromName(String name) {
        StringBuilder label = new StringBuilder();
        boolean lastLowerCase = false;
        for(int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // The i > 0 guard stops a leading space when the name itself starts with an
                // uppercase letter followed by lowercase ones.
                if (lastLowerCase || ((i > 0) && (i + 1 < name.length()) && Character.isLowerCase(name.charAt(i + 1)))) {
                    label.append(' ');
                }
                lastLowerCase = false;
            } else {
                if (i == 0) {
                    c = Character.toTitleCase(c);
                }
                lastLowerCase = true;
            }
            
            label.append(c);
        }
        return label.toString();
    }
    
    public static LinkedList<Character> stringToList(String s) {
        LinkedList<Character> result = new LinkedList<Character>();
        for (char c : s.toCharArray()) {
            result.add(c);
        }
        return result;
    }
    
    /**
     * Every char from space to 255 is a word char except the two quote chars and the comma, so
     * commas and control chars such as tabs end an item, while a quoted item keeps its commas and
     * spaces; `a , "b, c" ,d` gives ["a", "b, c", "d"], and null text gives an empty list.
     */
    public static List<String> textToList(String text) {
        List<String> list = new  ArrayList<>();
        if (text == null) return list;
        
        StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(text));
        tokenizer.resetSyntax();
        tokenizer.wordChars(' ', 255);
        tokenizer.quoteChar('"');
        tokenizer.quoteChar('\'');
        tokenizer.ordinaryChar(',');
        
        try {
            while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
                // Ordinary chars such as commas come back with a null sval and are skipped, so
                // "a,,b" yields two items, whereas an unquoted run of spaces between commas is a
                // word and yields an empty string after trimming.
                if (tokenizer.sval != null) {
                    String item = tokenizer.sval;
                    // After a quoted string ttype is the quote char itself, which is how quoted
                    // items escape trimming.
                    if (tokenizer.ttype != '"' && tokenizer.ttype != '\'') {
                        item = item.trim();
                    }
                    list.add(item);
                }
            }
        } 
        catch (IOException e) { }
        
        return list;
    }

	/**
	 * The LinkedHashSet keeps each name once, in order of first appearance: "${a} ${b} ${a}" gives
	 * [a, b].
	 */
	public static List<String> getVariableNames(String string) throws Exception {
	    LinkedHashSet<String> result = new LinkedHashSet<>();
	    
	    Matcher match = VARIABLE_EXPRESSION.matcher(string);
	    while (match.find()) {
	        result.add(match.group("name"));
	    }
	    
	    return new ArrayList<String>(result);
    }
	
	/**
	 * Placeholders whose names are not keys in the map are left exactly as written.
	 */
	public static String replaceKnownVariables(final String string, final Map<String, ? extends Object> variables) {
		return replaceKnownVariables(string, variables, true);
	}
	
	public static String replaceKnownVariables(final String string, final Map<String, ? extends Object> variables, boolean caseSensitive) {
		return replaceVariables(string, variables, false, caseSensitive);
	}
	
	/**
	 * Every placeholder is replaced; a name missing from the map, or mapped to null, becomes the
	 * text "null" through String.valueOf.
	 */
	public static String replaceVariables(final String string, final Map<String, ? extends Object> variables) {
		return replaceVariables(string, variables, true);
	}
	
	public static String replaceVariables(final String string, final Map<String, ? extends Object> variables, boolean caseSensitive) {
		return replaceVariables(string, variables, true, caseSensitive);
	}

	private static String replaceVariables(final String string, final Map<String, ? extends Object> variables, 
			final boolean replaceUnknownVariables, final boolean caseSensitive) {
		// With a null or empty map the input is returned untouched, so even the replace-all
		// variants keep their placeholders then.
		if (variables == null || variables.isEmpty()) return string;

		// In case-insensitive mode, lookups go through the map returned by
		// MapUtils.toCaseInsensitiveMap instead of the caller's map.
		final Map<String, ? extends Object> substitutionMap = caseSensitive ? variables : MapUtils.toCaseInsensitiveMap(variables);
		
		return transformTokens(string, VARIABLE_EXPRESSION, new IOFunction<Matcher, String>() {
			@Override
			public String perform(Matcher match) {
				String name = match.group("name");
				// Returning match.group() puts back the whole placeholder, braces included, for
				// names that are not replaced.
				if (name != null && (replaceUnknownVariables || substitutionMap.containsKey(name))) {
					return String.valueOf(substitutionMap.get(name));
				}
				return match.group();
			}
		});
	}
	
	/**
	 * The replacer is called once per occurrence, in order of appearance and without
	 * deduplication; a null result keeps the placeholder text, and a null replacer returns the
	 * input unchanged.
	 */
	public static String replaceVariables(final String string, final IOFunction<String, String> replacer) {
		if (replacer == null) return string;
		
		return transformTokens(string, VARIABLE_EXPRESSION, new IOFunction<Matcher, String>() {
			@Override
			public String perform(Matcher match) {
				String name = match.group("name");
				if (name == null) return match.group();
				String newValue = replacer.perform(name);
				return newValue != null ? newValue : match.group();
			}
		});
	}

	public static String transformTokens(String string, Collection<String> tokens, IOFunction<String, String> tokenTransformer) {
	    return transformTokens(string, tokens, tokenTransformer, null);
	}
	
    /**
     * Each non-empty token is regex-quoted and joined with "|", so tokens are matched literally;
     * null and empty tokens are skipped.
     */
    public static String transformTokens(String string, Collection<String> tokens, IOFunction<String, String> tokenTransformer,
            final IOFunction<String, String> nonTokenTransformer) {
        StringBuilder regexBuilder = new StringBuilder();
        for (String token : tokens) {
            if (token != null && !token.isEmpty()) {
                if (regexBuilder.length() > 0) regexBuilder.append("|");
                regexBuilder.append(Pattern.quote(token));
            }
        }
        
        return transformTokens(string, RegexUtils.compile(regexBuilder.toString()), new IOFunction<Matcher, String>() {
            @Override
            public String perform(Matcher match) {
                return tokenTransformer.perform(match.group());
            }
        }, nonTokenTransformer);
    }
	
	public static String transformTokens(String string, Regex tokenPattern, IOFunction<Matcher, String> tokenTransformer) {
	    return transformTokens(string, tokenPattern, tokenTransformer, null);
	}
	
	/**
	 * Text before, between and after matches goes through nonTokenTransformer, or is copied when
	 * it is null; each match goes through tokenTransformer. Any exception, from a transformer or
	 * the matcher, discards the partial result and returns the input, so "x${a}y" with a
	 * transformer returning "1" gives "x1y" or, on failure, "x${a}y".
	 */
	public static String transformTokens(String string, Regex tokenPattern, IOFunction<Matcher, String> tokenTransformer,
			final IOFunction<String, String> nonTokenTransformer) {
		StringBuilder result = new StringBuilder();
		
		try {
    		Matcher matcher = tokenPattern.matcher(string);
    		
    		int index = 0;
    		while (matcher.find()) {
    		    String nonTokenSegment = string.substring(index, matcher.start());
    		    result.append(safeStringTransform(nonTokenTransformer, nonTokenSegment, nonTokenSegment));
    		    
    			result.append(safeStringTransform(tokenTransformer, matcher, matcher.group()));
    			
    			index = matcher.end();
    		}
    		
    		// The tail after the last match, or the whole string when nothing matched.
    		String nonTokenSegment = string.substring(index, string.length());
            result.append(safeStringTransform(nonTokenTransformer, nonTokenSegment, nonTokenSegment));
    		
    		return result.toString();
		}
		catch (Exception e) {
	        return string;
		}
	}

	/**
	 * A missing transformer leaves the segment as it was, but a transformer returning null removes
	 * it by contributing an empty string.
	 */
	private static <T> String safeStringTransform(final IOFunction<T, String> transformer, T input, String nopValue) {
	    if (transformer == null) {
	        return nopValue;
	    }
	    
	    String result = transformer.perform(input);
	    return result != null ? result : "";
	}
	
	/**
	 * Literal occurrences of the map keys are replaced by their values; with {"a" to "1"},
	 * "banana" becomes "b1n1n1", and a key mapped to null is removed.
	 */
	public static String substituteTokens(String string, final Map<String, String> substitutions) {
		return transformTokens(string, substitutions.keySet(), new IOFunction<String, String>() {
			@Override
			public String perform(String token) {
				return substitutions.get(token);
			}
		});
	}

	/**
	 * Yields one compiled regex per expression, in list order.
	 */
	public static List<Regex> compileWildcardRegexes(List<String> wildcardExpressions) {
		List<Regex> result = new ArrayList<>();

		for (String wildcardExpression : wildcardExpressions) {
			result.add(RegexUtils.compile(createWildcardRegex(wildcardExpression)));
		}
		
		return result;
	}
	
    /**
     * Converts a wildcard expression, where * matches any text, into a case-insensitive regex.
     */
    public static String createWildcardRegex(String wildcardExpression) {
        // The (?is) flags make the match case-insensitive and let the dot cross line breaks, so *
        // also spans newlines.
        StringBuilder regex = new StringBuilder("(?is)");
        
        // The -1 limit keeps trailing empty parts so a trailing * still emits ".*": "a*b*" splits
        // into ["a", "b", ""] and yields (?is)\Qa\E.*\Qb\E.*.
        String[] parts = wildcardExpression.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i > 0) {
                regex.append(".*");
            }
            if (part.length() > 0) {
                regex.append(Pattern.quote(part));
            }
        }
        
        return regex.toString();
    }
    
    /**
     * The trimmed text must be wrapped in matching single or double quotes on one line. Its body
     * may hold the delimiter only when escaped, and may only use escapes that
     * convertFromJavaString accepts: 'it\'s' passes, while 'it's' and "\q" fail.
     */
    public static boolean isValidGroovyString(String str) {
    	str = str.trim();
    	
    	// Because the pattern needs two quote chars, a string of length one cannot pass, which
    	// keeps charAt(0) and the substring below within bounds.
    	if (!str.matches("('.*')|(\".*\")")) return false;
    	
    	char literalChar = str.charAt(0);
    	str = str.substring(1, str.length() - 1);
    	
    	boolean inEscape = false;
    	for (char c : str.toCharArray()) {
    		if (inEscape) {
    			inEscape = false;
    		}
    		else {
    			if (c == literalChar) return false;
    			// A backslash escapes only the next char, so an escaped backslash leaves the
    			// following delimiter quote unescaped and rejected.
    			if (c == '\\') inEscape = true;
    		}
    	}
    	
    	try {
    		convertFromJavaString(str);
    	}
    	catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
	/**
	 * Decodes the escapes \t \n \r \f \b \" \' and \\; any other escape, or a backslash at the
	 * end, throws IllegalArgumentException, and chars outside escapes are copied unchanged.
	 */
	public static String convertFromJavaString(String s) {
	    StringBuilder outBuffer = new StringBuilder();
	    
	    for (int i = 0; i < s.length(); i++) {
	    	char c = s.charAt(i);
	    	if (c == '\\') {
	    		i++;
	    		if (i >= s.length()) {
					// The reported position is the index just past the backslash, which equals the
					// string length here.
					throw new IllegalArgumentException(String.format("Expected escape character after \\ at position %d", i));
	    		}
    			c = s.charAt(i);
    			if (c == 't') c = '\t'; 
    			else if (c == 'n') c = '\n'; 
    			else if (c == 'r') c = '\r'; 
    			else if (c == 'f') c = '\f'; 
    			else if (c == 'b') c = '\b'; 
    			else if (c == '\"') c = '\"'; 
    			else if (c == '\'') c = '\''; 
    			else if (c == '\\') c = '\\'; 
    			else throw new IllegalArgumentException(String.format("Illegal escape character \\%c", c));
    			outBuffer.append(c);
	    	}
	    	else {
	    		outBuffer.append(c);
	    	}
	    }
	    
	    return outBuffer.toString();
	}
    
    /**
     * Encodes the control chars, double quote and backslash as escapes that convertFromJavaString
     * decodes back; single quotes are copied as is and decode unchanged.
     */
    public static String convertToJavaString(String s) {
        StringBuilder outBuffer = new StringBuilder();
        
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\t': outBuffer.append("\\t"); break;
                case '\n': outBuffer.append("\\n"); break;
                case '\r': outBuffer.append("\\r"); break;
                case '\f': outBuffer.append("\\f"); break;
                case '\b': outBuffer.append("\\b"); break;
                case '\"': outBuffer.append("\\\""); break;
                case '\\': outBuffer.append("\\\\"); break;
                default: outBuffer.append(c); break;
            }
        }
        return outBuffer.toString();
    }
    
    public static boolean isTokenAtIndex(String token, char[] charSequence, int index) {
        // A null or empty token, or one that would run past the end of the array from index, never
        // matches.
        if (token == null || token.length() == 0 || (token.length() + index) > charSequence.length) {
            return false;
        }
        
        for (int i = 0; i < token.length(); i++) {
            char c1 = token.charAt(i);
            char c2 = charSequence[index + i];
            
            if (c1 != c2) {
                return false;
            }
        }
        
        return true;
    }
    
    public static String ltrim(String s) {
        return trim(s, true, false);
    }
    
    public static String ltrim(String s, char... trimChars) {
    	return trim(s, true, false, trimChars);
    }

    public static String rtrim(String s) {
        return trim(s, false, true);
    }

    public static String rtrim(String s, char... trimChars) {
    	return trim(s, false, true, trimChars);
    }
    
    public static String trim(String s, char... trimChars) {
    	return trim(s, true, true, trimChars);
    }
    
    /**
     * With no trimChars, chars for which Character.isWhitespace holds are stripped; otherwise any
     * char in trimChars is. The left pass runs first and the right pass trims what remains, so
     * trim("--a-b--", '-') gives "a-b", and an all-trimmed string becomes "".
     */
    private static String trim(String s, boolean trimLeft, boolean trimRight, char... trimChars) {
    	String trimCharString = (trimChars.length > 0 ? new String(trimChars) : null);
    	
    	if (trimLeft) {
	        int startIndex = 0;
	        for (; startIndex < s.length(); startIndex++) {
	        	char c = s.charAt(startIndex);
	        	if (!(trimCharString != null ? trimCharString.contains(Character.toString(c)) : Character.isWhitespace(c))) break;
	        }
	        s = s.substring(startIndex);
    	}

    	if (trimRight) {
    		int endIndex = s.length();
	        for (; endIndex > 0; endIndex--) {
	        	char c = s.charAt(endIndex - 1);
	        	if (!(trimCharString != null ? trimCharString.contains(Character.toString(c)) : Character.isWhitespace(c))) break;
	        }
	        s = s.substring(0, endIndex);
    	}
    	
        return s;
    }

    public static boolean isEmptyOrNull(String s) {
		// Whitespace-only strings count as empty; nullIfEmpty and blankIfEmpty return other
		// strings untrimmed.
		return s == null || s.trim().isEmpty();
    }
    
    public static String nullIfEmpty(String s) {
		return isEmptyOrNull(s) ? null : s;
    }
    
    public static String blankIfEmpty(String s) {
		return isEmptyOrNull(s) ? "" : s;
    }
    
    /**
     * Occurrences are counted left to right without overlap: "aaaa" with "aa" gives 2, and an
     * empty token gives 0.
     */
    public static int getTokenCount(String s, String token) {
    	int count = 0;
    	int nextIndex;
    	
    	int offset = 0;
    	if (token.isEmpty()) return count;
    	while (offset < s.length() && (nextIndex = s.indexOf(token, offset)) != -1) {
    		offset = nextIndex + token.length();
    		count++;
    	}
    	
    	return count;
    }
}
