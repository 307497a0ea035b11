package org.nordador.orqa.core;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes delimited value lists in a CSV-like form. A value that starts with a quote
 * character is quoted, a doubled quote inside it stands for one quote, and a line break ends a
 * line of values.
 */
public class ListUtils {
	
	/**
	 * The common whitespace separators
	 */
	public static final List<String> WHITESPACE_SEPARATORS = Arrays.asList(" ", "\t");
	
	/**
	 * The single and double quote characters
	 */
	public static final List<Character> SINGLE_AND_DOUBLE_QUOTE_CHARACTERS = Arrays.asList('"', '\'');
	
	private static final String DEFAULT_SEPARATOR = ",";
	private static final char DEFAULT_QUOTE_CHARACTER = '"';
	
	/**
	 * Parses a String into a list of values
	 * @param list
	 * @return
	 */
	public static List<String> stringToList(String list) {
		// With no separator or quote character given, readList falls back to "," and '"'.
		return stringToList(list, (String) null, (Character) null);
	}

	/**
	 * Parses a String into a list of values
	 * @param list
	 * @param separator
	 * @param quoteCharacter
	 * @return
	 */
	public static List<String> stringToList(String list, String separator, Character quoteCharacter) {
		return stringToList(list,
				separator == null ? null : Arrays.asList(separator),
				quoteCharacter == null ? null : Arrays.asList(quoteCharacter));
	}

