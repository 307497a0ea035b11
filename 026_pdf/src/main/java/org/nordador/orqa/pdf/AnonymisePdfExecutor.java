/*
 * Anonymises a PDF by giving its text new glyph bytes and flattening its images to one average
 * colour, then saving the result to an output file. anonymiseDocument first corrects fonts that
 * lack Unicode mappings and strips each page's characters with rotation set to zero, then restores
 * those fonts. It builds a CharacterPool of glyphs per embedded subset font, plus a default pool
 * under the null key. The characters go into a TextDocument, are split into excluded, date and
 * standard tokens, and each token gets replacement bytes through one SubstitutionMap, so repeated
 * words stay consistent. The strippers commit the text changes before the image pass parses and
 * rewrites each page's content stream, replacing images in resources, nested forms and inline
 * images.
 */
package org.nordador.orqa.pdf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.fontbox.cmap.CMap;
import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontFactory;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.pdf.PDFPageCharacterStripper.PDFBodyCharacter;
import org.nordador.orqa.text.common.LocationMappedCharSequence;
import org.nordador.orqa.text.common.TextChunk;
import org.nordador.orqa.text.common.TextDocument;
import org.nordador.orqa.text.common.TextPage;
import org.nordador.orqa.text.common.TextRow;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

/**
 * Executes PDF anonymisation.
 */
public class AnonymisePdfExecutor implements IExecutor {

    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
        IFileStore inputFile = (IFileStore)arguments.get("inputFile");
        IFileStore outputFile = (IFileStore)arguments.get("outputFile");
        String exclusions = (String)arguments.get("exclusions");
        // An absent or empty exclusions string gives a null pattern, which getTokens treats as
        // matching nothing, so no text is then kept back from randomising.
        RegexUtils.Regex exlusionPattern = exclusions != null && !exclusions.isEmpty() ? RegexUtils.compile(exclusions) : null;

