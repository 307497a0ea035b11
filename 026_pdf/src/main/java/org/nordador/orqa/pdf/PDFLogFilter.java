/*
 * Log listener that drops three known message types from loggers under org.apache.pdfbox.
 * Returning false drops an entry; every other entry, including all non-PDFBox logging, is kept.
 */
package org.nordador.orqa.pdf;

import org.nordador.orqa.core.JavaLoggerBridge;

public class PDFLogFilter implements JavaLoggerBridge.JavaLoggerListener {
	
	public static final PDFLogFilter INSTANCE = new PDFLogFilter();
	
	@Override
	public boolean publish(JavaLoggerBridge.JavaLoggerEntry logEntry) {
		
		// Entries from loggers outside PDFBox are always passed through, whatever their text.
		if (!logEntry.loggerName.startsWith("org.apache.pdfbox")) {
			return true;
		}
		
		if (logEntry.message.startsWith("Invalid ToUnicode CMap in font GlyphLessFont") // GlyphLessFont seems not to generate any issues.
				|| logEntry.message.startsWith("The end of the stream doesn't point to the correct offset")
				|| logEntry.message.matches("No Unicode mapping for .* in font .*")) { // Automatically corrected unknown fonts
			return false;
		}
		
		return true;
	}

}
