package org.nordador.orqa.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utilities for manipulating Maps in various ways.
 *
 */
public class MapUtils {
	
	public static final int DEFAULT_NUM_DISPLAY_MAP_ENTRIES = 30;

	/**
	 * Default quote character; a quote character inside a key or value is written twice, so ab"c
	 * becomes "ab""c".
	 */
	public static final char DEFAULT_QUOTE_TOKEN = '"';
	private static final String EQUALS_TOKEN = "=";
	private static final String SEPARATOR_TOKEN = ",";
	private static final String ETC_TOKEN = "...";

	/**
	 * Create a map from pairs of keys and values, given in an alternating
	 * fashion, i.e. [key, value, key, value, ...]. Null values are allowed.
	 * 
	 * @param keyValuePairs
	 * @return
	 */
	public static Map<String, String> newMap(String... keyValuePairs) {
		// LinkedHashMap keeps argument order; a repeated key keeps its first position but takes
		// the last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Stepping in pairs up to length-1 means an odd trailing key has no value and is dropped,
		// so newMap("a", "1", "b") gives {a=1}.
		for (int i=0; i < keyValuePairs.length-1; i+=2) {
			map.put(keyValuePairs[i], keyValuePairs[i+1]);
		}
		return map;
	}
	
	private static String mapObjectToString(Object o, char quoteToken) {
		// Null is written bare, so parsing turns it back into null, while a quoted "null" stays
		// the four-letter text.
		if (o == null) {
			return "null";
		}
		StringBuilder result = new StringBuilder();
		String doubleQuoteToken = new StringBuilder().append(quoteToken).append(quoteToken).toString();
		result.append(quoteToken);
		result.append(o.toString().replace(Character.toString(quoteToken), doubleQuoteToken));
		result.append(quoteToken);
		return result.toString();
	}

	/**
	 * Given a map, create a representation of it in a form that may be parsed
	 * by {@link #mapFromReparsableString(String)}. Keys and values are quoted,
	 * with quote characters inside them doubled. If the number of entries
	 * exceeds {@code maxEntries}, the remaining entries are replaced with "...".
	 * 
	 * @param map
	 * @param maxEntries Maximum entries per map.  Set to null for no limit.
	 * @param obscurePasswords Option to replace any value whose key is a password parameter
	 * with stars.
	 * @return
	 */
	public static String mapToReparsableString(Map<?, ?> map, Integer maxEntries, boolean obscurePasswords) {
		return mapToReparsableString(map, maxEntries, obscurePasswords, DEFAULT_QUOTE_TOKEN);
	}
	
