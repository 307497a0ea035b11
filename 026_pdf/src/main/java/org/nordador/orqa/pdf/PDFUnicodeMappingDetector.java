/*
 * Finds Type0 fonts in a PDF that carry no ToUnicode map and, where it works, gives them an
 * identity map so text extraction yields characters. PDFBox keeps the parsed map in private
 * fields, so the class reaches them by reflection, set up once when the class loads.
 * correctUnmappedFonts installs the identity map in such a font and checks with
 * PDFPageTextValidator whether text in that font now reads sensibly. If it does not, the font's
 * earlier state is restored. getNoUnicodeMappingFontState and restoreNoUnicodeMappingFontState
 * save and put back that same state for every such font, keyed by resource name.
 */
package org.nordador.orqa.pdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.fontbox.cmap.CMap;
import org.apache.fontbox.cmap.CMapParser;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.nordador.orqa.core.Logger;

public class PDFUnicodeMappingDetector {
	
	private static final Logger LOG = Logger.getLogger(PDFUnicodeMappingDetector.class);

	/**
	 * Fraction of valid tokens the validator must report for the identity map to be kept; below it
	 * the font is reverted.
	 */
	private static final double MIN_CHARACTER_MAPPING_CONFIDENCE = 0.6;
	
	/**
	 * Reflective handles to private PDFBox font fields. They stay null if the lookup in the static
	 * block fails, which is only logged.
	 */
	static Field TO_UNICODE_CMAP_FIELD = null;
	static Field IS_CMAP_PREDEFINED_FIELD = null;
	static Field IS_DESCENDANT_CJK_FIELD = null;
	static Field CMAP_UCS2_FIELD = null;
	
	static {
		try {
			initCMapFields();
		} catch (NoSuchFieldException | SecurityException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Each field is made accessible so later get and set calls pass Java access checks. A field
	 * name absent from the loaded PDFBox classes throws NoSuchFieldException here.
	 */
	static void initCMapFields() throws NoSuchFieldException, SecurityException {
		TO_UNICODE_CMAP_FIELD = PDFont.class.getDeclaredField("toUnicodeCMap");
		TO_UNICODE_CMAP_FIELD.setAccessible(true);
		
		IS_CMAP_PREDEFINED_FIELD = PDType0Font.class.getDeclaredField("isCMapPredefined");
		IS_CMAP_PREDEFINED_FIELD.setAccessible(true);
		
		IS_DESCENDANT_CJK_FIELD = PDType0Font.class.getDeclaredField("isDescendantCJK");
		IS_DESCENDANT_CJK_FIELD.setAccessible(true);
		
		CMAP_UCS2_FIELD = PDType0Font.class.getDeclaredField("cMapUCS2");
		CMAP_UCS2_FIELD.setAccessible(true);
	}

	public static void correctUnmappedFonts(PDDocument document) throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        // Builds a ToUnicode CMap in PostScript form that maps each two-byte code from 0x0020 to
        // 0xFFFF onto the same Unicode value, so code <0041> becomes "A".
        StringBuilder cmapText = new StringBuilder(
        	"/CIDInit /ProcSet findresource begin "+
        	"12 dict begin "+
        	"begincmap " +
        	"/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def "+
        	"/CMapName /Adobe-UCS-0 def " +
        	"/CMapType 2 def " +
        	"1 begincodespacerange <0000> <FFFF> endcodespacerange");
        // 65535 - 31 = 65504, the number of codes the loop from 32 to 65535 emits.
        int numChars = 65535 - 31;
        cmapText.append(numChars).append(" beginbfchar ");
        for (int i = 32; i <= 65535 ; i++) {
        	cmapText.append(
        		String.format("<%04X><%04X> ", i, i)
        	);
		}
        cmapText.append("endbfchar endcmap CMapName currentdict /CMap defineresource pop end end");
        final byte[] cmapBytes = cmapText.toString().getBytes(StandardCharsets.UTF_8);
        InputStream cmapStream = new ByteArrayInputStream(cmapBytes);

        // The same bytes are used twice: once parsed into the CMap object that PDFBox reads during
        // extraction, and once stored Flate-compressed as the stream placed in the font
        // dictionary.
        COSStream cosStream = new COSStream();
        CMap cMap = new CMapParser().parse(cmapStream);
        try (OutputStream out = cosStream.createOutputStream(COSName.FLATE_DECODE))
        {
            out.write(cmapBytes);
        }
        
        PDFPageTextValidator textValidator = new PDFPageTextValidator();
        
        for(PDPage page : document.getPages()) {
        	for(COSName fn : page.getResources().getFontNames()) {
        		PDFont font = page.getResources().getFont(fn);
            	if(fontNeedsUnicodeMapping(font)) {
            		// Saved before any change, so a failed check can restore both the private map
            		// and the dictionary entry.
            		Entry<CMap, COSBase> cmapStateCache = getFontUnicodeMappingState(font);

            		// The map is set in both places: the private field that extraction reads, and
            		// the ToUnicode entry in the font dictionary.
            		TO_UNICODE_CMAP_FIELD.set(font, cMap);
                	font.getCOSObject().setItem(COSName.TO_UNICODE, cosStream);
            		

                	// Runs over the whole document but counts only text in this font. For example,
                	// 5 valid of 10 tested gives 0.5, which is below 0.6, so the font is reverted.
                	double mappingConfidence = textValidator.validatePages(document, null, null, Arrays.asList(font)).getConfidence();
                	if(mappingConfidence<MIN_CHARACTER_MAPPING_CONFIDENCE) {
                		restoreFontUnicodeMappingState(font, cmapStateCache);
                		LOG.error(String.format("No unicode mapping could be determined for for font: %s", font.toString()));
                	}
            	}
        	}
        }

	}

	/**
	 * Taken before correctUnmappedFonts, this snapshot lets restoreNoUnicodeMappingFontState undo
	 * the changes. Fonts that share a resource name on different pages share one map entry, and
	 * the later page's state replaces the earlier one.
	 */
	public static Map<COSName, Entry<CMap, COSBase>> getNoUnicodeMappingFontState(PDDocument document) throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		Map<COSName, Entry<CMap, COSBase>> mappingState = new HashMap<COSName, Entry<CMap, COSBase>>();

        for(PDPage page : document.getPages()) {
        	for(COSName fn : page.getResources().getFontNames()) {
        		PDFont font = page.getResources().getFont(fn);
            	if(fontNeedsUnicodeMapping(font)) {
            		mappingState.put(fn, getFontUnicodeMappingState(font));
            	}
        	}
        }
        return mappingState;
	}

