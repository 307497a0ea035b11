/*
 * Cuts a page down to the part where a value is expected: a header band, a footer band, the body
 * between them, or one of four corner blocks. getHeader and getFooter collect closely spaced rows
 * from the top or bottom of the page. crop dispatches on the constant and builds the body from
 * both bands. getCorner joins the header or footer band with body rows whose outermost whitespace
 * column stays on its side of the page middle, cropping both parts to that column.
 */
package org.nordador.orqa.pdf.statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.nordador.orqa.text.common.ColumnMargin;
import org.nordador.orqa.text.common.TableExtractor;
import org.nordador.orqa.text.common.TextPage;
import org.nordador.orqa.text.common.TextRegion;
import org.nordador.orqa.text.common.TextRow;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;

public enum ValueLocation {
    HEADER("Header"),
    FOOTER("Footer"),
    BODY("Body"),
    TOP_LEFT("Top Left"),
    TOP_RIGHT("Top Right"),
    BOTTOM_LEFT("Bottom Left"),
    BOTTOM_RIGHT("Bottom Right");

    private final String displayName;
    /**
     * Row gaps are measured in heights of the previously collected row: up to 1.5 for header and
     * footer rows, up to 3 for corner rows. Bands must lie within the outer quarter of the page
     * height, and corners stop at half the width and height.
     */
    private static final float MAX_HEADER_FOOTER_ROW_SEPERATION = 1.5f;
    private static final float MAX_HEADER_FOOTER_BOUNDARY = 1.f / 4f;
    private static final float MAX_CORNER_BOUNDARY = 2f / 4f;
    private static final float MAX_CORNER_ROW_SEPERATION = 3f;

