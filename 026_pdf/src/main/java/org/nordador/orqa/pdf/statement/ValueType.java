/*
 * Each constant names a kind of value and finds the first text of that kind inside a TextRegion.
 * Kinds with a pattern use a case-insensitive regex built to match whitespace-separated text.
 * COUNTRY uses a word list loaded from a file. TEXT returns the whole region. An ADDRESS match is
 * the first line only, so getCompleteAddress extends it with following lines taken from the same
 * column or from the rows just below.
 */
package org.nordador.orqa.pdf.statement;

import java.awt.geom.Rectangle2D.Float;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.RegexUtils.Matcher;
import org.nordador.orqa.core.RegexUtils.Regex;
import org.nordador.orqa.core.RegexUtils.RegexBuilder;
import org.nordador.orqa.pdf.PDFUtils;
import org.nordador.orqa.pdf.Patterns;
import org.nordador.orqa.text.common.ColumnMargin;
import org.nordador.orqa.text.common.LocationMappedCharSequence;
import org.nordador.orqa.text.common.RowMargin;
import org.nordador.orqa.text.common.TableExtractor;
import org.nordador.orqa.text.common.TextCell;
import org.nordador.orqa.text.common.TextChunk;
import org.nordador.orqa.text.common.TextRegion;
import org.nordador.orqa.text.common.TextRow;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;

public enum ValueType {

	/**
	 * TEXT has neither a regex nor a word list, so findInTextRegion returns the region's full text
	 * for it.
	 */
	TEXT("Text", (String)null, (String)null),
	/**
	 * Digit groups after a comma must be exactly three digits long, the decimal part is optional,
	 * and a trailing comma is allowed, so "-1,234.5" and ".5" both match.
	 */
	NUMBER("Number", "[+-]?([\\d]+(,[\\d]{3})*(\\.[\\d]+)?|\\.\\d+),?", null),
	PHONE_NUMBER("Phone Number", "((\\+|00)\\s?\\d{1,2}\\s)?\\(?\\d+\\)?([\\s-]\\d{3,}){2}", null),
	DATE("Date", Patterns.DATE_PATTERN, null),
	URL("URL", "(https?:\\/\\/(?:www\\.|(?!www))\\w[\\w-]+[\\w]\\.[^\\s]{2,}|www\\.[\\w][\\w-]+[\\w]\\.[^\\s]{2,}|https?:\\/\\/(?:www\\.|(?!www))[\\w]+\\.[^\\s]{2,}|www\\.[\\w]+\\.[^\\s]{2,})", null),
	EMAIL("e-mail", "\\w+([\\.-]?\\w+)*@\\w+([\\.-]?\\w+)*(\\.\\w{2,3})+", null),
	POSTCODE("Postcode", "([Gg][Ii][Rr] 0[Aa]{2})|((([A-Za-z][0-9]{1,2})|(([A-Za-z][A-Ha-hJ-Yj-y][0-9]{1,2})|(([A-Za-z][0-9][A-Za-z])|([A-Za-z][A-Ha-hJ-Yj-y][0-9][A-Za-z]?))))\\s?[0-9][A-Za-z]{2})", null),
	/**
	 * With a null pattern the regex is null, so findInTextRegion falls through to the word list
	 * loaded from this file.
	 */
	COUNTRY("Country", (String)null, "/resources/countries.txt"),
	ADDRESS("Address", Patterns.ADDRESS_FIRST_LINE_PATTERN, null);
	
	public static final Logger LOG = Logger.getLogger(ValueType.class);
	
	private final String displayName;
	private final Regex regex;
	/**
	 * Stays null for every kind built without an alternatives file.
	 */
	private List<String> alternatives;
	
	/**
	 * Used as a multiplier of the first line's height, so a value of 1 allows a vertical gap of
	 * one line height between address lines. It is also passed to each crop call.
	 */
	private static final float MAX_ADDRESS_LINE_SPACE = 1f;
	
	
	/**
	 * A null pattern gives a null regex rather than a regex that matches nothing, and
	 * findInTextRegion relies on that to choose its branch.
	 */
	private ValueType(String displayName, String regexPattern, String alternativesFile) {
		this(displayName, regexPattern == null ?
							  null :
							  new RegexBuilder()
								  .flags(Pattern.CASE_INSENSITIVE)
								  .seperatedByWhitespace()
								  .build(regexPattern),
						  alternativesFile);
	}
	
