/*
 * Extracts one text value from a statement's text layout, page by page, optionally narrowed to one
 * area of the page by a ValueLocation. When pre-text or post-text patterns are set,
 * getRegionsMatchingPreAndPostTextPatterns finds their matches and the crop helpers cut out the
 * region between them or next to them. Otherwise the whole cropped page is the only candidate.
 * getValueFromRegion turns each candidate into a string through the ValueType, the text pattern or
 * a whitespace column split. The two getValue methods pick the first non-blank result and keep a
 * blank one only as a fallback.
 */
package org.nordador.orqa.pdf.statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.text.common.ColumnMargin;
import org.nordador.orqa.text.common.LocationMappedCharSequence;
import org.nordador.orqa.text.common.TableExtractor;
import org.nordador.orqa.text.common.TextCell;
import org.nordador.orqa.text.common.TextChunk;
import org.nordador.orqa.text.common.TextDocument;
import org.nordador.orqa.text.common.TextPage;
import org.nordador.orqa.text.common.TextRegion;
import org.nordador.orqa.text.common.TextRow;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;

public class PDFStatementValueRule extends PDFStatementRule {
    /**
     * Each pattern field is null when its constructor string was null or empty, and that null is
     * what switches the related matching step off.
     */
    private final RegexUtils.Regex textPattern;
    private final RegexUtils.Regex preTextPattern;
    /**
     * With a pre-text pattern, the pre-only and pre-plus-post paths handle only LEFT and ABOVE.
     * Any other value, null included, makes findPostText or cropByPreText throw
     * UnsupportedOperationException.
     */
    private final PreTextPosition preTextPosition;
    private final RegexUtils.Regex postTextPattern;
    private final PostTextPosition postTextPosition;
    private final ValueType type;
    private final ValueLocation location;

    public PDFStatementValueRule(String ruleId, Integer rulePriority, String filenamePattern, String containsTextPattern, String category, ValueType type, String textPattern, String preTextPattern, PreTextPosition preTextPosition, String postTextPattern, PostTextPosition postTextPosition, ValueLocation location) throws Exception {
        super(ruleId, rulePriority, filenamePattern, containsTextPattern, category);

        this.textPattern = textPattern != null && !textPattern.isEmpty() ? RegexUtils.compile(textPattern) : null;
        this.preTextPattern = preTextPattern != null && !preTextPattern.isEmpty() ? RegexUtils.compile(preTextPattern) : null;
        this.preTextPosition = preTextPosition;
        this.postTextPattern = postTextPattern != null && !postTextPattern.isEmpty() ? RegexUtils.compile(postTextPattern) : null;
        this.postTextPosition = postTextPosition;
        this.type = type;
        this.location = location;

        // Rejects a rule with nothing to select on; without this check getValueFromRegion would
        // return the whole location-cropped page text.
        if (this.textPattern == null && this.preTextPattern == null && this.postTextPattern == null && this.type == null)
            throw new Exception("The value type or at least one text pattern must be defined.");
    }

    /**
     * Scans pages in order and returns the first non-blank page result. An empty or
     * whitespace-only result is remembered, the latest one winning, and returned only if no page
     * does better; null means no page produced anything.
     */
    @Override
    public Object getValue(PDDocument pdfDocument, TextDocument textDocument, boolean useOCR) throws Exception {
        String emptyValue = null;
        for (TextPage page : textDocument.getPages()) {
            String value = this.getValue(page);
            if (value == null)
                continue;

            if (!value.trim().isEmpty())
                return value;

            emptyValue = value;
        }

        return emptyValue;
    }

    /**
     * Crops the page to the configured location, then tries the candidates in order and stops at
     * the first non-blank result.
     */
    private String getValue(TextPage page) throws Exception {
        TextRegion croppedPage = this.location != null ? this.location.crop(page) : page;

        // Without anchors the whole cropped region is the one candidate. With anchors there is one
        // candidate per anchor match, in match order; an empty list makes this method return null.
        List<TextRegion> searchCandidates;
        if (this.preTextPattern == null && this.postTextPattern == null)
            searchCandidates = Arrays.asList(croppedPage);
        else
            searchCandidates = this.getRegionsMatchingPreAndPostTextPatterns(croppedPage);

        String bestResult = null;
        for (TextRegion searchCandidate : searchCandidates) {
            String candidateResult = this.getValueFromRegion(searchCandidate);
            if (candidateResult == null)
                continue;

            // A blank result only replaces null or "", so whitespace text is kept over an empty
            // string. For example, results "" then "  " then "" leave "  ", while a later "X"
            // replaces it and ends the loop.
            if (bestResult == null || bestResult.isEmpty() || !candidateResult.isEmpty())
                bestResult = candidateResult;

            if (!bestResult.trim().isEmpty())
                break;
        }

        return bestResult;
    }