	/**
	 * Restores fonts by resource name alone, without calling fontNeedsUnicodeMapping again. It
	 * therefore still reaches fonts that correction has already given a ToUnicode entry.
	 */
	public static void restoreNoUnicodeMappingFontState(PDDocument document, Map<COSName, Entry<CMap, COSBase>> mappingStateCache) throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        for(PDPage page : document.getPages()) {
        	for(COSName fn : page.getResources().getFontNames()) {
        		if(mappingStateCache.containsKey(fn)) {
            		PDFont font = page.getResources().getFont(fn);
            		restoreFontUnicodeMappingState(font, mappingStateCache.get(fn));
        		}
        	}
        }
	}

	private static Entry<CMap, COSBase> getFontUnicodeMappingState(PDFont font)
			throws IllegalArgumentException, IllegalAccessException {
		CMap toUnicodeCmap = (CMap)TO_UNICODE_CMAP_FIELD.get(font);
		COSBase unicodeResource = font.getCOSObject().getItem(COSName.TO_UNICODE);
		return new AbstractMap.SimpleEntry<CMap, COSBase>(toUnicodeCmap, unicodeResource);
	}
	
	private static void restoreFontUnicodeMappingState(PDFont font, Entry<CMap, COSBase> state)
			throws IllegalArgumentException, IllegalAccessException {
		TO_UNICODE_CMAP_FIELD.set(font, state.getKey());
		// A null saved value means the font had no ToUnicode entry, so the entry is removed rather
		// than set to null.
		if(state.getValue()==null) {
			font.getCOSObject().removeItem(COSName.TO_UNICODE);
		} else {
			font.getCOSObject().setItem(COSName.TO_UNICODE, state.getValue());
		}
	}
	
	/**
	 * Only Type0 fonts without a ToUnicode entry qualify. Among those, fonts whose UCS2 map PDFBox
	 * already holds, because their CMap is predefined or their descendant font is CJK, are
	 * excluded.
	 */
	private static boolean fontNeedsUnicodeMapping(PDFont font) throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
    	if(font instanceof PDType0Font && !font.getCOSObject().containsKey(COSName.TO_UNICODE)) {
    		CMap cmapUcs2 = (CMap) CMAP_UCS2_FIELD.get(font);
    		if(cmapUcs2!=null && (IS_CMAP_PREDEFINED_FIELD.getBoolean(font) || IS_DESCENDANT_CJK_FIELD.getBoolean(font))) {
    			// currently no unmapped character mapping needed for cmapUcs2-mapped font.
    			return false;
    		}
    		return true;
    	} else {
    		return false;
    	}
	}

}