    ValueLocation(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    public TextRegion crop(TextPage page) throws Exception {
        if (this == ValueLocation.HEADER) {
            return this.getHeader(page);
        } else if(this == ValueLocation.FOOTER) {
            return this.getFooter(page);
        } else if (this == ValueLocation.TOP_LEFT) {
            return this.getCorner(page, true, true);

        } else if (this == ValueLocation.TOP_RIGHT) {
            return this.getCorner(page, true, false);

        } else if (this == ValueLocation.BOTTOM_LEFT) {
            return this.getCorner(page, false, true);

        } else if (this == ValueLocation.BOTTOM_RIGHT) {
            return this.getCorner(page, false, false);

        } else if (this == ValueLocation.BODY) {
            // A band that is found limits the body to below the header's bottom and above the
            // footer's top; with neither band found, the page itself is returned.
            TextRegion header = this.getHeader(page);
            Float newTopMargin = header.isEmpty() ? null : header.getBottomMargin();

            TextRegion footer = this.getFooter(page);
            Float newBottomMargin = footer.isEmpty() ? null : footer.getTopMargin();

            if (newBottomMargin == null && newTopMargin == null)
                return page;

            return page.crop(null, newTopMargin, null, newBottomMargin, 1f);

        } else
            return page;
    }

    /**
     * Rows outside the header (for top corners) or the footer (for bottom corners) are scanned
     * from that band toward the page middle. The scan grows a body margin from the outermost
     * whitespace column. The band is then cut at a margin consistent with the body, and the pieces
     * are joined in page order.
     */
    private TextRegion getCorner(TextPage page, boolean top, boolean left) throws Exception {
        boolean bottom = !top;
        boolean right = !left;

        // The boundary is one half, so every cutoff falls at the page middle; for example, width
        // 600 gives x 300.
        float horizontalCutoff = page.getWidth() * (left ? ValueLocation.MAX_CORNER_BOUNDARY : (1f - ValueLocation.MAX_CORNER_BOUNDARY));
        float verticalCutoff = page.getHeight() * (top ? ValueLocation.MAX_CORNER_BOUNDARY : (1f - ValueLocation.MAX_CORNER_BOUNDARY));

        TextRegion headerOrFooter = top
                ? this.getHeader(page)
                : this.getFooter(page);

        // Bottom corners scan upward by reversing the rows, so the loop always starts next to the
        // band; matchingRows is reversed back afterwards.
        List<TextRow> scanRows = new ArrayList<>(page.crop(null, top ? headerOrFooter.getBottomMargin() : null, null, bottom ? headerOrFooter.getTopMargin() : null, 1f));
        if (bottom)
            Collections.reverse(scanRows);

        Float bodyMargin = null;
        List<TextRow> matchingRows = new LinkedList<>();

        for (TextRow row : scanRows) {
            if (top && row.getBottomMargin() > verticalCutoff || bottom && row.getTopMargin() < verticalCutoff)
                break;

            TextRow lastRow = matchingRows.isEmpty() ? null : matchingRows.get(matchingRows.size() - 1);

            List<TextRow> candidateRows = new ArrayList<>(matchingRows);
            candidateRows.add(row);

            // Columns are detected over the accepted rows plus this one; no columns, or an
            // outermost column reaching past the middle, ends the scan.
            List<ColumnMargin> margins = TableExtractor.detectColumnsFromPage(candidateRows, null, 0, 0, false, ColumnDetectionMethod.WHITESPACE, 3.f, HeaderAlignment.NONE, Collections.emptyList());
            if (margins.isEmpty())
                break;

            ColumnMargin candidateMargin = left ? margins.get(0) : margins.get(margins.size() - 1);
            if (left && candidateMargin.getEnd() > horizontalCutoff || right && candidateMargin.getStart() < horizontalCutoff)
                break;

            // The margin only widens: left corners keep the largest column end, right corners the
            // smallest start. A row with no text on the corner side of that margin is skipped but
            // does not end the scan.
            float newBodyMargin;
            if (left) {
                newBodyMargin = bodyMargin == null ? candidateMargin.getEnd() : Math.max(bodyMargin, candidateMargin.getEnd());
                if (row.crop(null, newBodyMargin, 1f).isEmpty())
                    continue;
            } else {
                newBodyMargin = bodyMargin == null ? candidateMargin.getStart() : Math.min(bodyMargin, candidateMargin.getStart());
                if (row.crop(newBodyMargin, null, 1f).isEmpty())
                    continue;
            }

            // A gap of more than three heights of the previous accepted row ends the block; for
            // example, a 10-high row ending at 100 stops a top-corner scan at any row starting
            // below 130.
            if (lastRow != null && (top && row.getTopMargin() > lastRow.getBottomMargin() + lastRow.getHeight() * ValueLocation.MAX_CORNER_ROW_SEPERATION
                    || bottom && row.getBottomMargin() < lastRow.getTopMargin() - lastRow.getHeight() * ValueLocation.MAX_CORNER_ROW_SEPERATION))
                break;

            matchingRows.add(row);
            bodyMargin = newBodyMargin;
        }

        if (bottom)
            Collections.reverse(matchingRows);

        // Band columns are ordered so that index 0 is the outermost column on the corner's side.
        List<ColumnMargin> headerOrFooterMargins = TableExtractor.detectColumnsFromPage(headerOrFooter, null, 0, 0, false, ColumnDetectionMethod.WHITESPACE, 3.f, HeaderAlignment.NONE, Collections.emptyList());
        if (right)
            Collections.reverse(headerOrFooterMargins);

        // With no body rows, the corner is the band's outermost column if it stays short of the
        // middle, and otherwise empty.
        if (bodyMargin == null) {
            ColumnMargin candidateMargin = headerOrFooterMargins.isEmpty() ? null : headerOrFooterMargins.get(0);
            float headerOrFooterMargin;
            if (left && candidateMargin != null && (headerOrFooterMargin = candidateMargin.getEnd()) < horizontalCutoff)
                return headerOrFooter.crop(null, null, headerOrFooterMargin, null, 1f);
            else if (right && candidateMargin != null && (headerOrFooterMargin = candidateMargin.getStart()) > horizontalCutoff)
                return headerOrFooter.crop(headerOrFooterMargin, null, null, null, 1f);
            else return new TextRegion(Collections.emptyList());
        }

        TextRegion croppedBody = new TextRegion(matchingRows).crop(right ? bodyMargin : null, null, left ? bodyMargin : null, null, 1f);

        // A band column is kept if its inner edge lies within the body margin; the outermost
        // column is also kept when it stays short of the middle. The cut falls at the farthest
        // kept edge. For example, a left corner with width 600 and body margin 220, with band
        // columns ending at 150, 260 and 500, cuts the band at 150 and the body at 220.
        Float headerOrFooterMargin = null;
        for (int i = 0; i < headerOrFooterMargins.size(); i++) {

            ColumnMargin candidate = headerOrFooterMargins.get(i);
            float candidateMargin = left ? candidate.getEnd() : candidate.getStart();

            if ((left && candidateMargin <= bodyMargin) || (i == 0 && left && candidateMargin < horizontalCutoff) || (right && candidateMargin >= bodyMargin) || (i == 0 && right && candidateMargin > horizontalCutoff)) {
                if (headerOrFooterMargin == null)
                    headerOrFooterMargin = candidateMargin;

                headerOrFooterMargin = left ? Math.max(headerOrFooterMargin, candidateMargin) : Math.min(headerOrFooterMargin, candidateMargin);
            }
        }

        // With no band column kept, the band is cut at the body margin.
        if (headerOrFooterMargin == null)
            headerOrFooterMargin = bodyMargin;

        TextRegion croppedheaderOrFooter = headerOrFooter.crop(right ? headerOrFooterMargin : null, null, left ? headerOrFooterMargin : null, null, 1f);

        // Top corners put band rows before body rows and bottom corners put them after.
        List<TextRow> result = new ArrayList<>();

        if (top)
            result.addAll(croppedheaderOrFooter);

        result.addAll(croppedBody);

        if (bottom)
            result.addAll(croppedheaderOrFooter);

        return new TextRegion(result);
    }

    /**
     * Collects rows in page order while each starts within 1.5 heights of the previous row's
     * bottom. If a row ending past the top quarter comes before such a gap, the header is dropped
     * and an empty region is returned. For example, at height 800 (cutoff 200), rows 20–30 and
     * 35–45 followed by a row at 100 give a two-row header, since 100 is not below 45 + 15.
     */
    private TextRegion getHeader(TextPage page) {
        float cutoff = page.getHeight() * ValueLocation.MAX_HEADER_FOOTER_BOUNDARY;
        List<TextRow> headerRows = new ArrayList<>();

        for (TextRow row : page) {
            TextRow lastHeaderRow = headerRows.isEmpty() ? null : headerRows.get(headerRows.size() - 1);
            if (lastHeaderRow != null && !(row.getTopMargin() < lastHeaderRow.getBottomMargin() + lastHeaderRow.getHeight() * ValueLocation.MAX_HEADER_FOOTER_ROW_SEPERATION))
                break;

            if (row.getBottomMargin() > cutoff) {
                headerRows.clear();
                break;
            } else
                headerRows.add(row);
        }

        return new TextRegion(headerRows);
    }

    /**
     * Mirrors getHeader from the last row upward: a row joins while its bottom lies within 1.5
     * heights above the previous footer row's top, and a row starting above the bottom quarter
     * drops the footer. The returned region lists rows bottom-up.
     */
    private TextRegion getFooter(TextPage page) {
        float cutoff = page.getHeight() * (1f - ValueLocation.MAX_HEADER_FOOTER_BOUNDARY);
        List<TextRow> footerRows = new ArrayList<>();

        for (int i = page.size() - 1; i >= 0; i--) {
            TextRow row = page.get(i);

            TextRow lastFooterRow = footerRows.isEmpty() ? null : footerRows.get(footerRows.size() - 1);
            if (lastFooterRow != null && !(row.getBottomMargin() > lastFooterRow.getTopMargin() - lastFooterRow.getHeight() * ValueLocation.MAX_HEADER_FOOTER_ROW_SEPERATION))
                break;

            if (row.getTopMargin() < cutoff) {
                footerRows.clear();
                break;
            } else
                footerRows.add(row);
        }

        return new TextRegion(footerRows);
    }
}