	/**
	 * Parses a String into a list of values
	 * @param list
	 * @param separators
	 * @param quoteCharacters
	 * @return
	 */
	public static List<String> stringToList(String list, List<String> separators, List<Character> quoteCharacters) {
		try {
			final SimpleListConsumer listConsumer = new SimpleListConsumer();
			// readList closes the reader it is given, so the StringReader needs no separate close.
			readList(new StringReader(list), separators, quoteCharacters, listConsumer);
			return listConsumer.getList();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers further up can still see
			// that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Writes a list of values to a String
	 * @param list
	 * @param separator
	 * @param quoteChar
	 * @return
	 */
	public static String listToString(Collection<?> list, String separator, Character quoteChar) {
		try (final StringWriter stringWriter = new StringWriter()) {
			writeList(list, stringWriter, separator, quoteChar);
			return stringWriter.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes a list of values in CSV syntax.
	 * @param list is the list of values to write. 
	 * @param writer is the target Writer
	 * @param separator is the list separator used to separate the values. If null, ',' is used. 
	 * @param quoteChar is the character to use for (de)quoting items. If null, '"' is used.
	 * @throws IOException
	 */
	public static void writeList(Collection<?> list, Writer writer, String separator, Character quoteChar) throws IOException {
		// find a proper separator and quote character
		if (separator == null || separator.isEmpty()) separator = DEFAULT_SEPARATOR;
		if (quoteChar == null) quoteChar = DEFAULT_QUOTE_CHARACTER;
		// write the list
		int i = 0;
		// Null values write nothing between separators, so they read back as empty strings. An
		// empty collection writes nothing at all.
		for (Object value : list) {
			if (i++ > 0)
				writer.write(separator);
			if (value != null) writeValue(valueToString(value), writer, separator, quoteChar);
		}
	}
	
	/**
	 * Writes a single value, quoting it if needed.
	 */
	private static void writeValue(String value, Writer writer, String separator, Character quoteChar) throws IOException {
		// check if the text contains one or more quote characters. Then we need to write it
		// handling any quote character.
		int quoteIndex = value.indexOf(quoteChar);
		// A value holding the quote character is always quoted, which also covers any separator or
		// line break in it.
		if (quoteIndex != -1) {
			writer.write(quoteChar);
			// write first section
			int lastQuoteIndex = 0;
			while (quoteIndex != -1) {
				// Each chunk ends with the quote found, and the next chunk starts at that same
				// quote, so every quote is written twice. Example: a"b becomes "a""b".
				writer.write(value.substring(lastQuoteIndex, quoteIndex+1));
				lastQuoteIndex = quoteIndex;
				quoteIndex = value.indexOf(quoteChar, quoteIndex+1);
			}
			writer.write(value.substring(lastQuoteIndex));
			writer.write(quoteChar);
		}
		// if the value contains the separator, CR or LF, it needs to be quoted
		else if (value.indexOf(separator) != -1 ||
				 value.indexOf('\r') != -1 ||
				 value.indexOf('\n') != -1) {
			// Without quotes, a separator would split this value and CR or LF would end the line
			// when it is read back.
			writer.write(quoteChar);
			writer.write(value);
			writer.write(quoteChar);
		} else {
			writer.write(value);
		}
	}
	
	/**
	 * This returns the string of the specified value ignoring localization
	 * @param value
	 * @return the string of the specified value ignoring localization
	 */
	private static String valueToString(Object value) {
		if (value == null) return "";
		if (value instanceof Number) {
			final Number number = (Number) value;
			if (number instanceof Integer ||
				number instanceof Long ||
				number instanceof Short ||
				number instanceof NumberUtils.CoercedBigDecimal) return number.toString();
			
			BigDecimal bd = null;
			if (number instanceof Float) {
				Float f = Math.abs((Float) number);
				// Float.toString uses plain notation only for magnitudes from 0.001 up to 10^7.
				// Outside that range it switches to scientific notation, so such values go through
				// toPlainString instead. Zero also lands here and prints "0".
				if (f < 10000000 && f >= 0.001f) {
					return number.toString();
				} else {
					// BigDecimal(float) keeps the exact binary value. NaN or infinity make this
					// constructor throw NumberFormatException.
					bd = new BigDecimal(((Float) number));
				}
			} else if (number instanceof Double) {
				Double d = Math.abs((Double) number);
				if (d < 10000000 && d >= 0.001d) {
					return number.toString();
				} else {
					// Same range rule as for Float. NaN or infinity also throw
					// NumberFormatException here.
					bd = new BigDecimal(((Double) number));
				}
			} else if (number instanceof BigDecimal) {
				bd = (BigDecimal) number;
			} else {
				// Other Number types such as Byte or BigInteger go through doubleValue, so digits
				// beyond double precision are lost.
				bd = new BigDecimal(number.doubleValue());
			}
			return bd.toPlainString();
		} else {
			return value.toString();
		}
	}
	
	/**
	 * This is a consumer for reading a list of values.
	 */
	public interface ListConsumer {
		
		/**
		 * This gets called when a list item is read. 
		 * @param row is the list item (always a String).
		 * @throws InterruptedException
		 * @throws IOException
		 */
		void newListEntry(String row) throws InterruptedException, IOException;

		/**
		 * This gets called at the end of a line. 
		 * @throws InterruptedException
		 * @throws IOException
		 */
		void endOfLine() throws InterruptedException, IOException;
	}
	
	/**
	 * This does not interpret the String values of the list.
	 */
	public static class SimpleListConsumer implements ListConsumer {

		/**
		 * Entries of all lines go into one flat list, and endOfLine is ignored.
		 */
		public List<String> list = new ArrayList<String>();
		
		@Override
		public void newListEntry(String row) {
			list.add(row);
		}

		@Override
		public void endOfLine() {
			
		}
		
		public List<String> getList() {
			return list;
		}
	}

	/**
	 * Parses list of values and passes the values to the given {@link ListConsumer}.<p>
	 * This variant accepts only one separator string and one quote character.
	 * @param listReader is the Reader to read the list.
	 * @param separator is the separator string which separates the values in the list. If this is <code>null</code>, <code>,</code> is used.
	 * @param quoteCharacter is the quote character used to quote values. If this is <code>null</code>, <code>"</code> is used.
	 * @param listConsumer is the {@link ListConsumer} to call for every list entry and for every end of line.
	 * @throws IOException is thrown if I/O fails.
	 * @throws InterruptedException is thrown if the thread is interrupted. 
	 */
	public static void readList(Reader listReader, String separator, Character quoteCharacter, ListConsumer listConsumer) throws IOException, InterruptedException {
		readList(listReader,
				separator == null ? null : Arrays.asList(separator),
				quoteCharacter == null ? null : Arrays.asList(quoteCharacter),
				listConsumer);
	}
	
	/**
	 * Parses list of values and passes the values to the given {@link ListConsumer}.<p>
	 * This variant accepts one or more separator string and one or more quote character.
	 * @param listReader is the Reader to read the list.
	 * @param separators are the separator strings which separate the values in the list. If this is <code>null</code> or empty, <code>,</code> is used.
	 * @param quoteCharacters are the quote characters used to quote values. If this is <code>null</code> or empty, <code>"</code> is used.
	 * @param listConsumer is the {@link ListConsumer} to call for every list entry and for every end of line.
	 * @throws IOException is thrown if I/O fails.
	 * @throws InterruptedException is thrown if the thread is interrupted. 
	 */
	public static void readList(Reader listReader, List<String> separators, List<Character> quoteCharacters, ListConsumer listConsumer) throws IOException, InterruptedException {
		// find a proper separator and quote character
		if (separators == null || separators.isEmpty()) separators = Arrays.asList(DEFAULT_SEPARATOR);
		if (quoteCharacters == null || quoteCharacters.isEmpty()) quoteCharacters = Arrays.asList(DEFAULT_QUOTE_CHARACTER);
		// Every separator must be non-empty. An empty one makes separatorChars[0] fail, and if all
		// are empty the buffer size below becomes negative.
		int maxSeparatorLength = 0;
		for (String separator : separators) maxSeparatorLength = Math.max(separator.length(), maxSeparatorLength);
		
		List<char[]> allSeparatorChars = new ArrayList<>(separators.size());
		for (String separator : separators) allSeparatorChars.add(separator.toCharArray());
		
		// now read the values
		try (Reader closeableReader = listReader;
				PushbackReader reader = new PushbackReader(closeableReader, maxSeparatorLength)) {
			// The pushback capacity and this buffer cover the up to length-1 characters read ahead
			// after a separator's first character. They are unread when the rest does not match.
			final char[] seperatorBuffer = new char[maxSeparatorLength-1];
			// Empty input produces no entries and no endOfLine call.
			int ch = reader.read();
			readLines: while (ch != -1) {
				// after a separator the next value is always read, so a trailing separator yields an empty value
				while (true) {
					StringBuilder value = new StringBuilder();
					// read a quoted value
					if (quoteCharacters.contains((char) ch)) {
						// A quote counts only as the first character of a value. Quotes later in
						// an unquoted value are kept as literal characters.
						@SuppressWarnings("all")
						final Character quoteCharacter = (char) ch;
						// Inside quotes, separators and line breaks stay part of the value.
						// Reaching end of input here ends the value without error.
						while ((ch = reader.read()) != -1) {
							if (ch == quoteCharacter) {
								ch = reader.read();
								// A doubled quote appends one quote. Any other character after the
								// closing quote falls through to the unquoted loop, so "ab"cd
								// reads as abcd.
								if (ch != quoteCharacter) {
									break;
								}
							}
							value.append((char) ch);
						}
					}
					// now read an unquoted value
					while (true) {
						boolean isSeparator = false;
						// Separators are tried in list order and the first full match wins, so one
						// that is a prefix of a later one shadows it. Example: with "," listed
						// before ",,", the text a,,b reads as a, an empty string and b.
						for (char[] separatorChars : allSeparatorChars) {
							if (ch == separatorChars[0]) {
								int bytesRead = separatorChars.length == 1 ? 0 : reader.read(seperatorBuffer, 0, separatorChars.length-1);
								
								// A short read or end of input (-1) counts as no match.
								isSeparator = bytesRead == separatorChars.length-1;
								for (int i=0; isSeparator && i<bytesRead; i++) {
									if (seperatorBuffer[i] != separatorChars[i+1]) isSeparator = false;
								}
								// if we didn't read the expected separator, then unread the read characters
								if (!isSeparator) {
									// the expected separator is not found, unread all characters
									for (int i=bytesRead-1; i>=0; i--) reader.unread(seperatorBuffer[i]);
								}
							}
							if (isSeparator) break;
						}
						// A line break or end of input ends both the value and the line. The
						// consumer gets the entry before endOfLine.
						if (isSeparator || ch == '\r' || ch == '\n' || ch == -1) {
							// we reached the end of the value
							listConsumer.newListEntry(value.toString());
							if (isSeparator) {
								ch = reader.read();
								break;
							}
							listConsumer.endOfLine();
							// CR LF counts as one line break, as does a lone CR or LF. A trailing
							// line break adds no empty line.
							if (ch == '\r') ch = reader.read();
							if (ch == '\n') ch = reader.read();
							continue readLines;
						}
						value.append((char) ch);
						ch = reader.read();
					}
				}
			}
		}
	}
	
	/**
	 * This makes the specified set of items the current state of the specified list.
	 * @param items
	 */
	public static <T> void set(List<T> list, int startIndex, final List<T> items) {
		// Null items leave the list unchanged. Otherwise, gaps past the end are padded with null
		// and entries from startIndex on are overwritten, not shifted. Example: set([a], 2, [x,
		// y]) gives [a, null, x, y].
		if (items == null) return;
		// grow the list if needed
		while (list.size() < startIndex + items.size()) list.add(null);
		int targetIdx = startIndex;
		for (T item : items) {
			list.set(targetIdx++, item);
		}
	}
	
	/**
	 * This is a builder for creating lists.
	 */
	public static class ListBuilder<T> {
		
		private ArrayList<T> list = new ArrayList<>();
		
		
		/**
		 * Adds the given item to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> add(T item) {
			list.add(item);
			return this;
		}
		
		/**
		 * Adds the given item to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> a(T item) {
			return add(item);
		}
		
		/**
		 * Adds the given items to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> addAll(Collection<T> item) {
			list.addAll(item);
			return this;
		}
		
		/**
		 * Adds the given items to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> all(Collection<T> item) {
			return addAll(item);
		}
		
		/**
		 * Adds the given items to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		@SuppressWarnings("unchecked")
		public ListBuilder<T> addAll(T[] item) {
			if (item != null) list.addAll(Arrays.asList(item));
			return this;
		}
		
		/**
		 * Adds the given items to the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> all(T[] item) {
			return addAll(item);
		}
		
		/**
		 * Removes the given item from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> remove(T item) {
			list.remove(item);
			return this;
		}
		
		/**
		 * Removes the given item from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> r(T item) {
			return remove(item);
		}
		
		/**
		 * Removes the given items from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> removeAll(Collection<T> item) {
			list.removeAll(item);
			return this;
		}
		
		/**
		 * Removes the given items from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> rAll(Collection<T> item) {
			return removeAll(item);
		}
		
		/**
		 * Removes the given items from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> removeAll(T[] item) {
			if (item != null) list.removeAll(Arrays.asList(item));
			return this;
		}
		
		/**
		 * Removes the given items from the list
		 * @param item
		 * @return this ({@code this}) so you can chain method calls
		 */
		public ListBuilder<T> rAll(T[] item) {
			return removeAll(item);
		}
		
		/**
		 * @return the built list itself, not a copy.
		 */
		public List<T> build() {
			// build, buildArrayList and buildImmutable all hand out this same list, so later
			// builder calls change lists already returned.
			return list;
		}

		/**
		 * @return the underlying ArrayList. Changing items using List.set is fine, more modifications however may be off. 
		 */
		public ArrayList<T> buildArrayList() {
			return list;
		}

		/**
		 * @return a new LinkedList containing all the given items 
		 */
		public LinkedList<T> buildLinkedList() {
			return new LinkedList<>(list);
		}
		
		/**
		 * @return an array out of the built list. 
		 */
		@SuppressWarnings("unchecked")
		public T[] buildArray(Class<? extends T> classType) {
			// The array is sized exactly, so toArray fills and returns it. Items not assignable to
			// classType throw ArrayStoreException.
			return list.toArray((T[]) Array.newInstance(classType, list.size()));
		}

		/**
		 * @return an unmodifiable list wrapped around the built list. 
		 */
		public List<T> buildImmutable() {
			// This is a view, not a copy, so later builder calls still show through.
			return Collections.unmodifiableList(list);
		}
	}

}