        try (InputStream inputStream = inputFile.openInputStream(EFS.NONE, null);
                PDDocument pdfDocument = PDDocument.load(inputStream)) {
            anonymiseDocument(pdfDocument, exlusionPattern);
            // Creates the output's parent folder before the output stream is opened, so saving
            // into a folder that does not exist yet can succeed.
            outputFile.getParent().mkdir(EFS.NONE, null);
            pdfDocument.save(outputFile.openOutputStream(EFS.NONE, null));
            // Reached only if loading, anonymising and saving all succeed; try-with-resources
            // closes the document and input stream whether or not they do.
            context.addArtifact(outputFile);
        }
        return null;
    }

    /**
     * Gets the set of all valid characters for all embedded font subsets.
     */
    private static Map<String, CharacterPool> getFontSubsets(List<PDFBodyCharacter> bodyChars) throws IOException {
        // Pools are keyed by font name, so subset fonts that share a name share one pool;
        // characters in non-subset fonts add nothing here and later fall back to the default pool.
        Map<String, CharacterPool> fontSubsets = new HashMap<>();

        for (PDFBodyCharacter bodyChar : bodyChars) {
            PDFont font = bodyChar.getFont();
            // Only subset fonts must be replaced with characters that already appear in the document
            if (font != null && isEmeddedSubsetFont(font)) {
                CharacterPool fontSubset = fontSubsets.get(font.getName());
                if (fontSubset == null) {
                    fontSubset = new CharacterPool();
                    fontSubsets.put(font.getName(), fontSubset);
                }
                // CharacterPool ignores a glyph it already holds, so a glyph seen many times is
                // stored once per pool.
                fontSubset.addCharacter(PDFFontCharacter.fromPDFBodyCharacter(bodyChar));
            }
        }

        // Create subsets for default font from base-14 standard
        CharacterPool deaultCharacterPool = new CharacterPool();
        PDFont font = PDFontFactory.createDefaultFont();
        // Codes 32 to 126 are printable ASCII from space to tilde, 95 characters, each encoded
        // with the default font so these characters have real bytes for that font.
        for (char c = 32; c <= 126; c++) {
            deaultCharacterPool.addCharacter(new PDFFontCharacter(Character.toString(c), font));
        }
        // HashMap allows a null key, and null is what WordShape.getCharFonts records for
        // characters with no font or no pool, so lookups from generateSubstitution and
        // generateAlternatives land on this pool.
        fontSubsets.put(null, deaultCharacterPool);

        return fontSubsets;
    }

    /**
     * Determine if the given font is an embedded subset font.
     */
    private static boolean isEmeddedSubsetFont(PDFont font) {
        // A subset font name carries a six-letter uppercase tag and a plus sign before the base
        // name, so "ABCDEF+Arial" matches while "Arial" or "abcdef+Arial" do not.
        return font.getName() != null && font.getName().matches("[A-Z]{6}\\+.+");
    }

    /**
     * Anonymise all text and images in the given document.
     */
    private static void anonymiseDocument(PDDocument document, RegexUtils.Regex exclusions) throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        PDPageTree pages = document.getDocumentCatalog().getPages();
        List<PDFPageCharacterStripper> pageCharacterStrippers = new ArrayList<>();
        // Gathers every page's characters so getFontSubsets can build pools from glyphs seen
        // anywhere in the document, not just on one page.
        List<PDFBodyCharacter> allCharacters = new ArrayList<>();

        // Get map of font info to fix unmapped fonts
        Map<COSName, Map.Entry<CMap, COSBase>> noUnicodeMappingFontState = PDFUnicodeMappingDetector.getNoUnicodeMappingFontState(document);
        // Correct unmapped fonts
        PDFUnicodeMappingDetector.correctUnmappedFonts(document);

        // Both maps are keyed by 1-based page number (index 0 is stored as page 1) and keep
        // insertion order, so TextDocument receives pages in document order.
        Map<Integer, List<TextChunk>> textChunksByPage = new LinkedHashMap<>();
        Map<Integer, Dimension> pageDimensions = new LinkedHashMap<>();

        // Runs between correcting and restoring the unmapped fonts, so every character is
        // extracted while the corrected Unicode mappings are in effect.
        for (int i = 0; i < pages.getCount(); i++) {
            PDPage page = pages.get(i);

            // Rotation is cleared while the stripper is built and its characters read, then put
            // back at the end of the iteration, so positions are taken in the unrotated frame; a
            // page rotated 90 returns to 90.
            int rotationCache = page.getRotation();
            page.setRotation(0);

            PDFPageCharacterStripper pageCharacterStripper = new PDFPageCharacterStripper(document, page);
            pageCharacterStrippers.add(pageCharacterStripper);

            // The raw double cast views the PDFBodyCharacter list as TextChunks; this works
            // because PDFBodyCharacter is a TextChunk, and getStandardTokens casts the chunks
            // back.
            List<TextChunk> pageCharacters = (List<TextChunk>)(List)pageCharacterStripper.getPDFCharacters();

            textChunksByPage.put(i + 1, pageCharacters);

            allCharacters.addAll(pageCharacterStripper.getPDFCharacters());

            // MediaBox width and height give the page size passed to TextDocument, read while
            // rotation is zero.
            Dimension pageSize = new Dimension();
            pageSize.setSize(
                page.getMediaBox().getWidth(),
                page.getMediaBox().getHeight()
            );
            pageDimensions.put(i + 1, pageSize);

            page.setRotation(rotationCache);
        }

        // Restore the unmapped fonts
        PDFUnicodeMappingDetector.restoreNoUnicodeMappingFontState(document, noUnicodeMappingFontState);

        // Built after the font state is restored, from the characters collected on all pages.
        Map<String, CharacterPool> subsetFonts = getFontSubsets(allCharacters);

        PathExtractor documentRenderer;
        documentRenderer = new PathExtractor(document, null, null, null, null, null, null);
        TextDocument textDocument = new TextDocument(textChunksByPage, pageDimensions, documentRenderer, RowDetectionMethod.WHITESPACE, null, null);

        // Randomise all text
        randomiseTokens(textDocument, exclusions, subsetFonts);

        // Write text changes back to the pages
        for (PDFPageCharacterStripper pageCharacterStripper : pageCharacterStrippers) {
            // Runs before the image loop below, which parses each page's content stream and
            // replaces it with the rewritten tokens.
            pageCharacterStripper.commitChangesToPage();
        }

        // Randomise images
        for (PDPage page : pages) {
            // anonymiseImages replaces image resources in place and returns the page's parsed
            // tokens with inline images already rewritten; those tokens become the page's single
            // new content stream.
            List<?> newPageTokens = anonymiseImages(page, document);

            PDStream updatedStream = new PDStream(document);
            OutputStream out = updatedStream.createOutputStream();
            new ContentStreamWriter(out).writeTokens(newPageTokens);
            page.setContents(updatedStream);
            out.close();
        }
    }


    /**
     * Matches the pattern over the row's location-mapped text and maps each match's start and end
     * back to the chunks it covers, one list per match. A null pattern gives an empty list.
     */
    private static List<List<TextChunk>> getTokens(TextRow row, RegexUtils.Regex pattern) {
        List<List<TextChunk>> result = new ArrayList<>();

        if (pattern == null) {
            return result;
        }

        LocationMappedCharSequence rowText = row.toMappedCharSequence();
        RegexUtils.Matcher matcher = pattern.matcher(rowText);
        while (matcher.find()) {
            result.add(rowText.subSequence(matcher.start(), matcher.end()).getTextChunks());
        }

        return result;
    }

    /**
     * Each DATE_PATTERN match in the row becomes the list of body characters it covers.
     */
    private static List<List<PDFBodyCharacter>> getDateTokens(TextRow row, Map<String, CharacterPool> subsetFonts) {
        List<List<TextChunk>> dateTokens = getTokens(row, Patterns.DATE_PATTERN);
        List<List<PDFBodyCharacter>> result = new ArrayList<>();
        for (List<TextChunk> dateToken : dateTokens) {
            // Filter out non-body characters
            result.add(PDFBodyCharacter.chunksToChars(dateToken));
        }
        return result;
    }

    /**
     * Splits each word into runs of alphanumerics, breaking where letters meet digits, where a
     * capital follows a non-capital and at any other character, which is dropped. "McDonald42!"
     * gives "Mc", "Donald" and "42"; "ABc" stays one token because lowercase after uppercase does
     * not break. A break needs a previous character, so an empty token is never added.
     */
    private static List<List<PDFBodyCharacter>> getStandardTokens(List<List<TextChunk>> words) {
        List<List<PDFBodyCharacter>> result = new ArrayList<>();

        for (List<TextChunk> word : words) {
            List<PDFBodyCharacter> currentToken = new ArrayList<>();
            for (TextChunk chunk : word) {
                PDFBodyCharacter previous = currentToken.isEmpty() ? null : currentToken.get(currentToken.size() - 1);
                PDFBodyCharacter c = (PDFBodyCharacter)chunk;
                // Break words between upper/lower casing, digits and letters, and at punctuation
                if (previous != null && (
                    !c.isAlphanumeric() ||
                    c.isLetter() != previous.isLetter() ||
                    c.isDigit() != previous.isDigit() ||
                    c.isUppercase() && !previous.isUppercase()
                )) {
                    result.add(currentToken);
                    currentToken = new ArrayList<>();
                }
                if (c.isAlphanumeric()) {
                    // Skip non-alphanumeric characters
                    currentToken.add(c);
                }
            }

            if (!currentToken.isEmpty()) {
                result.add(currentToken);
            }
        }
        return result;
    }

    /**
     * For each row, exclusion matches are removed first so they are never randomised. Date matches
     * are then taken out into their own list, and only what remains is split into standard tokens.
     * Each removal returns a reduced row that the later steps use, so date characters are not
     * counted again as standard tokens.
     */
    private static TokenSet getTokensToRandomise(TextDocument textDocument, RegexUtils.Regex exclusions, Map<String, CharacterPool> subsetFonts) {
        List<List<PDFBodyCharacter>> standardTokens = new ArrayList<>();
        List<List<PDFBodyCharacter>> dateTokens = new ArrayList<>();
        for (TextPage page : textDocument.getPages()) {
            for (TextRow row : page) {
                // Exclude exceptions
                List<List<TextChunk>> excludedTokens = getTokens(row, exclusions);
                row = row.removeTokens(excludedTokens);

                // Filter date tokens
                for (List<PDFBodyCharacter> dateToken : getDateTokens(row, subsetFonts)) {
                    row = row.removeChunks(new ArrayList<TextChunk>(dateToken));
                    dateTokens.add(dateToken);
                }
                // Add standard tokens
                standardTokens.addAll(getStandardTokens(row.getWords()));
            }
        }
        return new TokenSet(standardTokens, dateTokens);
    }

    /**
     * Works on a page or a form content stream. Image XObjects in its resources are swapped for
     * averaged copies, form XObjects are processed recursively and replaced with rebuilt forms,
     * and inline images in the parsed tokens are rewritten on the tokens themselves. The returned
     * tokens must be written back by the caller.
     */
    private static List<?> anonymiseImages(PDContentStream contentStream, PDDocument document) throws IOException {
        PDFStreamParser parser = new PDFStreamParser(contentStream);
        parser.parse();
        List<?> streamTokens = parser.getTokens();
        PDResources resources = contentStream.getResources();

        if (resources != null) {
            for (COSName xObjectName : resources.getXObjectNames()) {
                PDXObject xObject = resources.getXObject(xObjectName);

                // Images are recognised by name through the resources and forms by type; any other
                // kind of XObject is left as it is.
                if (resources.isImageXObject(xObjectName)) {
                    // Get content image
                    PDImageXObject imageObject = (PDImageXObject)xObject;
                    BufferedImage newImage = getImageAverage(imageObject.getImage());
                    // The averaged image is stored losslessly and then put under the same resource
                    // name, so the content stream's existing Do operators draw the new image.
                    PDImageXObject newImageXObject = LosslessFactory.createFromImage(document, newImage);
                    // Replace original image with averaged image
                    resources.put(xObjectName, newImageXObject);
                // If this is a form, then apply the same treatment recursively
                } else if (xObject instanceof PDFormXObject) {
                    PDFormXObject form = (PDFormXObject)xObject;
                    // Recursing with the form as the content stream handles images in the form's
                    // own resources and its inline images, at any nesting depth.
                    List<?> newFormTokens = anonymiseImages(form, document);

                    PDStream updatedStream = new PDStream(document);
                    OutputStream out = updatedStream.createOutputStream();
                    new ContentStreamWriter(out).writeTokens(newFormTokens);
                    PDFormXObject updatedForm = new PDFormXObject(updatedStream);
                    out.close();

                    // The new form's stream holds only the rewritten tokens, so struct parents,
                    // bounding box, form type, matrix and the already-updated resources are copied
                    // from the original form.
                    updatedForm.setStructParents(form.getStructParents());
                    updatedForm.setBBox(form.getBBox());
                    updatedForm.setFormType(form.getFormType());
                    // setMatrix takes an AffineTransform, so the form's Matrix is converted first.
                    updatedForm.setMatrix(form.getMatrix().createAffineTransform());
                    updatedForm.setResources(form.getResources());
                    resources.put(xObjectName, updatedForm);
                }
            }
        }

        // Replace inline images
        for (Object token : streamTokens) {
            // A BI operator carries an inline image's parameters and data; editing it in place
            // means the returned token list already holds the replacement.
            if (token instanceof Operator && "BI".equals(((Operator)token).getName())) {
                Operator operator = (Operator)token;

                // The stream's resources are passed so the inline image can resolve named colour
                // spaces when it is decoded.
                PDInlineImage image = new PDInlineImage(operator.getImageParameters(), operator.getImageData(), resources);
                BufferedImage newImage = getImageAverage(image.getImage());
                PDImageXObject newImageXObject = LosslessFactory.createFromImage(document, newImage);

                // Replace image
                try (InputStream imageInputStream = newImageXObject.getCOSObject().createRawInputStream()) {
                    byte[] imageBytes = IOUtils.toByteArray(imageInputStream);
                    operator.setImageParameters(newImageXObject.getCOSObject());
                    operator.setImageData(imageBytes);
                }
            }
        }

        return streamTokens;
    }

    /**
     * Standard tokens are replaced before date tokens, and both use one SubstitutionMap, so cached
     * word choices are shared across the whole document.
     */
    private static void randomiseTokens(TextDocument textDocument, RegexUtils.Regex exclusions, Map<String, CharacterPool> characterPools) throws IOException {
        // Get tokens from text
        TokenSet tokens = getTokensToRandomise(textDocument, exclusions, characterPools);

        SubstitutionMap substitutionMap = new SubstitutionMap(characterPools);

        // Replace tokens with alternative values
        for (List<PDFBodyCharacter> token : tokens.getStandardTokens()) {
            updateToken(token, substitutionMap.getSubstitution(token));
        }

        for (List<PDFBodyCharacter> dateToken : tokens.getDateTokens()) {
            updateToken(dateToken, substitutionMap.getDateSubstitution(dateToken));
        }
    }

    /**
     * Holds the two lists built by getTokensToRandomise as given; each token lists the body
     * characters that updateToken later changes.
     */
    private static class TokenSet {
        private final List<List<PDFBodyCharacter>> standardTokens;
        private final List<List<PDFBodyCharacter>> dateTokens;

        public TokenSet(List<List<PDFBodyCharacter>> standardTokens, List<List<PDFBodyCharacter>> dateTokens) {
            this.standardTokens = standardTokens;
            this.dateTokens = dateTokens;
        }

        public List<List<PDFBodyCharacter>> getStandardTokens() {
            return standardTokens;
        }

        public List<List<PDFBodyCharacter>> getDateTokens() {
            return dateTokens;
        }
    }

    /**
     * Chooses replacement glyphs for tokens and remembers its choices. substitutionMap caches, per
     * word shape, the substitution for each original token string, while wordAlternativesMap and
     * monthCodeAlternativesMap cache the filtered candidate words per shape, so a candidate list
     * is filtered once per shape.
     */
    private static class SubstitutionMap {
        private final Map<WordShape, AlternativesSet> wordAlternativesMap = new HashMap<>();
        private final Map<WordShape, AlternativesSet> monthCodeAlternativesMap = new HashMap<>();
        private final Map<WordShape, Map<String, List<PDFFontCharacter>>> substitutionMap = new HashMap<>();
        private final Map<String, CharacterPool> characterPools;
        private final List<String> wordList;

        public SubstitutionMap(Map<String, CharacterPool> characterPools) {
            this.characterPools = characterPools;
            // The word list is loaded once per map and supplies candidate replacements for tokens
            // without digits.
            wordList = PDFUtils.safeLoadAlternativesFromFile("/resources/words.txt");
        }

        /**
         * Tokens with digits get a fresh random substitution on every call and are never cached.
         * Other tokens are looked up by shape and then by exact string, so "Smith" in the same
         * fonts and casing gets the same replacement every time it appears.
         */
        public List<PDFFontCharacter> getSubstitution(List<PDFBodyCharacter> token) {
            String tokenString = PDFBodyCharacter.wordToString(token);

            // Nothing to replace for empty tokens
            if (tokenString.isEmpty()) {
                return Collections.emptyList();
            }

            WordShape shape = new WordShape(token, characterPools);

            // Tokens containing digits are randomised character by character rather than replaced with a word
            if (PDFBodyCharacter.containsDigits(token)) {
                return generateSubstitution(token, shape, null);
            }

            Map<String, List<PDFFontCharacter>> substitutions = substitutionMap.get(shape);
            if (substitutions == null) {
                substitutionMap.put(
                    shape,
                    substitutions = new HashMap<>()
                );
            }

            List<PDFFontCharacter> substitution = substitutions.get(tokenString);
            if (substitution == null) {
                AlternativesSet alternatives = wordAlternativesMap.get(shape);
                if (alternatives == null) {
                    wordAlternativesMap.put(
                        shape,
                        alternatives = generateAlternatives(shape, wordList)
                    );
                }

                // getAlternative returns null when no candidate fits this shape, and
                // generateSubstitution then randomises each character on its own.
                String replacement = alternatives.getAlternative(tokenString);
                substitution = generateSubstitution(token, shape, replacement);
                // The result is cached even when it was randomised character by character, so
                // later occurrences of the same string match it.
                substitutions.put(tokenString, substitution);
            }

            return substitution;
        }

        /**
         * Both bounds are inclusive, so YEAR draws 1000 to 3000, DAY 1 to 31 and MONTHNUM 1 to
         * 12. The result keeps the original digit count. A one-digit day "7" drawn as 23 becomes
         * "3", and "07" drawn as 5 becomes "05".
         */
        public List<PDFFontCharacter> getNumberSubstitution(List<PDFBodyCharacter> number, int lowerBound, int upperBound) {
            int newNumber = ThreadLocalRandom.current().nextInt(lowerBound, upperBound + 1);
            String newNumberString = Integer.toString(newNumber);

            // Trim/pad to be the same length as the original date string
            while (newNumberString.length() > number.size()) {
                // Dropping digits from the front keeps the low-order ones, so a year drawn as 2024
                // for a two-digit field becomes "24".
                newNumberString = newNumberString.substring(1);
            }
            // Then, pad as necessary
            while (newNumberString.length() < number.size()) {
                newNumberString = "0" + newNumberString;
            }

            // The padded string is the target, so each digit uses that digit's glyph from the pool
            // if present and a randomly chosen glyph from the pool otherwise.
            return generateSubstitution(number, new WordShape(number, characterPools), newNumberString);
        }

        /**
         * When matches() fails for the whole token it is treated as an ordinary word. Otherwise
         * the result starts as copies of the original characters and only the year, day, numeric
         * month and month-name groups are overwritten, so separators such as "/" or "-" keep their
         * glyphs.
         */
        public List<PDFFontCharacter> getDateSubstitution(List<PDFBodyCharacter> dateToken) {
            LocationMappedCharSequence charSequence = PDFBodyCharacter.wordToMappedCharSequence(dateToken);
            RegexUtils.Matcher matcher = Patterns.DATE_PATTERN.matcher(charSequence);

            // Get substitution for words that don't match numeric date patterns
            if (!matcher.matches()) {
                return getSubstitution(dateToken);
            }

            List<PDFFontCharacter> result = new ArrayList<>(dateToken.size());
            for (int i = 0; i < dateToken.size(); i++) {
                result.add(PDFFontCharacter.fromPDFBodyCharacter(dateToken.get(i)));
            }

            // Randomise numbers
            randomiseMatchedNumber(matcher, Patterns.DATE_YEAR_GROUP, charSequence, result, 1000, 3000);
            // A group that did not take part in the match reports start -1 and is skipped, so a
            // date without a day leaves those characters as they were.
            randomiseMatchedNumber(matcher, Patterns.DATE_DAY_GROUP, charSequence, result, 1, 31);
            randomiseMatchedNumber(matcher, Patterns.DATE_MONTHNUM_GROUP, charSequence, result, 1, 12);
            randomiseMonthName(matcher, charSequence, result);

            return result;
        }

        private void randomiseMonthName(RegexUtils.Matcher matcher, LocationMappedCharSequence charSequence, List<PDFFontCharacter> result) {
            // A start of -1 means the date has no month name, and nothing changes.
            int start = matcher.start(Patterns.DATE_MONTHNAME_GROUP);
            if (start == -1) {
                return;
            }

            int end = matcher.end(Patterns.DATE_MONTHNAME_GROUP);
            LocationMappedCharSequence monthChars = charSequence.subSequence(start, end);

            List<PDFBodyCharacter> oldMonth = PDFBodyCharacter.mappedCharSequenceToWord(monthChars);
            WordShape monthKey = new WordShape(oldMonth, characterPools);
            String targetMonthCode = null;

            // Pick an alternative month code for short month names
            if (Patterns.SHORT_MONTH_CODES.contains(monthChars.toString().toLowerCase())) {
                AlternativesSet monthCodeAlternatives = monthCodeAlternativesMap.get(monthKey);
                if (monthCodeAlternatives == null) {
                    monthCodeAlternativesMap.put(monthKey, monthCodeAlternatives = generateAlternatives(monthKey, Patterns.SHORT_MONTH_CODES));
                }
                targetMonthCode = monthCodeAlternatives.getAlternative(monthChars.toString());
            }

            List<PDFFontCharacter> newMonth = generateSubstitution(oldMonth, monthKey, targetMonthCode);
            ListUtils.set(result, start, newMonth);
        }

        /**
         * Replaces a matched group with a random number in the inclusive range, of the same
         * length; a DAY group "31" in "31/12/2020" may become "09".
         */
        private void randomiseMatchedNumber(RegexUtils.Matcher matcher, String groupName, LocationMappedCharSequence charSequence, List<PDFFontCharacter> result, int lowerBound, int upperBound) {
            int start = matcher.start(groupName);
            if (start == -1) {
                return;
            }
            int end = matcher.end(groupName);

            List<PDFBodyCharacter> number = PDFBodyCharacter.mappedCharSequenceToWord(charSequence.subSequence(start, end));

            ListUtils.set(result, start, getNumberSubstitution(number, lowerBound, upperBound));
        }

        /**
         * Builds one entry per token character, always token.size() of them, from the pool for
         * that character's font in shape. Shape holds only pool names or null, and null is the
         * default pool, so the pool lookup always finds a pool. A position covered by replacement
         * is mapped through replaceCharacter; past its end, or when it is null, the character is
         * randomised in its pool.
         */
        private List<PDFFontCharacter> generateSubstitution(List<PDFBodyCharacter> token, WordShape shape, String replacement) {
            List<PDFFontCharacter> result = new ArrayList<>();

            for (int i = 0; i < token.size(); i++) {
                PDFFontCharacter c = PDFFontCharacter.fromPDFBodyCharacter(token.get(i));
                CharacterPool pool = characterPools.get(shape.getFont(i));
                Character target = replacement == null || i >= replacement.length() ? null : replacement.charAt(i);

                result.add(target != null ? pool.replaceCharacter(c, target) : pool.randomiseCharacter(c));
            }

            return result;
        }

        /**
         * Keeps candidates of exactly the shape's length whose characters, recased to the shape,
         * each exist in that position's pool. With a pool of T, e, s, t and shape "Xxxx", "test"
         * fits case-sensitively as "Test", while "sets" only fits case-insensitively because there
         * is no S. The loop stops early once both tests have failed.
         */
        private AlternativesSet generateAlternatives(WordShape shape, List<String> alternativeCandidates) {
            List<String> caseSensitiveAlternatives = new ArrayList<>();
            List<String> caseInsensitiveAlternatives = new ArrayList<>();
            for (String alternative : alternativeCandidates) {
                if (!alternative.isEmpty() && alternative.length() == shape.size()) {
                    alternative = alternative.toLowerCase();
                    boolean caseSensitiveMatch = true;
                    boolean caseInsensitiveMatch = true;
                    for (int i = 0; i < alternative.length() && (caseSensitiveMatch || caseInsensitiveMatch); i++) {
                        // Change case to match the word shape
                        char c = alternative.charAt(i);
                        c = shape.isUpperCase(i) ? Character.toUpperCase(c) : Character.toLowerCase(c);
                        // Check the character is available in the required pool
                        CharacterPool pool = characterPools.get(shape.getFont(i));
                        caseSensitiveMatch &= pool.hasCharacter(c, false);
                        caseInsensitiveMatch &= pool.hasCharacter(c, true);
                    }
                    if (caseSensitiveMatch) {
                        caseSensitiveAlternatives.add(alternative);
                    }
                    if (caseInsensitiveMatch) {
                        caseInsensitiveAlternatives.add(alternative);
                    }
                }
            }

            return new AlternativesSet(caseSensitiveAlternatives, caseInsensitiveAlternatives);
        }
    }

    /**
     * A value key made of each character's pool font name (null for the default pool) and its
     * uppercase flag. Tokens with the same length, fonts and casing share cached alternatives,
     * whatever their letters.
     */
    private static class WordShape {
        private final List<String> charFonts;
        private final List<Boolean> uppercase;

        public WordShape(List<PDFBodyCharacter> word, Map<String, CharacterPool> characterPools) {
            this.charFonts = getCharFonts(word, characterPools);
            this.uppercase = getUpperCase(word);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof WordShape)) {
                return false;
            }
            if (Objects.equals(charFonts, ((WordShape)other).charFonts) && Objects.equals(uppercase, ((WordShape)other).uppercase)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(charFonts, uppercase);
        }

        public int size() {
            return charFonts.size();
        }

        public boolean isUpperCase(int index) {
            return uppercase.get(index);
        }

        public String getFont(int index) {
            return charFonts.get(index);
        }

        private List<Boolean> getUpperCase(List<PDFBodyCharacter> word) {
            List<Boolean> uppercase = new ArrayList<>(word.size());
            for (PDFBodyCharacter c : word) {
                uppercase.add(c.isUppercase());
            }
            return uppercase;
        }

        private List<String> getCharFonts(List<PDFBodyCharacter> word, Map<String, CharacterPool> characterPools) {
            List<String> fontsByChar = new ArrayList<>(word.size());
            for (PDFBodyCharacter c : word) {
                // Characters with no font, or a font without a pool such as a non-subset font, are
                // recorded as null, the default pool's key.
                String font = c.getFont() == null || !characterPools.containsKey(c.getFont().getName()) ? null : c.getFont().getName();
                fontsByChar.add(font);
            }
            return fontsByChar;
        }
    }

    private static class AlternativesSet {
        private final List<String> caseSensitiveAlternatives;
        private final List<String> caseInsensitiveAlternatives;

        public AlternativesSet(List<String> caseSensitiveAlternatives, List<String> caseInsensitiveAlternatives) {
            this.caseInsensitiveAlternatives = caseInsensitiveAlternatives;
            this.caseSensitiveAlternatives = caseSensitiveAlternatives;
        }

        /**
         * Case-sensitive candidates are preferred; case-insensitive ones are used only when the
         * former list is empty once the original word is removed. Candidates are lowercase, so the
         * original is lowercased before removal. Returns null if neither list has another entry.
         */
        public String getAlternative(String original) {
            List<String> alternatives = new ArrayList<>(caseSensitiveAlternatives);
            alternatives.remove(original.toLowerCase());
            if (alternatives.isEmpty()) {
                alternatives = new ArrayList<>(caseInsensitiveAlternatives);
                alternatives.remove(original.toLowerCase());
            }
            if (alternatives.isEmpty()) {
                return null;
            }
            return alternatives.get(ThreadLocalRandom.current().nextInt(alternatives.size()));
        }
    }

    /**
     * Glyphs from one font, split by type into deduplicated lists for random picks, plus a lookup
     * by first Unicode char for exact replacements.
     */
    private static class CharacterPool {
        private final List<PDFFontCharacter> lowerCaseLetters;
        private final List<PDFFontCharacter> upperCaseLetters;
        private final List<PDFFontCharacter> digits;
        private final List<PDFFontCharacter> nonAlphanumerics;
        private final List<PDFFontCharacter> whitespace;
        /**
         * Maps the first unicode character of each added character to the first font character added for it.
         */
        private final Map<Character, PDFFontCharacter> charToFontChar;

        public CharacterPool() {
            this.lowerCaseLetters = new ArrayList<>();
            this.upperCaseLetters = new ArrayList<>();
            this.digits = new ArrayList<>();
            this.nonAlphanumerics = new ArrayList<>();
            this.whitespace = new ArrayList<>();
            this.charToFontChar = new LinkedHashMap<>();
        }

        /**
         * Type is decided by the first char of the Unicode string; an empty string is neither
         * letter, digit nor whitespace and goes into nonAlphanumerics.
         */
        public void addCharacter(PDFFontCharacter c) {
            if (c.isLetter()) {
                if (c.isUpperCase()) {
                    if (!upperCaseLetters.contains(c)) {
                        upperCaseLetters.add(c);
                    }
                } else {
                    if (!lowerCaseLetters.contains(c)) {
                        lowerCaseLetters.add(c);
                    }
                }
            } else if (c.isDigit()) {
                if (!digits.contains(c)) {
                    digits.add(c);
                }
            } else if (c.isWhitespace()) {
                if (!whitespace.contains(c)) {
                    whitespace.add(c);
                }
            } else {
                if (!nonAlphanumerics.contains(c)) {
                    nonAlphanumerics.add(c);
                }
            }

            String unicode = c.getUnicode();
            Character unicodeC = unicode.length() > 0 ? unicode.charAt(0) : null;
            if (unicodeC != null && !charToFontChar.containsKey(unicodeC)) {
                charToFontChar.put(unicodeC, c);
            }
        }

        /**
         * With allowMismatchedCase, 'a' counts as present if either 'a' or 'A' has a glyph.
         */
        public boolean hasCharacter(char c, boolean allowMismatchedCase) {
            // Exact match
            if (charToFontChar.containsKey(c)) {
                return true;
            }

            // If not exact c, check compatible
            if (!allowMismatchedCase) {
                return false;
            }

            // Checks for mismatched case
            if (!charToFontChar.containsKey(Character.toUpperCase(c)) &&
                !charToFontChar.containsKey(Character.toLowerCase(c))) {
                return false;
            }

            return true;
        }

        /**
         * For a letter target the case follows the original glyph: uppercase originals take the
         * uppercase glyph, others the lowercase, falling back to the other case if one is missing.
         * Original 'S' with target 'm' gives 'M' if present, else 'm'. Missing letters and digits
         * are randomised; any other missing character keeps the original glyph.
         */
        public PDFFontCharacter replaceCharacter(PDFFontCharacter fontChar, char c) {
            PDFFontCharacter newChar = null;
            if (Character.isLetter(c)) {
                PDFFontCharacter upper = charToFontChar.get(Character.toUpperCase(c));
                PDFFontCharacter lower = charToFontChar.get(Character.toLowerCase(c));

                if (fontChar.isUpperCase() || lower == null) {
                    newChar = upper;
                }
                if (newChar == null) {
                    newChar = lower;
                }
            } else {
                newChar = charToFontChar.get(c);
            }

            // If char not found, find an alternative
            if (newChar == null && (Character.isLetter(c) || Character.isDigit(c))) {
                // If char not found, randomise using char type and font
                newChar = randomiseCharacter(fontChar);
            }

            return newChar == null ? fontChar : newChar;
        }

        /**
         * Picks a random glyph from the first non-empty list, in an order starting with the
         * original's own type. Whitespace and punctuation already in the pool are returned
         * unchanged so they keep their glyphs. If every list is empty the original comes back.
         */
        public PDFFontCharacter randomiseCharacter(PDFFontCharacter fontChar) {
            List<List<PDFFontCharacter>> charsetOrderPreference = null;

            if (fontChar.isLetter()) {
                if (fontChar.isUpperCase()) {
                    charsetOrderPreference = Arrays.asList(upperCaseLetters, lowerCaseLetters, digits, nonAlphanumerics, whitespace);
                } else {
                    charsetOrderPreference = Arrays.asList(lowerCaseLetters, upperCaseLetters, digits, nonAlphanumerics, whitespace);
                }
            } else if (fontChar.isDigit()) {
                charsetOrderPreference = Arrays.asList(digits, lowerCaseLetters, upperCaseLetters, nonAlphanumerics, whitespace);
            } else if (fontChar.isWhitespace()) {
                if (whitespace.contains(fontChar)) {
                    return fontChar;
                }
                charsetOrderPreference = Arrays.asList(whitespace, nonAlphanumerics, lowerCaseLetters, upperCaseLetters, digits);
            } else {
                if (nonAlphanumerics.contains(fontChar)) {
                    return fontChar;
                }
                charsetOrderPreference = Arrays.asList(nonAlphanumerics, lowerCaseLetters, upperCaseLetters, digits, whitespace);
            }

            // Use the fontChar pool if there is one available, otherwise try another character set in order of similarity
            if (charsetOrderPreference != null) {
                for (List<PDFFontCharacter> charset : charsetOrderPreference) {
                    if (!charset.isEmpty()) {
                        return getRandomCharacterFromSet(charset);
                    }
                }
            }

            return fontChar;
        }

        private static PDFFontCharacter getRandomCharacterFromSet(List<PDFFontCharacter> charset) {
            if (charset.isEmpty()) {
                return null;
            }
            // nextInt excludes its upper bound, so any index from 0 to size - 1 can be drawn.
            return charset.get(ThreadLocalRandom.current().nextInt(0, charset.size()));
        }
    }

    /**
     * Pairs a Unicode string with the bytes a font uses for it; the bytes are what updateToken
     * writes back to the page.
     */
    private static class PDFFontCharacter {
        private final String unicode;
        private final byte[] bytes;

        public PDFFontCharacter(String unicode, byte[] bytes) {
            this.unicode = unicode;
            this.bytes = bytes;
        }

        public PDFFontCharacter(String unicode, PDFont font) throws IOException {
            this.unicode = unicode;
            // The font encodes the string into its own code bytes; this constructor is used for
            // the default-font pool.
            this.bytes = font.encode(unicode);
        }

        public static PDFFontCharacter fromPDFBodyCharacter(PDFBodyCharacter bodyCharacter) {
            return new PDFFontCharacter(bodyCharacter.getStringValue(), bodyCharacter.getByteValue());
        }

        public String getUnicode() {
            return unicode;
        }

        public byte[] getBytes() {
            return bytes;
        }

        /**
         * Each type test reads only the first char of the Unicode string; null or empty counts as
         * no type.
         */
        public boolean isLetter() {
            return unicode == null || unicode.isEmpty() ? false : Character.isLetter(unicode.charAt(0));
        }

        public boolean isUpperCase() {
            return unicode == null || unicode.isEmpty() ? false : Character.isUpperCase(unicode.charAt(0));
        }

        public boolean isDigit() {
            return unicode == null || unicode.isEmpty() ? false : Character.isDigit(unicode.charAt(0));
        }

        public boolean isWhitespace() {
            return unicode == null || unicode.isEmpty() ? false : Character.isWhitespace(unicode.charAt(0));
        }

        @Override
        public String toString() {
            return unicode;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PDFFontCharacter)) {
                return false;
            }
            PDFFontCharacter otherChar = (PDFFontCharacter)o;
            // Byte arrays are compared by content, so the pool lists treat two glyphs as one when
            // both Unicode and bytes match.
            if (Objects.equals(otherChar.unicode, unicode) && Arrays.equals(otherChar.bytes, bytes)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(unicode, bytes);
        }
    }

    /**
     * Calls setByteValue on each body character with its replacement's bytes. Stops at the shorter
     * list, so an empty substitution leaves the token as it was, and null entries are skipped.
     */
    private static void updateToken(List<PDFBodyCharacter> token, List<PDFFontCharacter> replacements) {
        for (int i = 0; i < token.size() && i < replacements.size(); i++) {
            if (replacements.get(i) != null) {
                token.get(i).setByteValue(replacements.get(i).getBytes());
            }
        }
    }

    /**
     * Sums every band over all pixels and divides by the pixel count, giving one mean per band; a
     * 2x1 RGB image with (0,0,0) and (255,100,50) averages to (127.5,50,25). The band count is
     * read from pixel (0,0).
     */
    private static double[] getAverageColour(BufferedImage image) {
        // Calculate average pixel value
        long count = 0;
        WritableRaster raster = image.getRaster();
        int arraySize = raster.getPixel(0, 0, (double[])null).length;
        long[] sum  = new long[arraySize];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                double[] pixel = raster.getPixel(x, y, (double[])null);
                for (int i = 0; i < arraySize; i++) {
                    sum[i] += pixel[i];
                }
                count++;
            }
        }
        double[] result = new double[arraySize];
        for (int i = 0; i < arraySize; i++) {
            result[i] = (double)sum[i] / count;
        }
        return result;
    }

    /**
     * Get an anonymised image of the given image by averaging the colour.
     *
     * Note that if the image is monochrome, the original image could be derived from this colour.
     */
    private static BufferedImage getImageAverage(BufferedImage image) {
        double[] averageColour = getAverageColour(image);

        // Write average pixel value
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
        // Every pixel of a new image, with the same size and type as the original, is set to the
        // mean colour.
        WritableRaster resultRaster = result.getRaster();
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                resultRaster.setPixel(x, y, averageColour);
            }
        }
        return result;
    }

}