	/**
	 * Output example with maxEntries 2 over three entries: {"a"="1", "b"="2", ...}; with
	 * maxEntries 0 and a non-empty map it is {...}.
	 */
	public static String mapToReparsableString(Map<?, ?> map, Integer maxEntries, boolean obscurePasswords, char quoteToken) {
		StringBuilder result = new StringBuilder();
		result.append("{");
		int entryCount = 0;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// The separator is written before the limit check, so truncated output always ends
			// with ", ...".
			if (entryCount > 0) {
				result.append(", ");
			}
			if (maxEntries != null) {
				if (entryCount >= maxEntries) {
					result.append(ETC_TOKEN);
					break;
				}
			}
			Object key = entry.getKey();
			Object value = entry.getValue();
			// The key goes through String.valueOf, so a null key is checked as the text "null".
			if (obscurePasswords && PasswordUtils.isPasswordParameter(String.valueOf(key))) {
				value = PasswordUtils.replaceWithStars(String.valueOf(value));
			}
			result.append(mapObjectToString(key, quoteToken));
			result.append(EQUALS_TOKEN);
			result.append(mapObjectToString(value, quoteToken));
			entryCount++;
		}
		result.append("}");
		return result.toString();
	}

	/**
	 * Determines whether a string equals the part of the queue
	 * 
	 * @param token
	 * @param c
	 * @param charQueue
	 *            Read only: do not poll/add items to this queue!
	 * @return
	 */
	private static boolean isToken(String token, char c, LinkedList<Character> charQueue) {
		// The first character c has already been polled from the queue, so the queue needs one
		// character fewer than the token.
		if (token.length() > charQueue.size()+1) {
			return false;
		}
		for (int i=0; i < token.length(); i++) {
			char c1 = token.charAt(i);
			// Matches c followed by peeked queue characters without consuming them; the caller
			// still reads those characters one by one.
			char c2 = (i == 0) ? c : charQueue.get(i-1);
			if(c1 != c2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Split a string representation of a map into tokens
	 *
	 * @param mapString
	 * @return
	 * @throws IllegalArgumentException
	 */
	private static List<String> splitMapTokens(String mapString, char... quoteTokens) throws IllegalArgumentException {
		List<String> tokens = new ArrayList<String>();
		Map<Character, Boolean> inQuotes = new HashMap<Character, Boolean>(); // is escaped token in Quotes (true)
		for (char c : quoteTokens) {
			inQuotes.put(c, false);
		}
		StringBuilder tokenBuffer = new StringBuilder();
		LinkedList<Character> charQueue = StringUtils.stringToList(mapString);
		while(!charQueue.isEmpty()) {
			Character c = charQueue.poll();
			// Quotes are only opened from the unquoted state, so at most one quote character is
			// open at a time.
			if(inQuotes.containsValue(true)) {
				handleQuotedChar(tokens, tokenBuffer, c, charQueue, inQuotes);
			} else { // not inQuotes
				boolean ellipsisDetected = handleUnquotedChar(tokens, tokenBuffer, c, charQueue, inQuotes);
				if (ellipsisDetected) {
					// the map was truncated at ETC_TOKEN, so nothing after it is read
					break;
				}
			}
		}
		// Add last value if any
		if(tokenBuffer.length() > 0) {
			String currentTokenString = tokenBuffer.toString();
			if (currentTokenString.equals("null")) {
				currentTokenString = null;
			}
			tokens.add(currentTokenString);
		}
		// An unclosed quote is rejected only after the whole input is read.
		if(inQuotes.containsValue(true)) {
			throw new IllegalArgumentException("Unterminated Quotes");
		}
		return tokens;
	}

	/**
	 * Inside quotes, a doubled quote character adds one quote character, and a single one closes
	 * the token.
	 */
	private static void handleQuotedChar(List<String> tokens, StringBuilder tokenBuffer, Character c, LinkedList<Character> charQueue, Map<Character, Boolean> inQuotes) {
		boolean isQuoteChar = false;
		for (Map.Entry<Character, Boolean> entry : inQuotes.entrySet()) {
			Character quoteToken = entry.getKey();
			boolean inCurrentQuotes = entry.getValue();
			if (inCurrentQuotes && (c == quoteToken)) {
				isQuoteChar = true;
				Character nextC = charQueue.peek();
				if(nextC == quoteToken) {
					// Escaped Double Quote characters are turned into 1
					tokenBuffer.append(c); // variable c is one escaped character
					charQueue.poll();
				} else {
					inQuotes.put(quoteToken, false); // end quotes
					// A closing quote always emits a token, so "" gives an empty string and "null"
					// gives the text null, never a null.
					tokens.add(tokenBuffer.toString());
					tokenBuffer.setLength(0);
				}
			}
		}
		if (!isQuoteChar) {
			tokenBuffer.append(c);
		}
	}

	private static boolean handleUnquotedChar(List<String> tokens, StringBuilder tokenBuffer, Character c, LinkedList<Character> charQueue, Map<Character, Boolean> inQuotes) {
		// Any configured quote character opens quotes, even in the middle of an unquoted word.
		if(inQuotes.containsKey(c)) {
			// Quote tokens always escape to quotes
			inQuotes.put(c, true);
		} else if(isToken(EQUALS_TOKEN, c, charQueue) || isToken(SEPARATOR_TOKEN, c, charQueue) || isToken(ETC_TOKEN, c, charQueue) || (c == ' ')) {
			if(tokenBuffer.length() > 0) {
				String currentTokenString = tokenBuffer.toString();
				// Only an unquoted null becomes a null key or value.
				if (currentTokenString.equals("null")) {
					currentTokenString = null;
				}
				tokens.add(currentTokenString); // Split map values at '=' or ','
				tokenBuffer.setLength(0);
			}
			if(isToken(EQUALS_TOKEN, c, charQueue)) {
				tokens.add(EQUALS_TOKEN);
			}
			if(isToken(SEPARATOR_TOKEN, c, charQueue)) {
				tokens.add(SEPARATOR_TOKEN);
			}
			// Reaching "..." stops tokenizing, so anything after it is ignored and the truncated
			// map parses without error.
			if(isToken(ETC_TOKEN, c, charQueue)) {
				return true;
			}
		} else {
			tokenBuffer.append(c);
		}
		return false;
	}

	/**
	 * Parses the string representation of a map, as created by
	 * {@link #mapToReparsableString(Map, Integer, boolean)}, back into a map.
	 * 
	 * @param mapString
	 * @return
	 */
	public static Map<String, String> mapFromReparsableString(String mapString) throws IllegalArgumentException {
		return mapFromReparsableString(mapString, DEFAULT_QUOTE_TOKEN);
	}
	
	/**
	 * @param mapString
	 * @param quoteTokens
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Map<String, String> mapFromReparsableString(String mapString, char... quoteTokens) throws IllegalArgumentException {
		// Expects tokens in the order key, =, value, then an optional comma; any other order
		// throws with the offending token as the message. "{}" gives an empty map.
		Map<String, String> result = new LinkedHashMap<String, String>();
		// Whitespace around the braces is allowed, but the braces themselves are required.
		mapString = mapString.trim();
		if ((!mapString.startsWith("{")) || (!mapString.endsWith("}"))) {
			throw new IllegalArgumentException("Map must start and end with braces {}");
		}
		mapString = mapString.substring(1, mapString.length()-1);
		List<String> tokens = splitMapTokens(mapString, quoteTokens);
		while(!tokens.isEmpty()) {
			String key = tokens.remove(0);
			if(tokens.isEmpty() || EQUALS_TOKEN.equals(key) || SEPARATOR_TOKEN.equals(key)) {
				throw new IllegalArgumentException(key);
			}
			String equalsToken = tokens.remove(0);
			if(!EQUALS_TOKEN.equals(equalsToken)) {
				throw new IllegalArgumentException(equalsToken);
			} else if(tokens.isEmpty()) {
				result.put(key, null);
				break;
			}
			String value = tokens.remove(0);
			if(EQUALS_TOKEN.equals(value) || SEPARATOR_TOKEN.equals(value)) {
				throw new IllegalArgumentException(value);
			}
			// A repeated key overwrites the earlier value but keeps its first position.
			result.put(key, value);
			if(!tokens.isEmpty()) {
				String separatorToken = tokens.remove(0);
				validateSeparatorToken(separatorToken);
			}
		}
		return result;
	}

	private static void validateSeparatorToken(String separatorToken) {
		if(!SEPARATOR_TOKEN.equals(separatorToken)) {
			throw new IllegalArgumentException(separatorToken);
		}
	}

	/**
	 * Create a map from the array: each map key and value will be the same,
	 * i.e. map.get("foo").equals("foo")
	 * 
	 * @param list
	 * @return
	 */
	public static <T> LinkedHashMap<T, T> listToMap(final T[] list) {
		return listToMap(Arrays.asList(list));
	}

	/**
	 * Create a map from the collection: each map key and value will be the
	 * same, i.e. map.get("foo").equals("foo")
	 * 
	 * @param list
	 * @return
	 */
	public static <T> LinkedHashMap<T, T> listToMap(final Collection<T> list) {
		LinkedHashMap<T, T> result = new LinkedHashMap<T, T>();
		for (T e : list) {
			result.put(e, e);
		}
		return result;
	}

	/**
	 * Add or replace key-value pairs in a {@link Map<String, String>} that
	 * represents the environment. Entries with a null value are removed.
	 * 
	 * @param environment
	 *            the map to modify with new environment values
	 * @param newVariables
	 *            the new values to put into the environment.
	 */
	public static void updateEnvironmentMap(Map<String, String> environment, Map<?, ?> newVariables) {
		// Null or blank keys are skipped; values are stored as toString.
		if (newVariables != null) {
			for (Map.Entry<?, ?> entry : newVariables.entrySet()) {
				if (entry.getKey() != null) {
					if (!entry.getKey().toString().trim().isEmpty()) {
						if (entry.getValue() == null) {
							environment.remove(entry.getKey().toString());
						} else {
							environment.put(entry.getKey().toString(), entry.getValue().toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Enable or disable write capabilities on a {@link WriteProtectedMap}.
	 * 
	 * @param writeProtectedMap
	 * @param writeEnabled
	 */
	public static <K, V> void setWriteEnabledOnProtectedMap(WriteProtectedMap<K, V> writeProtectedMap, boolean writeEnabled) {
		writeProtectedMap.setWriteEnabled(writeEnabled);
	}

	
	public static <K, V> void addMapModificationListener(WriteProtectedMap<K, V> writeProtectedMap, MapModificationListener<K, V> listener) {
		writeProtectedMap.addMapModificationListener(listener);
	}
	
	public static <K, V> List<MapModificationListener<K, V>> getMapModificationListeners(WriteProtectedMap<K, V> writeProtectedMap) {
		return writeProtectedMap.getMapModificationListeners();
	}

	/**
	 * Put something directly onto a {@link WriteProtectedMap}, bypassing the
	 * write protection and the modification listeners.
	 */
	public static <K, V> V forcePutToProtectedMap(WriteProtectedMap<K, V> writeProtectedMap, K key, V value) {
		return writeProtectedMap.forcePut(key, value);
	}
	
	/**
	 * Remove something directly from a {@link WriteProtectedMap}, bypassing the
	 * write protection and the modification listeners.
	 */
	public static <K, V> V forceRemoveFromProtectedMap(WriteProtectedMap<K, V> writeProtectedMap, Object key) {
		return writeProtectedMap.forceRemove(key);
	}
	
	
	public static <V> Map<String, V> toCaseInsensitiveMap(Map<String, V> source) {
		// Keys that differ only in case collapse into one entry, and the value read last from the
		// source wins. Under this comparator a null key throws NullPointerException.
		Map<String, V> caseInsensitiveMap = new TreeMap<String, V>(String.CASE_INSENSITIVE_ORDER);
		caseInsensitiveMap.putAll(source);
		return caseInsensitiveMap;
	}


	/**
	 * Every call asks getWrappedMap() again, so a subclass may return a different map over time.
	 */
	public abstract static class WrapperMap<K, V> implements Map<K, V> {

		public abstract Map<K, V> getWrappedMap();

		@Override
		public int size() {
			return getWrappedMap().size();
		}

		@Override
		public boolean isEmpty() {
			return getWrappedMap().isEmpty();
		}

		@Override
		public boolean containsKey(Object key) {
			return getWrappedMap().containsKey(key);
		}

		@Override
		public boolean containsValue(Object value) {
			return getWrappedMap().containsValue(value);
		}

		@Override
		public V get(Object key) {
			return getWrappedMap().get(key);
		}

		@Override
		public V put(K key, V value) {
			return getWrappedMap().put(key, value);
		}

		@Override
		public V remove(Object key) {
			return getWrappedMap().remove(key);
		}

		@Override
		public void putAll(Map<? extends K, ? extends V> map) {
			getWrappedMap().putAll(map);
		}

		@Override
		public void clear() {
			getWrappedMap().clear();
		}

		@Override
		public Set<K> keySet() {
			return getWrappedMap().keySet();
		}

		@Override
		public Collection<V> values() {
			return getWrappedMap().values();
		}

		@Override
		public Set<Entry<K, V>> entrySet() {
			return getWrappedMap().entrySet();
		}

	}

	/**
	 * Utility class for building up maps with a fluent API.
	 *
	 */
	public static class MapBuilder<K, V> {
		private LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
		
		public MapBuilder<K, V> put(K key, V value) {
			map.put(key, value);
			return this;
		}
		
		public MapBuilder<K, V> p(K key, V value) {
			return put(key, value);
		}

		public MapBuilder<K, V> putAll(Map<K, V> other) {
			map.putAll(other);
			return this;
		}
		
		public MapBuilder<K, V> pA(Map<K, V> other) {
			return putAll(other);
		}

		/**
		 * build and buildLinked return the builder's own map, not a copy, so later puts on the
		 * builder show up in it.
		 */
		public Map<K, V> build() {
			return map;
		}
		
		public LinkedHashMap<K, V> buildLinked() {
			return map;
		}

		public Map<K, V> buildImmutable() {
			// A read-only view over the builder's map, so later builder puts still show through
			// it.
			return Collections.unmodifiableMap(map);
		}

	}

	/**
	 * A {@link ConcurrentHashMap} that disallows the user from calling mutator methods (put, putAll, remove and clear)
	 * unless the write-enabled property of the map has been set to true.
	 * <p/>
	 * A protected map also allows the user to register {@link MapModificationListener}s: callback devices that signal
	 * when a sanctioned write occurs. Forced writes do not notify the listeners.
	 * <p/>
	 *
	 */
	public static class WriteProtectedMap<K, V> extends ConcurrentHashMap<K, V> {

		private static final long serialVersionUID = 6007079080115582325L;
		/**
		 * New maps start read-only; only setWriteEnabled or the force methods change them.
		 */
		private boolean writeEnabled = false;
		private transient List<MapModificationListener<K, V>> mapModificationListeners = new ArrayList<MapUtils.MapModificationListener<K, V>>();

		@Override
		public void clear() {
			if (!this.writeEnabled) {
				throw new UnsupportedOperationException();
			}
			// Listeners run before the write, so an exception from a listener stops the write from
			// happening.
			for (MapModificationListener<K, V> mapModificationListener : mapModificationListeners) {
				mapModificationListener.clear();
			}
			super.clear();
		}

		@Override
		public V put(K key, V value) {
			if (!this.writeEnabled) {
				throw new UnsupportedOperationException();
			}
			for (MapModificationListener<K, V> mapModificationListener : mapModificationListeners) {
				mapModificationListener.put(key, value);
			}
			return super.put(key, value);
		}

		@Override
		public void putAll(Map<? extends K, ? extends V> m) {
			if (!this.writeEnabled) {
				throw new UnsupportedOperationException();
			}
			for (MapModificationListener<K, V> mapModificationListener : mapModificationListeners) {
				mapModificationListener.putAll(m);
			}
			super.putAll(m);
		}

		@Override
		public V remove(Object key) {
			if (!writeEnabled) {
				throw new UnsupportedOperationException();
			}
			for (MapModificationListener<K, V> mapModificationListener : mapModificationListeners) {
				mapModificationListener.remove(key);
			}
			return super.remove(key);
		}

		void setWriteEnabled(boolean writeEnabled) {
			this.writeEnabled = writeEnabled;
		}

		V forcePut(K key, V value) {
			return super.put(key, value);
		}

		V forceRemove(Object key) {
			return super.remove(key);
		}

		void addMapModificationListener(MapModificationListener<K, V> mapModificationListener) {
			this.mapModificationListeners.add(mapModificationListener);
		}

		List<MapModificationListener<K, V>> getMapModificationListeners() {
			// Returns a copy, so callers cannot change the registered listeners through the
			// result.
			return new ArrayList<MapModificationListener<K,V>>(mapModificationListeners);
		}

		// The listeners are transient, so a deserialized map starts without any.
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			mapModificationListeners = new ArrayList<MapUtils.MapModificationListener<K, V>>();
		}
	}

	public interface MapModificationListener<K, V> {

		void clear();
		void put(K key, V value);
		void putAll(java.util.Map<? extends K,? extends V> m);
		void remove(Object key);

	}
}