    /**
     * Null means this candidate yields nothing, while "" marks an anchored candidate with no
     * usable text.
     */
    private String getValueFromRegion(TextRegion searchCandidate) throws Exception {
        LocationMappedCharSequence candidateText;
        // When set, the value type finds its own text inside the region and is told which anchors
        // exist; a null from it rejects the candidate.
        if (this.type != null) {
            LocationMappedCharSequence typeResult = this.type.findInTextRegion(searchCandidate, this.preTextPattern != null, this.postTextPattern != null);
            if (typeResult == null)
                return null;
            else
                candidateText = typeResult;
        } else
            candidateText = searchCandidate.toMappedCharSequence();

        // The first match that touches the anchors wins. With a pre-text pattern the match must
        // include the candidate text's first chunk, and with a post-text pattern its last chunk,
        // so a match separated from an anchor by other text is skipped. No such match gives null.
        if (this.textPattern != null) {
            RegexUtils.Matcher matcher = this.textPattern.matcher(candidateText);

            TextChunk firstChunk = candidateText.getFirstChunk();
            TextChunk lastChunk = candidateText.getLastChunk();

            LocationMappedCharSequence match;
            while (true) {
                if (!matcher.find())
                    return null;

                match = candidateText.subSequence(matcher.start(), matcher.end());
                if (this.preTextPattern != null && !match.getTextChunks().contains(firstChunk))
                    continue;
                if (this.postTextPattern != null && !match.getTextChunks().contains(lastChunk))
                    continue;

                return match.toString();
            }
        } else if (this.type == null || this.type == ValueType.TEXT) {
            // Without anchors, blank text counts as no value (null). With both anchors the crop
            // already bounds the value on both sides, so its whole text is returned. With one
            // anchor the value is one whitespace-separated cell of the row next to that anchor.
            if (this.preTextPattern == null && this.postTextPattern == null) {
                if (this.type != ValueType.TEXT && this.type != null || candidateText.toString().trim().isEmpty())
                    return null;
                else
                    return candidateText.toString();
            } else if (this.preTextPattern != null && this.postTextPattern != null)
                return candidateText.toString();
            else {
                if (searchCandidate.isEmpty())
                    return "";

                // Pre-text and post-text RIGHT take the region's first row, while post-text BELOW
                // takes the last row, the one nearest the post text.
                TextRow targetRow = null;
                if (this.preTextPattern != null)
                    targetRow = searchCandidate.get(0);

                if (this.postTextPattern != null && this.postTextPosition == PostTextPosition.RIGHT)
                    targetRow = searchCandidate.get(0);

                if (this.postTextPattern != null && this.postTextPosition == PostTextPosition.BELOW)
                    targetRow = searchCandidate.get(searchCandidate.size() - 1);

                if (targetRow == null)
                    return "";

                // Splits the chosen row at whitespace gaps, giving one cell per detected column.
                List<ColumnMargin> cellMargins = TableExtractor.detectColumnsFromPage(Arrays.asList(targetRow), Collections.emptyList(), 0, 0, false, ColumnDetectionMethod.WHITESPACE, 3.0f, HeaderAlignment.NONE, Collections.emptyList());
                List<TextCell> cells = targetRow.splitByColumns(cellMargins);

                if (cells.size() == 0)
                    return "";

                // Post-text RIGHT wants the cell just left of the post text, which is the last
                // one; every other case takes the leftmost cell.
                if (this.postTextPattern != null && this.postTextPosition == PostTextPosition.RIGHT)
                    return cells.get(cells.size() - 1).toString();
                else
                    return cells.get(0).toString();
            }
        } else
            return candidateText.toString();
    }

    /**
     * Builds one region per anchor match in findRegions order. With both patterns, each pre-text
     * match is paired with the first post-text match that findPostText finds after it, and
     * unpaired pre matches are dropped. With one pattern, every match yields a region.
     */
    private List<TextRegion> getRegionsMatchingPreAndPostTextPatterns(TextRegion page) throws Exception {
        List<TextRegion> result = new ArrayList<>();

        if (this.preTextPattern != null && this.postTextPattern != null) {
            for (TextRegion preTextMatch : page.findRegions(this.preTextPattern, null)) {
                TextRegion postTextMatch = findPostText(page, preTextMatch, this.preTextPosition, this.postTextPattern, this.postTextPosition);
                if (postTextMatch == null)
                    continue;

                result.add(cropByPreAndPostText(page, preTextMatch, this.preTextPosition, postTextMatch, this.postTextPosition));
            }
        } else if (this.preTextPattern != null) {
            for (TextRegion preTextMatch : page.findRegions(this.preTextPattern, null))
                result.add(cropByPreText(page, preTextMatch, this.preTextPosition));
        } else if (this.postTextPattern != null) {
            for (TextRegion postTextMatch : page.findRegions(this.postTextPattern, null))
                result.add(cropByPostText(page, postTextMatch, this.postTextPosition));
        }

        return result;
    }

