/*
 * Estimates how well the text extracted from PDF pages reads as real text, which shows whether a
 * font's characters decode to sensible Unicode. validatePages runs a PDFBox text stripper over a
 * page range. Its writeString hook splits each text run into letter-only tokens and number-like
 * tokens, and tests each token of at least four characters. A letter token is valid if it appears
 * in a word list, and a number token is valid if it matches a number pattern. The word list is
 * read from the classpath once and kept in the instance, and the two counts come back as a result
 * whose confidence is their ratio.
 */
package org.nordador.orqa.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Utility class to validate text on PDF pages, for example to detect fonts with missing unicode mapping
 */
public class PDFPageTextValidator {
	
	/**
	 * Shorter tokens are neither tested nor counted, in both the word pass and the number pass.
	 */
	private static final int MIN_TEST_WORD_SIZE=4;

	/**
	 * Lower-cased word list that stays null until the first lookup loads it.
	 */
	private HashSet<String> dictionary;
	
	/**
	 * Synchronized, so calls on one instance run one at a time, including the lazy dictionary load
	 * they trigger. A null firstPage or lastPage leaves the stripper's own limit, and a null fonts
	 * list tests text in every font.
	 */
	public synchronized PDFPageTextValidationResult validatePages(PDDocument pdf, Integer firstPage, Integer lastPage, List<PDFont> fonts) throws IOException {
        // Atomic counters let the anonymous stripper increment them, since it can only capture
        // effectively final variables.
        final AtomicInteger testedWordCount = new AtomicInteger();
        final AtomicInteger validWordCount = new AtomicInteger();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
            	if(fonts!=null) {
	            	for (TextPosition position : textPositions) {
	            		// One character in another font is enough to skip the whole run, so
	            		// mixed-font runs never count.
	            		if(!fonts.contains(position.getFont())) {
	            			// only test validation for the selected fonts.
	            			return;
	            		}
					}
            	}
            	// check for words with characters only
                for(String word : text.split("[^A-Za-z]")) {
            		if(word.length()>=MIN_TEST_WORD_SIZE) {
                		testedWordCount.getAndIncrement();
                		if(getDictionary().contains(word.toLowerCase())) {
                    		validWordCount.getAndIncrement();
                		}
                	}
                }
                // check for word with special characters (numbers)
                for(String word : text.split("[^-\\+\\$¥£€\\d\\.,]")) {
            		if(word.length()>=MIN_TEST_WORD_SIZE) {
                		testedWordCount.getAndIncrement();
            			// Three number shapes pass, and each may end with one comma. The first is
            			// an optional sign and currency symbol, then digits with thousands groups
            			// and decimals, e.g. "$1,234.50". The second is digit groups joined by
            			// hyphens, such as "12-345". The third is digit groups joined by dots.
            			if(word.matches("[-\\+]?[\\$¥£€]?\\d+(,\\d\\d\\d)*(\\.\\d*?)?,?")
            				|| word.matches("(-?\\d+-?)+,?")
            				|| word.matches("(\\.?\\d+\\.?)+,?")) {
                    		validWordCount.getAndIncrement();
            			}
                	}
                }
            }
        };
        if(firstPage!=null) {
        	stripper.setStartPage(firstPage);
        }
        if(lastPage!=null) {
        	stripper.setEndPage(lastPage);
        }
        stripper.getText(pdf);
        return new PDFPageTextValidationResult(testedWordCount.get(), validWordCount.get());
	}
	
	/**
	 * Loads the list on the first call only; later calls reuse the same set.
	 */
	private HashSet<String> getDictionary() throws IOException {
		if(dictionary==null) {
			dictionary = loadDictionary();
		}
		return dictionary;
	}

	private static HashSet<String> loadDictionary() throws IOException {
		HashSet<String> dictionary = new HashSet<String>();
		// Reads the whole resource as one token through the \A delimiter, then splits it on
		// whitespace. A missing or empty resource ends in an exception, not an empty set.
		try(InputStream is = PDFPageTextValidator.class.getResource("/resources/words.txt").openStream()) {
			try(Scanner scanner = new Scanner(is, "UTF-8")) {
				String text = scanner.useDelimiter("\\A").next();
				for (String word : text.split("\\s+")) {
					if(!word.trim().isEmpty()) {
						dictionary.add(word.trim().toLowerCase());
					}
				}
			}
		}
		return dictionary;
	}

	public static class PDFPageTextValidationResult {
		
		private int testedWordCount;
		private int validWordCount;
		
		public PDFPageTextValidationResult(int testedWordCount, int validWordCount) {
			this.testedWordCount = testedWordCount;
			this.validWordCount = validWordCount;
		}

		public int getTestedWordCount() {
			return testedWordCount;
		}

		public int getValidWordCount() {
			return validWordCount;
		}
		
		/**
		 * Returns the share of tested tokens that were valid, from 0 to 1: 6 valid of 8 tested
		 * gives 0.75. No tested tokens gives 0 rather than a division by zero.
		 */
		public double getConfidence() {
			if(testedWordCount==0) {
				return 0;
			} else {
				return (double)validWordCount / (double)testedWordCount;
			}
		}
		
	}

}
