/*
 * Helpers for the PDF code: one parses a page selection string into page numbers, and one loads
 * lower-cased text alternatives from a classpath resource, longest first.
 */
package org.nordador.orqa.pdf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.nordador.orqa.pdf.statement.ValueType;

public class PDFUtils {

	/**
	 * Parses a comma-separated list of page numbers and ranges, ignoring whitespace; a range may
	 * leave out either end. With 5 pages, "3-, 1" yields 3, 4, 5, 1 in that order, duplicates are
	 * dropped, and "7" is skipped. Any other part, or a number too large for an int, throws
	 * IllegalArgumentException.
	 */
	public static Set<Integer> getPages(PDDocument document, String pages) {
		LinkedHashSet<Integer> result = new LinkedHashSet<>();
		
		int numPages = document.getNumberOfPages();
		
		if(pages==null || pages.trim().isEmpty()) {
			// an empty selection means all pages
			pages="-";
		}
		
		String[] commaParts=pages.replaceAll("\\s", "").split(",");
		for (String commaPart : commaParts) {
			if(!commaPart.matches("\\d*-\\d*|\\d+")) {
				throw new IllegalArgumentException();
			}
			if(commaPart.contains("-")) {
				// For "-" the split returns no parts and for "5-" only one, hence the length
				// checks that fall back to page 1 and to the last page.
				String[] rangeParts = commaPart.split("-");
				int from = rangeParts.length>=1 && !rangeParts[0].isEmpty() ? Integer.parseInt(rangeParts[0]) : 1;
				int to   = rangeParts.length>=2 && !rangeParts[1].isEmpty() ? Integer.parseInt(rangeParts[1]) : numPages;
				// Ranges are clamped to the document: a start of 0 to page 1, an end beyond it to the
				// last page.
				for(int i=Math.max(1, from); i <= Math.min(numPages, to); i++) {
					result.add(i);
				}
			} else {
				int pageNum = Integer.parseInt(commaPart);
				if(pageNum>0 && pageNum <= numPages) {
					result.add(pageNum);
				}
			}
		}
		return result;
	}

	/**
	 * Reads one alternative per line, trimmed and lower-cased, skipping blank lines and lines
	 * starting with #. A line with characters outside a-z and space also adds a stripped variant:
	 * "café au lait" also gives "caf au lait". Any failure, including a missing or empty resource,
	 * is logged and returns an empty list.
	 */
	public static List<String> safeLoadAlternativesFromFile(String resourcePath) {
		try {
			List<String> alternatives = new ArrayList<>();
			try(InputStream is = ValueType.class.getResource(resourcePath).openStream()) {
		        try (Scanner scanner = new Scanner(is, StandardCharsets.UTF_8.name())) {
		            String text = scanner.useDelimiter("\\A").next();
			        for(String alternative : text.split("\r?\n")) {
			        	alternative = alternative.trim().toLowerCase();
			        	if(!alternative.isEmpty() && !alternative.startsWith("#")) {
			        		alternatives.add(alternative);
			        		String latinOnlyEntry = alternative.replaceAll("[^a-zA-Z ]", "").trim();
			        		if(!latinOnlyEntry.isEmpty() && (latinOnlyEntry.length() != alternative.length())) {
			        			// only the characters a-z and space (hence latin only)
			        			alternatives.add(latinOnlyEntry);
			        		}
			        	}
			        }
		        }
			}
			// Longest entries come first; the sort is stable, so entries of equal length keep
			// their file order.
			Collections.sort(alternatives, new Comparator<String>() {
				@Override
				public int compare(String arg0, String arg1) {
					return Integer.compare(arg1.length(), arg0.length());
				}
			});
			return alternatives;
		} catch (Exception e) {
			ValueType.LOG.error(e.getLocalizedMessage(), e);
			return Collections.emptyList();
		}
	}

}