    /**
     * Limits the post-text search to text after the pre text. For ABOVE this is below the pre
     * text, starting at its left edge. For LEFT it is right of the pre text, on its own rows for
     * post RIGHT or below them for any other post position. Returns the first match there, or
     * null.
     */
    private static TextRegion findPostText(TextRegion page, TextRegion preText, PreTextPosition preTextPosition, RegexUtils.Regex postTextPattern, PostTextPosition postTextPosition) throws Exception {
        TextRegion postTextCandidateRegion;
        if (preTextPosition == PreTextPosition.ABOVE) {
            postTextCandidateRegion = page
                    .crop(null, preText.getBottomMargin(), null, null, 1.f)
                    .crop(preText.getLeftMargin(), null, null, null, 0.f);
        } else if (preTextPosition == PreTextPosition.LEFT) {
            TextRegion textRow = new TextRegion(page.getContainingRows(preText.getTextChunks()));

            postTextCandidateRegion =
                    postTextPosition == PostTextPosition.RIGHT
                            ? textRow
                            : page.crop(null, textRow.getBottomMargin(), null, null, 1.f);

            postTextCandidateRegion = postTextCandidateRegion.crop(preText.getRightMargin(), null, null, null, 1.f);
        } else
            throw new UnsupportedOperationException();

        return postTextCandidateRegion.findFirstRegion(postTextPattern);
    }

    /**
     * Narrows the page in stages: vertical limits from ABOVE/BELOW anchors, then row limits from
     * LEFT/RIGHT anchors, then horizontal limits. For example, pre "Total" LEFT and post "EUR"
     * RIGHT on one row leave only that row between the right edge of "Total" and the left edge of
     * "EUR".
     */
    private static TextRegion cropByPreAndPostText(TextRegion page, TextRegion preText, PreTextPosition preTextPosition, TextRegion postText, PostTextPosition postTextPosition) throws Exception {
        TextRegion result = page;

        if (preTextPosition == PreTextPosition.ABOVE)
            result = result.crop(null, preText.getBottomMargin(), null, null, 1.f);

        if (postTextPosition == PostTextPosition.BELOW)
            result = result.crop(null, null, null, postText.getTopMargin(), 1.f);

        if (preTextPosition == PreTextPosition.LEFT)
            result = new TextRegion(result.getContainingRows(preText.getTextChunks()));

        if (postTextPosition == PostTextPosition.RIGHT)
            result = new TextRegion(result.getContainingRows(postText.getTextChunks()));

        // A value between a label above and a label below gets a column spanning both labels; for
        // example, labels at x 100–180 and 120–160 give 100–180.
        if (preTextPosition == PreTextPosition.ABOVE && postTextPosition == PostTextPosition.BELOW) {
            Float leftMargin = Math.min(preText.getLeftMargin(), postText.getLeftMargin());
            Float rightMargin = Math.max(preText.getRightMargin(), postText.getRightMargin());
            result = result.crop(leftMargin, null, rightMargin, null, 0.f);
        } else if (preTextPosition == PreTextPosition.ABOVE)
            result = result.crop(preText.getLeftMargin(), null, null, null, 0.f);
        else if (postTextPosition == PostTextPosition.BELOW)
            result = result.crop(null, null, postText.getRightMargin(), null, 0.f);

        // The rows holding the anchor are looked up again in the already narrowed region before
        // cutting at the anchor's edge.
        if (preTextPosition == PreTextPosition.LEFT) {
            result = new TextRegion(result.getContainingRows(preText.getTextChunks()));
            result = result.crop(preText.getRightMargin(), null, null, null, 1.f);
        }
        if (postTextPosition == PostTextPosition.RIGHT) {
            result = new TextRegion(result.getContainingRows(postText.getTextChunks()));
            result = result.crop(null, null, postText.getLeftMargin(), null, 1.f);
        }

        return result;
    }

    /**
     * ABOVE keeps what lies below the label within its horizontal span, and LEFT keeps the label's
     * rows to the right of it.
     */
    private static TextRegion cropByPreText(TextRegion page, TextRegion preText, PreTextPosition preTextPosition) throws Exception {
        if (preTextPosition == PreTextPosition.ABOVE)
            return page.crop(null, preText.getBottomMargin(), null, null, 1.f).crop(preText.getLeftMargin(), null, preText.getRightMargin(), null, 0.f);
        else if (preTextPosition == PreTextPosition.LEFT)
            return new TextRegion(page.getContainingRows(preText.getTextChunks())).crop(preText.getRightMargin(), null, null, null, 1.f);
        else
            throw new UnsupportedOperationException();
    }

    /**
     * Mirrors cropByPreText: BELOW keeps what lies above the label within its span, and RIGHT
     * keeps the label's rows to the left of it.
     */
    private static TextRegion cropByPostText(TextRegion page, TextRegion postText, PostTextPosition postTextPosition) throws Exception {
        if (postTextPosition == PostTextPosition.BELOW)
            return page.crop(null, null, null, postText.getTopMargin(), 1.f).crop(postText.getLeftMargin(), null, postText.getRightMargin(), null, 0.f);
        else if (postTextPosition == PostTextPosition.RIGHT)
            return new TextRegion(page.getContainingRows(postText.getTextChunks())).crop(null, null, postText.getLeftMargin(), null, 1.f);
        else
            throw new UnsupportedOperationException();
    }
}