	private ValueType(String displayName, Regex regex, String alternativesFile) {
		this.displayName = displayName;
		this.regex = regex;
		this.alternatives = alternativesFile == null ? null : PDFUtils.safeLoadAlternativesFromFile(alternativesFile);
	}
	
	
	@Override
	public String toString() {
		return displayName;
	}
	
	
	/**
	 * Returns the first match that meets the begin and end rules, or null if none does. On the
	 * regex path, the first match that lacks the region's first chunk ends the search with null. A
	 * match that fails only the end rule is skipped, and the next match is tried.
	 */
	public LocationMappedCharSequence findInTextRegion(TextRegion region, boolean mustBeginRegion, boolean mustEndRegion) throws Exception {
		LocationMappedCharSequence charSequence = region.toMappedCharSequence();
		if (this == TEXT) return charSequence;
		
		TextChunk firstChunk = charSequence.getFirstChunk();
		TextChunk lastChunk = charSequence.getLastChunk();
		// A region without chunks yields null for every kind except TEXT.
		if (firstChunk == null || lastChunk == null) return null;
		
		if (regex != null) {
			Matcher matcher = regex.matcher(charSequence);
			while (matcher.find()) {
				LocationMappedCharSequence match = charSequence.subSequence(matcher.start(), matcher.end());
				if (mustBeginRegion && !match.getTextChunks().contains(firstChunk)) return null;
				// The address is extended before the end rule is checked, so a first line that
				// stops short of the last chunk can still pass once its following lines are added.
				if (this == ADDRESS) match = getCompleteAddress(match, region);
				if (mustEndRegion && !match.getTextChunks().contains(lastChunk)) continue;
				return match;
			};
		} else if (alternatives != null) {
			// Only the first whole-word occurrence of each alternative is tested. A later occurrence
			// that would meet the begin and end rules is never tried.
			String normalisedText = charSequence.toString().toLowerCase();
			for (String alternative : alternatives) {
				int index = indexOfWord(normalisedText, alternative);
				if (index == -1) continue;
				LocationMappedCharSequence match = charSequence.subSequence(index, index + alternative.length());
				if (!mustBeginRegion || match.getTextChunks().contains(firstChunk)) {
					if (!mustEndRegion || match.getTextChunks().contains(lastChunk)) {
						return match;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first occurrence bounded by non-alphanumerics or by the ends of the text. For
	 * "uk" in "duke uk", index 1 is rejected because 'd' precedes it, and index 5 is returned.
	 */
	private static int indexOfWord(String text, String word) {
		int index = text.indexOf(word);
		while (index != -1) {
			int end = index + word.length();
			boolean startsWord = index == 0 || !Character.isLetterOrDigit(text.charAt(index - 1));
			boolean endsWord = end >= text.length() || !Character.isLetterOrDigit(text.charAt(end));
			if (startsWord && endsWord) return index;
			// The search resumes one character past a rejected hit, so overlapping occurrences are
			// still tried.
			index = index < text.length() ? text.indexOf(word, index + 1) : -1;
		}
		return -1;
	}

	
	
	/**
	 * Tries two ways to grow the first line. The first takes the row to the right of the line's x
	 * and splits it into whitespace columns, then tests the first cell. If that adds nothing, it
	 * collects rows stacked directly below the line.
	 */
	private LocationMappedCharSequence getCompleteAddress(LocationMappedCharSequence firstLine, TextRegion region) throws Exception {
		List<TextChunk> firstLineChunks = firstLine.getTextChunks();
		List<TextRow> containingRows = region.getContainingRows(firstLineChunks);
		if (containingRows.isEmpty()) return firstLine;
		
		Float firstLineBounds = firstLine.getBounds();

		TextRow firstLineRow = containingRows.get(0).crop(firstLineBounds.x, null, MAX_ADDRESS_LINE_SPACE);
		List<ColumnMargin> cellMargins = TableExtractor.detectColumnsFromPage(Arrays.asList(firstLineRow), Collections.emptyList(), 0, 0, false, ColumnDetectionMethod.WHITESPACE, null, HeaderAlignment.NONE, Collections.emptyList());
		List<TextCell> cells = firstLineRow.splitByColumns(cellMargins);
		LocationMappedCharSequence result = getCompleteAddress(cells.isEmpty() ? null : cells.get(0), firstLine);
		// An unchanged result means the first cell held no following address line.
		if (!result.equals(firstLine)) return result;

		
		
		// The bottom is y plus height, so this code treats y as growing down the page.
		float firstLineBottom = firstLineBounds.y + (float)firstLineBounds.getHeight();

		// Look for a line gap directly beneath the first line. Merge all yet undetected lines of text above this line gap.
		TextRegion areaBelowFirstLine = region.crop(firstLineBounds.x, firstLineBottom, firstLineBounds.x + (float)firstLineBounds.getWidth(), null, MAX_ADDRESS_LINE_SPACE);
		float maxGap = firstLineBounds.height * MAX_ADDRESS_LINE_SPACE;
		float lastLineBottom = firstLineBottom;
		List<RowMargin> candidateMargins = RowMargin.getRowMargins(areaBelowFirstLine.getTextChunks());
		// Each row is accepted while its top lies within maxGap of the last accepted bottom. With
		// a height of 10 and a bottom of 100, a row with top 108 is accepted and moves the bottom
		// to 118. A next row at 130 is past 128, so the loop stops.
		for (RowMargin candidateMargin : candidateMargins) {
			if (candidateMargin.getTop() > (lastLineBottom + maxGap)) break;
			lastLineBottom = candidateMargin.getBottom();
		}
		if (lastLineBottom > firstLineBottom) {
			List<TextChunk> addressTextChunks = new ArrayList<>();
			TextRegion addressRegion = region.crop(null, firstLineBounds.y, null, lastLineBottom, MAX_ADDRESS_LINE_SPACE);
			ColumnMargin addressMargin = null;
			// Every detected column that holds a first-line chunk is merged into one margin.
			for (ColumnMargin candidateMargin : TableExtractor.detectColumnsFromPage(addressRegion, Collections.emptyList(), 0, 0, false, ColumnDetectionMethod.WHITESPACE, null, HeaderAlignment.NONE, Collections.emptyList())) {
				for (TextChunk firstLineChunk : firstLine.getTextChunks()) { // TODO only consider the left column if there are several
					if (candidateMargin.contains(firstLineChunk)) {
						addressMargin = addressMargin == null ? candidateMargin : addressMargin.merge(candidateMargin);
						break;
					}
				}
			}
			for (TextChunk chunk : addressRegion.getTextChunks()) {
				// Chunks outside the merged margin, such as text in a neighbouring column, are
				// left out of the address.
				if (addressMargin == null || !addressMargin.contains(chunk)) continue;
				addressTextChunks.add(chunk);
			}
			
			result = getCompleteAddress(new TextCell(addressTextChunks), firstLine);
			if (!result.equals(firstLine)) return result;
		}
		return firstLine;
	}


	
	/**
	 * Removes the first-line chunks from the candidate and applies the subsequent-line regex to
	 * the rest. The match must begin at the very start of that text and must not be blank. If it
	 * passes, the matched chunks are appended to the first line; otherwise the first line is
	 * returned unchanged.
	 */
	private static LocationMappedCharSequence getCompleteAddress(TextCell addressCandidateCell, LocationMappedCharSequence firstLine) {
		if (addressCandidateCell == null || addressCandidateCell.isEmpty()) return firstLine;
		List<TextChunk> firstLineChunks = firstLine.getTextChunks();
		TextCell addressWithoutFirstLine = new TextCell(addressCandidateCell);
		addressWithoutFirstLine.removeAll(firstLineChunks);
		LocationMappedCharSequence subsequentText = addressWithoutFirstLine.toMappedCharSequence();
		Matcher remainingAddressMatcher = Patterns.ADDRESS_SUBSEQUENT_LINE_REGEX.matcher(subsequentText);
		if (remainingAddressMatcher.find() && remainingAddressMatcher.start() == 0 && !remainingAddressMatcher.group().trim().isEmpty()) {
			TextCell resultCell = new TextCell(firstLineChunks);
			resultCell.addAll(subsequentText.subSequence(remainingAddressMatcher.start(), remainingAddressMatcher.end()).getTextChunks());
			return resultCell.toMappedCharSequence();
		}
		return firstLine;
	}

}
