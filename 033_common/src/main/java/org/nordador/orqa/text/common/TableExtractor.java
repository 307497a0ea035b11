package org.nordador.orqa.text.common;

import java.awt.Dimension;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.PatternScope;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

/**
 * Creates a recordset from a collection of TextChunks.
 *
 */
public class TableExtractor {
  private static final Logger LOG = Logger.getLogger(TableExtractor.class);
  /**
   * Width of the gap made up when a tab in the header pattern requires a column break that no
   * detected gap provides.
   */
  private final static float MANDATORY_GAP_SIZE = .001f;
  /**
   * The lower limit (in percentage of the region height) of the size of a vertical divider line
   * to consider it to divide columns.
   */
  private final static float MIN_COLUMN_DIVIDER_PATH_HEIGHT_COEFFICIENT = .33f;
  /**
   * Used as a set of single characters that have a special meaning in a regex.
   */
  private final static String REGEX_SPECIAL_CHARS = "<([{\\^-=$!|]})?*+.>";
  private final boolean headerPerPage;
  private final Pattern headerPattern, preTextPattern;
  private final Pattern stopPattern;
  private final Pattern filterPattern;
  private final PatternScope patternScope;
  private final Integer startPage;
  private final Integer endPage;
  private final HeaderAlignment headerAlignment;
  private final ColumnDetectionMethod columnDetectionMethod;
  private final RowDetectionMethod rowDetectionMethod;
  private final Map<Integer, List<TextChunk>> textChunksByPage;
  private final Map<Integer, Dimension> pageDimensions;
  private final IDocumentDividerProvider pathProvider;
  private List<List<Pattern>> headerPatternSegementGroups;
  /**
   * Not final: truncateWithPatterns replaces it with the header line count it finds, and getTable
   * defaults it to 1.
   */
  private Integer headerSize;
  private List<ColumnMargin> columns;

  /**
   * Creates a new TableExtractor.
   *
   * @param textChunksByPage         the text chunks, which must be grouped by page index.
   * @param pageDimensions           the dimensions of the pages for which the text chunks were obtained, which are used to normalize the
   *                                 chunk coordinates.
   * @param pathProvider             an IDocumentDividerProvider which provides the IDocumentDividerProvider.DividerLines, which are
   *                                 horizontal or vertical lines used to separate text.
   * @param headerSize               the size of each header
   * @param headerPerPage            if true, must repeat header for each page
   * @param headerPattern            a Pattern describing the header
   * @param preTextPattern           a Pattern telling where the table starts.
   * @param stopPattern              a Pattern corresponding to a line that matches directly after the table.
   * @param filterPattern            a Pattern matching unwanted lines in the table.
   * @param patternScope             where do the Patterns apply?
   * @param startPage                the first page to start looking at (or automatic)
   * @param endPage                  the last page to look at (or automatic)
   * @param columnDetectionMethod    specifies how column boundaries should be detected.
   * @param rowDetectionMethod       specifies how row boundaries should be detected.
   * @param headerAlignment          specifies whether column boundaries should be rather positioned to the left or right or anywhere when
   *                                 there is doubt.
   * @throws Exception
   * @see IDocumentDividerProvider
   * @see ColumnDetectionMethod
   */
  public TableExtractor(Map<Integer, List<TextChunk>> textChunksByPage, Map<Integer, Dimension> pageDimensions,
                        IDocumentDividerProvider pathProvider, Integer headerSize, boolean headerPerPage,
                        Pattern headerPattern, Pattern preTextPattern, Pattern stopPattern, Pattern filterPattern,
                        PatternScope patternScope, Integer startPage, Integer endPage, ColumnDetectionMethod columnDetectionMethod,
                        RowDetectionMethod rowDetectionMethod,
                        HeaderAlignment headerAlignment) throws Exception {
    this.textChunksByPage = textChunksByPage;
    this.pageDimensions = pageDimensions;
    this.pathProvider = pathProvider;
    this.headerSize = headerSize;
    this.headerPerPage = headerPerPage;
    this.headerPattern = headerPattern;
    this.preTextPattern = preTextPattern;
    this.stopPattern = stopPattern;
    this.filterPattern = filterPattern;
    this.patternScope = patternScope;
    this.startPage = startPage;
    this.endPage = endPage;
    this.headerAlignment = headerAlignment;
    this.columnDetectionMethod = columnDetectionMethod;
    this.rowDetectionMethod = rowDetectionMethod;
    // Headers repeated per page need page-wise pattern matching, so this combination is rejected
    // up front.
    if (patternScope == PatternScope.DOCUMENT && headerPerPage)
      throw new Exception("Pattern scope must be 'page' if header per page is set");
    try {
      // A header pattern that cannot be split falls back to an empty list. That turns off
      // pattern-guided column splitting, but the pattern is still used for matching.
      headerPatternSegementGroups = TableExtractor.getHeaderPatternSegmentGroups(headerPattern);
    } catch (Exception e) {
      headerPatternSegementGroups = Collections.emptyList();
      LOG.debug(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Returns the recordset that has been extracted from the given text chunks.
   *
   * @return the extracted recordset.
   * @throws Exception
   * @see Recordset
   */
  public Recordset getTable() throws Exception {
    TextDocument textDocument = new TextDocument(textChunksByPage, pageDimensions, pathProvider, rowDetectionMethod,
      startPage, endPage);
    // Filtering runs before the emptiness check, so a document whose rows all match the filter is
    // reported as empty.
    filterDocument(textDocument);
    if (textDocument.isEmpty())
      throw new Exception("Document is empty.");
    try {
      truncateWithPatterns(textDocument);
    } catch (Exception e) {
      // The retry happens only when automatic row detection picked horizontal lines. It rebuilds
      // the document with whitespace row detection and lets a second failure propagate.
      if (rowDetectionMethod == RowDetectionMethod.AUTOMATIC && textDocument.getActualRowDetectionMethod() == RowDetectionMethod.HORIZONTAL_LINES) {
        //It may be the case that there is an indented paragraph in the string, causing the rows no longer to
        //be recognized. Trying if using white space will work better.
        textDocument = new TextDocument(textChunksByPage, pageDimensions, pathProvider, RowDetectionMethod.WHITESPACE, startPage, endPage);
        filterDocument(textDocument);
        if (textDocument.isEmpty())
          throw new Exception("Document is empty.");
        truncateWithPatterns(textDocument);
      } else
        throw e;
    }
    // headerSize may have been set by truncation; otherwise a one-line header is assumed.
    if (headerSize == null)
      headerSize = 1;
    columns = TableExtractor.detectColumnsInPages(textDocument.getPages(), null, headerSize, headerPerPage, columnDetectionMethod,
      null, headerAlignment, headerPatternSegementGroups);
    // This must run after column detection, because header line counts depend on the columns.
    removeRedundantHeaders(textDocument, headerPerPage, columns, headerSize);
    return TableExtractor.convertToRecordSet(textDocument.getLines(), columns, headerSize, false).getRecordset();
  }

  /**
   * If header per page is checked, removes any lines that correspond to the header in the pages after the first page.
   *
   * @param textDocument          the TextDocument containing the table.
   * @param headerPerPage         if true, remove the lines in each page that correspond to the header
   * @param columns               the columns of the recordset.
   * @param headerLineCount       the number of lines the header spans.
   */
  private static void removeRedundantHeaders(TextDocument textDocument, boolean headerPerPage, List<ColumnMargin> columns,
                                             int headerLineCount) {
    if (!headerPerPage)
      return;
    List<TextPage> pages = textDocument.getPages();
    for (int pageIndex = 1; pageIndex < pages.size(); pageIndex++) { //Skip first page
      TextPage page = pages.get(pageIndex);
      List<TextRow> headerRows = new ArrayList<TextRow>();
      // On every page after the first, leading rows are dropped until their cell lines reach
      // headerLineCount. Example: a 3-line header with rows of 2 and 1 lines removes two rows. A
      // page that never reaches the count loses all its rows.
      for (TextRow row : page) {
        headerRows.add(row);
        if (getLineCount(headerRows, columns) >= headerLineCount)
          break;
      }
      page.setLines(safeSublist(page, headerRows.size(), page.size()));
    }
  }

  /**
   * Checks if the lines for this page match this the header pattern.
   *
   * @param rows                   the rows in the page.
   * @param verticalPaths          the vertical paths, which are used to detect column boundaries.
   * @param headerPattern          the header Pattern.
   * @param firstLine              the first line that is considered the header.
   * @param stopLine               the stop pattern matching line.
   * @param numHeaderRows          the number of header lines, or null if unknown.
   * @param numHeaderLines         the number of header cell lines, or null if unknown.
   * @param columnDetectionMethod  specifies how column boundaries should be detected.
   * @param possibleAlignments     specifies whether column margins should be to the left, right or are left undefined when there is doubt.
   * @return true if the lines match the header Pattern.
   * @throws Exception when the lines cannot be converted to a Recordset.
   */
  private static boolean checkForStartMatch(List<TextRow> rows, List<IDocumentDividerProvider.DividerLine> verticalPaths, Pattern headerPattern,
                                            int firstLine, int stopLine, Integer numHeaderRows, Integer numHeaderLines,
                                            ColumnDetectionMethod columnDetectionMethod,
                                            HeaderAlignment possibleAlignments, List<List<Pattern>> headerPatternSegementGroups) throws Exception {
    List<TextRow> potentialPageRows = safeSublist(rows, firstLine, stopLine);
    List<ColumnMargin> columns = detectColumnsFromPage(potentialPageRows, verticalPaths, numHeaderRows, numHeaderLines, true,
      columnDetectionMethod, null, possibleAlignments, headerPatternSegementGroups);
    boolean numHeaderLinesKnown = numHeaderLines != null;
    // Without a line count, it is derived from the first numHeaderRows rows split by the freshly
    // detected columns. numHeaderRows must therefore be non-null whenever numHeaderLines is null.
    if (!numHeaderLinesKnown)
      numHeaderLines = getLineCount(safeSublist(potentialPageRows, 0, numHeaderRows), columns);
    return checkForStartMatch(potentialPageRows, columns, numHeaderLines, numHeaderLinesKnown, headerPattern);
  }

  /**
   * Checks if the lines for this page match this the header pattern.
   *
   * @param potentialPageRows      the potential rows in the header.
   * @param columns                specifies where the column boundaries are.
   * @param numHeaderLines         the number of header cell lines.
   * @param numHeaderLinesKnown    true if the number of header lines is equal to numHeaderLines.
   * @param headerPattern          the header Pattern.
   * @return true if the lines match the header Pattern.
   * @throws Exception when the lines cannot be converted to a Recordset.
   */
  private static boolean checkForStartMatch(List<TextRow> potentialPageRows, List<ColumnMargin> columns, int numHeaderLines,
                                            boolean numHeaderLinesKnown, Pattern headerPattern) {
    RecordsetConversionResult result = convertToRecordSet(potentialPageRows, columns, numHeaderLines, true);
    // When the line count is fixed, the converted header must span exactly that many lines;
    // otherwise any header is tested.
    if (!numHeaderLinesKnown || result.getNumHeaderLines() == numHeaderLines) {
      List<Object> potentialHeader = result.getHeader();
      // Header cells are joined with tabs, CR is removed, LF becomes a space and runs of spaces
      // collapse. The pattern therefore sees one line with tabs between columns: cells
      // "Unit\nPrice" and "Qty" give "Unit Price\tQty". find() lets the pattern match part of it.
      String headerString = rowToString(potentialHeader).replaceAll("\r", "").replaceAll("\n", " ").replaceAll(" +", " ");
      return headerPattern.matcher(headerString).find();
    }
    return false;
  }

  private void filterDocument(TextDocument textDocument) {
    if (filterPattern == null)
      return;
    List<TextPage> filteredPages = new ArrayList<TextPage>();
    for (TextPage page : textDocument.getPages()) {
      // Iterates over a copy because rows are removed from the page inside the loop. Pages left
      // with no rows are dropped from the document.
      for (TextRow row : new ArrayList<TextRow>(page)) {
        if (filterPattern.matcher(row.toString()).find())
          page.remove(row);
      }
      if (!page.isEmpty())
        filteredPages.add(page);
    }
    textDocument.setPages(filteredPages);
  }

  /**
   * Truncates the table document so that pre text and post text are removed.
   *
   * @param textDocument    the TextDocument.
   * @throws Exception when the patterns did not match.
   */
  private void truncateWithPatterns(TextDocument textDocument) throws Exception {
    // Without any pattern, the document is left as it is and headerSize keeps its given value.
    if (headerPattern == null && stopPattern == null && preTextPattern == null)
      return;
    boolean headerMatched = false;
    boolean preTextMatched = false;
    boolean postTextMatched = false;
    // Truncation is done page by page for PAGE scope, or for AUTOMATIC with a header on every
    // page. Otherwise the whole document is handled as one row list.
    if (patternScope == PatternScope.PAGE || (patternScope == PatternScope.AUTOMATIC && headerPerPage)) {
      //Truncate pages from document
      List<TextPage> pages = textDocument.getPages();
      Integer firstMatchedPage = null;
      Integer lastMatchedPage = null;
      boolean firstPageHasPostText = false;
      for (int i = 0; i < pages.size(); i++) {
        TextPage page = pages.get(i);
        TruncationResult truncationResult = truncateWithPatterns(page, page.getVerticalPaths(), headerSize, headerPattern, preTextPattern, stopPattern,
          columnDetectionMethod, headerAlignment, headerPatternSegementGroups);
        // The first page kept must satisfy the pre text and header patterns when they are given.
        // It must satisfy the stop pattern only when there is no header pattern. Pages before it
        // are skipped.
        if (firstMatchedPage == null) {
          /*
           * Let the first page match all patterns.
           * */
          if (preTextPattern != null && !truncationResult.isPreTextMatched())
            continue;
          if (headerPattern != null && !truncationResult.isHeaderMatched())
            continue;
          if (stopPattern != null && headerPattern == null && !truncationResult.isPostTextMatched())
            continue;
        }
        else {
          //If the first page matches filters (comply if it does not), break when the page does not match part of the header.
          if (headerPattern != null && !truncationResult.isHeaderMatched())
            break;
          if (stopPattern != null && firstPageHasPostText && !truncationResult.isPostTextMatched())
            break; //Let all pages but the last not comply post text
        }
        //Match
        if (truncationResult.isHeaderMatched())
          headerMatched = true;
        if (truncationResult.isPreTextMatched())
          preTextMatched = true;
        if (truncationResult.isPostTextMatched())
          postTextMatched = true;
        lastMatchedPage = i;
        // The truncated rows still start with the page's header rows; removeRedundantHeaders drops
        // them later on pages after the first.
        page.setLines(truncationResult.getTruncatedRows());
        if (firstMatchedPage == null) {
          firstMatchedPage = i;
          // The header line count found on the first kept page is used for the whole document.
          headerSize = truncationResult.getNumHeaderLines();
          firstPageHasPostText = truncationResult.isPostTextMatched();
        }
        else {
          // If the first kept page had no post text, the first later page with post text is kept
          // and ends the run.
          if (!firstPageHasPostText && truncationResult.isPostTextMatched())
            break; //Only the last page may have post text when header per page
        }
      }
      // Pages before the first kept page and after the last are dropped. With a stop pattern, the
      // result is accepted only if some kept page had post text; otherwise control falls through
      // to the errors below.
      if (firstMatchedPage != null && (stopPattern == null || postTextMatched)) {
        textDocument.setPages(
          safeSublist(pages, firstMatchedPage, lastMatchedPage + 1)
        );
        return;
      }
    }
    else {
      //Truncate single document
      List<TextRow> documentLines = textDocument.getLines();
      // The vertical lines of the first page are used for the whole document.
      List<IDocumentDividerProvider.DividerLine> verticalPaths = textDocument.getPages().get(0).getVerticalPaths();
      TruncationResult truncationResult = truncateWithPatterns(documentLines, verticalPaths, headerSize, headerPattern,
        preTextPattern, stopPattern, columnDetectionMethod, headerAlignment, headerPatternSegementGroups);
      headerMatched = truncationResult.isHeaderMatched();
      preTextMatched = truncationResult.isPreTextMatched();
      postTextMatched = truncationResult.isPostTextMatched();
      // Every given pattern must have matched; otherwise the rows are left untouched and an error
      // follows.
      if ((headerPattern == null || headerMatched) && (stopPattern == null || postTextMatched)
        && (preTextPattern == null || preTextMatched)) {
        textDocument.setRows(truncationResult.getTruncatedRows());
        headerSize = truncationResult.getNumHeaderLines();
        return;
      }
    }
    //Patterns were specified but did not match.
    if (preTextPattern != null && !preTextMatched)
      throw new Exception(String.format("Couldn't find pre text matching the pattern: '%s'", preTextPattern));
    if (headerPattern != null && !headerMatched)
      throw new Exception(String.format("Couldn't find a header matching the pattern: '%s'", headerPattern));
    if (stopPattern != null && !postTextMatched)
      throw new Exception(String.format("Couldn't find post text matching the pattern: '%s'", stopPattern));
  }

  /**
   * Truncates a list of TextRows so that they start after the header and finish before post text (shocking!).
   * In order to do so, patterns referring to the header start, table start (pre text) and start of the post text must be given.
   * All patterns are optional.
   *
   * @param rows              the rows that need to be truncated.
   * @param verticalPaths     the vertical linear paths that are present on the page.
   * @param numHeaderLines    the number of lines the header spans, or null if unset.
   * @param headerPattern     a Pattern matching the header.
   * @param preTextPattern    a Pattern referring to a line that is before the table, after which the header follows.
   * @param stopPattern       a Pattern referring to a line that is after the table.
   * @return a TruncationResult, in which the rows are truncated between header and post text.
   * @throws Exception when the lines cannot be converted to a Recordset.
   */
  private static TruncationResult truncateWithPatterns(List<TextRow> rows, List<IDocumentDividerProvider.DividerLine> verticalPaths,
                                                       Integer numHeaderLines,
                                                       Pattern headerPattern, Pattern preTextPattern,
                                                       Pattern stopPattern, ColumnDetectionMethod columnDetectionMethod,
                                                       HeaderAlignment headerAlignment, List<List<Pattern>> headerPatternSegementGroups) throws Exception {
    if (headerPattern == null) {
      //Try to look for pre text and post text alone.
      boolean preTextMatched = false;
      boolean postTextMatched = false;
      int firstLine = 0;
      int stopLine = rows.size();
      if (preTextPattern != null) {
        Integer preTextLine = getPatternLineIndex(rows, preTextPattern, 0);
        if (preTextLine != null) {
          firstLine = preTextLine + 1;
          preTextMatched = true;
        }
      }
      if (stopPattern != null) {
        // Post text is searched from firstLine + 1, so the row right after the pre text, or row 0
        // without pre text, is never taken as post text. Example: pre text at row 2 and post text
        // at row 7 keep rows 3 to 6.
        Integer postTextLine = getPatternLineIndex(rows, stopPattern, firstLine + 1);
        if (postTextLine != null) {
          stopLine = postTextLine;
          postTextMatched = true;
        }
      }
      //preTextLine and postTextLine have now been set so just remove everything before/after.
      if (preTextMatched || postTextMatched)
        rows = safeSublist(rows, firstLine, stopLine);
      return new TruncationResult(rows, false, preTextMatched, postTextMatched, numHeaderLines);
    }
    int firstLine = 0;
    Integer stopLine;
    boolean preTextMatched = false;
    if (preTextPattern != null) {
      //Try to look for pre text.
      Integer preTextLine = getPatternLineIndex(rows, preTextPattern, 0);
      if (preTextLine != null) {
        firstLine = preTextLine + 1;
        preTextMatched = true;
      }
    }
    // With a known header size, each start row is tried in turn with the stop line searched after
    // it. The first start whose header text matches wins.
    if (numHeaderLines != null) {
      // look for the first header line of the table.
      while (firstLine < rows.size()) {
        stopLine = stopPattern != null ? getPatternLineIndex(rows, stopPattern, firstLine + 1) : null;
        boolean postTextMatched = ((stopPattern != null) & (stopLine != null));
        if (stopLine == null)
          stopLine = rows.size();
        //Check if header pattern matches.
        if (TableExtractor.checkForStartMatch(rows, verticalPaths, headerPattern, firstLine, stopLine, null, numHeaderLines, columnDetectionMethod, headerAlignment, headerPatternSegementGroups)) {
          List<TextRow> truncatedLines = safeSublist(rows, firstLine, stopLine);
          return new TruncationResult(truncatedLines, true, preTextMatched, postTextMatched, numHeaderLines);
        }
        firstLine++;
      }
    }
    else { //Can't assume anything about the number of lines in the header, proceed by brute forcing header row by row:
      // With an unknown header size, every (first row, last header row) pair is tried in order.
      // Each trial re-detects columns, so the cost grows with the square of the row count.
      while (firstLine < rows.size()) {
        for (int lastHeaderRow = firstLine; lastHeaderRow < rows.size(); lastHeaderRow++) {
          stopLine = stopPattern != null ? getPatternLineIndex(rows, stopPattern, lastHeaderRow + 1) : null;
          boolean postTextMatched = ((stopPattern != null) & (stopLine != null));
          if (stopLine == null)
            stopLine = rows.size();
          //Check if header pattern matches.
          if (TableExtractor.checkForStartMatch(rows, verticalPaths, headerPattern, firstLine, stopLine, lastHeaderRow - firstLine + 1, null, columnDetectionMethod, headerAlignment, headerPatternSegementGroups)) {
            //Try to find a better firstLine (in case firstLine included blank lines)
            int bestFirstRow = firstLine;
            for (int firstRowCandidate = firstLine + 1; firstRowCandidate <= lastHeaderRow; firstRowCandidate++) {
              if (TableExtractor.checkForStartMatch(rows, verticalPaths, headerPattern, firstRowCandidate, stopLine,
                lastHeaderRow - firstRowCandidate + 1, null, columnDetectionMethod, headerAlignment, headerPatternSegementGroups))
                bestFirstRow = firstRowCandidate;
            }
            List<TextRow> truncatedRows = safeSublist(rows, bestFirstRow, stopLine);
            List<TextRow> headerRows = safeSublist(rows, bestFirstRow, lastHeaderRow + 1);
            int numHeaderRows = lastHeaderRow - bestFirstRow + 1;
            // The header line count is recomputed from the chosen header rows, split by columns
            // detected over the final row range.
            numHeaderLines = getLineCount(
              headerRows,
              detectColumnsFromPage(truncatedRows, verticalPaths, numHeaderRows, null, true, columnDetectionMethod, null, headerAlignment, headerPatternSegementGroups)
            );
            return new TruncationResult(truncatedRows, true, preTextMatched, postTextMatched, numHeaderLines);
          }
        }
        firstLine++;
      }
    }
    // With no header match, the rows come back unchanged with every flag false, pre text included.
    return new TruncationResult(rows, false, false, false, null); //Pattern did not match.
  }

  /**
   * Returns the index of the first line from firstRow, in which a Pattern matched.
   *
   * @param lines     the lines in which is looked for a match.
   * @param pattern   the Pattern to match.
   * @param firstRow  the index of the first line that is considered.
   * @return the index of the first line that matched, or null if none.
   * @throws Exception when the lines cannot be converted to strings.
   */
  private static Integer getPatternLineIndex(List<TextRow> lines, Pattern pattern, int firstRow) throws Exception {
    for (int lineIndex = firstRow; lineIndex < lines.size(); lineIndex++) {
      String lineText = lines.get(lineIndex).toString();
      if (pattern.matcher(lineText).find())
        return lineIndex;
    }
    return null; //Apparently, there is none
  }

  /**
   * Maps a row to a tab-delimited string.
   *
   * @param row the values of the row.
   * @return the string representation of the row.
   */
  private static String rowToString(List<Object> row) {
    StringBuilder result = new StringBuilder();
    for (Object item : row) {
      // A tab is added only once something has been written, so leading empty or null cells add no
      // tabs. Example: ["", "A", "", "B"] gives "A\t\tB".
      if (result.length() > 0)
        result.append("\t");
      if (item != null)
        result.append(item.toString());
    }
    return result.toString();
  }

  /**
   * Returns the number of lines that the TextRow spans, which is equal to the largest number of lines in a cell.
   *
   * @param cells   the cells of the row
   * @return the maximum number of lines in a cell in the row.
   */
  private static int getLineCount(List<TextCell> cells) {
    // An empty cell list counts as 0 lines.
    int lineCount = 0;
    for (TextCell cell : cells)
      lineCount = Math.max(lineCount, cell.getLineCount());
    return lineCount;
  }

  /**
   * Returns the number of lines that all the TextRows span in total, if they would have been split by the column boundaries.
   *
   * @param columns the ColumnMargins.
   * @param rows    the TextRows.
   * @return the total number of cell lines when splitting the rows by the columns.
   */
  private static int getLineCount(List<TextRow> rows, List<ColumnMargin> columns) {
    int lineCount = 0;
    for (TextRow row : rows)
      lineCount += getLineCount(row.splitByColumns(columns));
    return lineCount;
  }

  /**
   * Calculates the column margins from one page of a document.
   *
   * @param rows                   the rows within the page.
   * @param verticalPaths          the vertical paths within the page.
   * @param numHeaderRows          the number of header rows, or null when undefined.
   * @param numHeaderLines         the number of header cell lines, or null when undefined.
   * @param headerPerPage          if true, calculate the header per page.
   * @param columnDetectionMethod  specifies how columns should be detected.
   * @param threshold              the threshold for a gap to be considered a column gap, or null to use the default.
   * @param possibleAlignments     specifies whether column margins should be to the left, right or are left undefined when there is doubt.
   * @return a list of ColumnMargins that describe the page's column structures.
   * @throws Exception when headerPattern could not be converted to segment groups.
   */
  public static List<ColumnMargin> detectColumnsFromPage(List<TextRow> rows, List<IDocumentDividerProvider.DividerLine> verticalPaths,
                                                         Integer numHeaderRows, Integer numHeaderLines,
                                                         boolean headerPerPage, ColumnDetectionMethod columnDetectionMethod,
                                                         Float threshold, HeaderAlignment possibleAlignments, List<List<Pattern>> headerPatternSegementGroups) throws Exception {
    // Wraps the rows in a temporary page (index 0, empty dimension) so the multi-page detection
    // can run on a slice of rows.
    TextPage tempPage = new TextPage(rows, verticalPaths, 0, new Dimension());
    return detectColumnsInPages(Arrays.asList(tempPage), numHeaderRows, numHeaderLines, headerPerPage, columnDetectionMethod, threshold, possibleAlignments, headerPatternSegementGroups);
  }

  /**
   * Gets the vertical path lines from a TextPage that divide the page in columns.
   *
   * @param page the TextPage.
   * @return a list of the vertical IDocumentDividerProvider.DividerLines that may form column boundaries.
   */
  private static List<IDocumentDividerProvider.DividerLine> getVericalPathsForTextRegion(TextPage page) {
    List<IDocumentDividerProvider.DividerLine> verticalPaths = page.getVerticalPaths();
    // The text region runs from the first row's top to the last row's bottom, so the page needs at
    // least one row. A vertical line is kept if it lies within the page's left and right margins
    // and overlaps at least a third of that height. Example: a region 300 high needs at least 99
    // units of overlap.
    float pageTopMargin = page.get(0).getTopMargin();
    float pageBottomMargin = page.get(page.size() - 1).getBottomMargin();
    float pageLeftMargin = page.getLeftMargin();
    float pageRightMargin = page.getRightMargin();
    float regionSize = pageBottomMargin - pageTopMargin;
    float minOverlap = regionSize * MIN_COLUMN_DIVIDER_PATH_HEIGHT_COEFFICIENT;
    List<IDocumentDividerProvider.DividerLine> result = new ArrayList<IDocumentDividerProvider.DividerLine>();
    for (IDocumentDividerProvider.DividerLine verticalPath : verticalPaths) {
      float pathLeft = Math.min(verticalPath.getX1(), verticalPath.getX2());
      float pathRight = Math.max(verticalPath.getX1(), verticalPath.getX2());
      // A line that only touches a margin counts as outside.
      if (pathRight <= pageLeftMargin || pathLeft >= pageRightMargin)
        continue; //Path is too far to the side, not within the page range.
      float pathTop = Math.min(verticalPath.getY1(), verticalPath.getY2());
      float pathBottom = Math.max(verticalPath.getY1(), verticalPath.getY2());
      float overlap = Math.max(0, Math.min(pathBottom, pageBottomMargin) - Math.max(pathTop, pageTopMargin));
      if (overlap < minOverlap)
        continue; //The path is too small to be a column divider path.
      result.add(verticalPath);
    }
    return result;
  }

  /**
   * Gets the column margins, which are described by the vertical path lines from the text page.
   *
   * @param page               the TextPage from which the vertical paths are taken.
   * @param verticalPaths      the vertical paths that determine the column boundaries.
   * @return the ColumnMargins.
   */
  private static List<ColumnMargin> getColumnsFromVerticalPaths(TextPage page, List<IDocumentDividerProvider.DividerLine> verticalPaths) {
    List<ColumnMargin> columnMargins = new ArrayList<ColumnMargin>();
    // n lines give up to n + 1 columns, each from the previous line's x (or the left margin) to
    // the next line's x (or the right margin). Spans of zero or negative width, from coinciding or
    // out-of-order lines, are skipped.
    for (int i = 0; i <= verticalPaths.size(); i++) {
      float standardWidthOfASpace = 0;
      float maxWidthOfASpace = 0;
      float minWidthOfASpace = 0;
      float columnStart = (i == 0 ? page.getLeftMargin() : verticalPaths.get(i - 1).getX1());
      float columnEnd = (i == verticalPaths.size() ? page.getRightMargin() : verticalPaths.get(i).getX1());
      if (columnEnd <= columnStart)
        continue;
      ColumnMargin margin = new ColumnMargin(columnStart, columnEnd, 0, 0, 0);
      boolean columnEmpty = true;
      float rightMostCharPosition = Float.NEGATIVE_INFINITY;
      // Each column takes its space widths from its rightmost non-blank character, with ties going
      // to the later character. Columns with no visible text are dropped.
      for (TextRow row : page) {
        for (TextChunk character : row) {
          if (!character.isWhitespaceOrEmpty() && margin.contains(character)) {
            columnEmpty = false;
            if (character.getX() >= rightMostCharPosition) {
              rightMostCharPosition = character.getX();
              standardWidthOfASpace = character.getStandardWidthOfASpace();
              maxWidthOfASpace = character.getMaxWidthOfASpace();
              minWidthOfASpace = character.getMinWidthOfASpace();
            }
          }
        }
      }
      if (!columnEmpty)
        columnMargins.add(new ColumnMargin(columnStart, columnEnd, standardWidthOfASpace, maxWidthOfASpace, minWidthOfASpace));
    }
    return columnMargins;
  }

  /**
   * Attempts to split a header pattern into segments, such that a segment can be matched with one column.
   * Segments are separated by operators that could match a tab character ('\t', '.', '\D', '\h', '\s', '\V', '\W'),
   * optionally followed by a quantifier (*+?).
   *
   * @param headerPattern         the Pattern to split.
   * @return a list of segment groups, whereby the segments from each group have to match the same column.
   * @throws UnsupportedOperationException when headerPattern could not be converted to segment groups.
   */
  private static List<List<Pattern>> getHeaderPatternSegmentGroups(Pattern headerPattern) throws UnsupportedOperationException {
    if (headerPattern == null)
      return Collections.emptyList();
    String headerExpression = headerPattern.pattern();
    String flags = "";
    // Leading inline flags such as "(?i)" are cut off here and put back in front of every non-tab
    // segment when compiling. So "(?i)name\tage" yields "(?i)name", "\t" and "(?i)age". Only
    // lowercase letter flags followed directly by ')' are recognised.
    if (headerExpression.matches("(?s)\\(\\?[a-z]+\\).*")) { //Inline flags detected
      flags = headerExpression.substring(0, headerExpression.indexOf(")") + 1);
      headerExpression = headerExpression.substring(flags.length());
    }
    List<List<String>> patternSegmentGroups = new ArrayList<List<String>>();
    List<String> currentSegmentGroup = new ArrayList<String>();
    StringBuilder currentSegment = new StringBuilder();
    char[] chars = headerExpression.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      boolean operatorCouldMatchTabCharacter = false;
      boolean operatorIsTabCharacter = false;
      if (c == '\\') {
        if (i == chars.length - 1)
          throw new UnsupportedOperationException();
        i++;
        String specialChar = Character.toString(chars[i]);
        if (REGEX_SPECIAL_CHARS.contains(specialChar) || "0xudHSw".contains(specialChar))
          currentSegment.append('\\').append(specialChar);
        else if ("t".equals(specialChar)) {
          operatorIsTabCharacter = true;
          operatorCouldMatchTabCharacter = true;
        }
        else if ("DhsVW".contains(specialChar))
          operatorCouldMatchTabCharacter = true;
        else
          throw new UnsupportedOperationException();
      }
      else if (c == '\t') {
        operatorIsTabCharacter = true;
        operatorCouldMatchTabCharacter = true;
      }
      else if (c == '.')
        operatorCouldMatchTabCharacter = true;
      else {
        // Unescaped regex operators other than ^, $ and ! cannot be tied to a single column, so
        // the whole pattern is rejected. This covers groups, classes, alternation, braces and a
        // quantifier with nothing before it.
        if (REGEX_SPECIAL_CHARS.contains(Character.toString(c)) && c != '^' && c != '$' && c != '!')
          throw new UnsupportedOperationException();
        currentSegment.append(c);
      }
      //Check for quantifiers
      String quantifier = null;
      // Looks ahead for a quantifier on the atom just read: *, + or ?, optionally followed by + or
      // ? for the possessive or reluctant form. The index is moved past everything consumed, so
      // those characters are not read again as atoms.
      char next = i < chars.length - 1 ? chars[i + 1] : 0;
      if (next == '*' || next == '+' || next == '?') {
        quantifier = Character.toString(next);
        next = ++i < chars.length - 1 ? chars[i + 1] : 0;
        if (next == '+' || next == '?') {
          quantifier += Character.toString(next);
          i++;
        }
      }
      // A separator ends the current segment. A bare tab with no quantifier keeps the group open
      // and records a "\t" marker, meaning the next segment starts in the next column. Any other
      // separator, or a quantified tab, closes the group, so the next segment may land anywhere
      // further right. Example: "Name\tAge.*Total" gives the groups [Name, \t, Age] and [Total].
      if (operatorCouldMatchTabCharacter) { //Encountered separator
        if (!currentSegment.toString().trim().isEmpty())
          currentSegmentGroup.add(currentSegment.toString());
        currentSegment = new StringBuilder();
        if (operatorIsTabCharacter && quantifier == null)
          currentSegmentGroup.add("\\t");
        else {
          if (!currentSegmentGroup.isEmpty())
            patternSegmentGroups.add(currentSegmentGroup);
          currentSegmentGroup = new ArrayList<String>();
        }
      }
      else if (quantifier != null) {
        if (currentSegment.length() == 0)
          throw new UnsupportedOperationException();
        currentSegment.append(quantifier);
      }
    }
    if (!currentSegment.toString().trim().isEmpty())
      currentSegmentGroup.add(currentSegment.toString());
    if (!currentSegmentGroup.isEmpty())
      patternSegmentGroups.add(currentSegmentGroup);
    List<List<Pattern>> result = new ArrayList<List<Pattern>>();
    for (List<String> patternSegmentGroup : patternSegmentGroups) {
      List<Pattern> compiledPatterns = new ArrayList<Pattern>();
      for (String patternSegment : patternSegmentGroup) {
        if (patternSegment.equals("\\t"))
          compiledPatterns.add(Pattern.compile(patternSegment));
        else
          compiledPatterns.add(Pattern.compile(flags + patternSegment));
      }
      result.add(compiledPatterns);
    }
    return result;
  }

  /**
   * Attempts to split the columns further such that segments in the header pattern (implicitly) match each column.
   *
   * @param columnMargins               the columns to merge and split.
   * @param headerRows                  the first lines of the page that are to match the header Pattern.
   * @param headerPatternSegementGroups segments of the header Pattern.
   * @return a HeaderPatternColumnDetectionResult representing the divider path results.
   * If the result could not be obtained, return null.
   */
  private static HeaderPatternColumnDetectionResult mergeAndSplitByHeaderPatternSegments(List<ColumnMargin> columnMargins,
                                                                                         List<TextRow> headerRows,
                                                                                         List<List<Pattern>> headerPatternSegementGroups) {
    // Columns are compacted with the conservative factor 0.2 and sorted, so segments are matched
    // against small, left-to-right pieces.
    if (columnMargins.isEmpty() || headerPatternSegementGroups.isEmpty())
      return null;
    columnMargins = ColumnMargin.compactColumns(columnMargins, 0.2f); //Use conservative factor
    Collections.sort(columnMargins);
    List<ColumnMargin> protectedSingleColumnRegions = new ArrayList<ColumnMargin>();
    List<ColumnMargin> protectedMutliColumnRegions = new ArrayList<ColumnMargin>();
    List<Map.Entry<Float, Float>> mandatoryColumBreaks = new ArrayList<Map.Entry<Float, Float>>();
    Float lastColumnBreakStart = null;
    int firstColumn = 0;
    for (List<Pattern> segmentGroup : headerPatternSegementGroups) {
      ColumnMargin segmentGroupMargins = null;
      for (Pattern patternSegment : segmentGroup) {
        // Running out of columns before every segment is placed returns null, and the caller then
        // detects columns without pattern guidance.
        if (firstColumn >= columnMargins.size())
          return null;
        // A "\t" marker consumes one column and opens a mandatory break at that column's right
        // edge. The break is closed at the start of the column the next segment matches. A second
        // marker before that keeps the first break start.
        if (patternSegment.pattern().equals("\\t")) {
          if (lastColumnBreakStart == null)
            lastColumnBreakStart = columnMargins.get(firstColumn++).getEnd();
          continue; //Fish the next column
        }
        boolean segmentMatched = false;
        // Runs of adjacent columns are tried shortest first, then leftmost first from firstColumn,
        // so each segment claims as few columns as possible. The winning run becomes one merged,
        // protected column. firstColumn stays on it, so the next segment of the same group may
        // match inside it too.
        for (int sampleSize = 1; sampleSize <= columnMargins.size() && !segmentMatched; sampleSize++) {
          for (int sampleStartIndex = firstColumn; sampleStartIndex <= columnMargins.size() - sampleSize && !segmentMatched; sampleStartIndex++) {
            ArrayList<ColumnMargin> sampleColumns = new ArrayList<ColumnMargin>(columnMargins.subList(sampleStartIndex, sampleStartIndex + sampleSize));
            ColumnMargin mergedSampleColumns = ColumnMargin.mergeColumns(sampleColumns);
            // Integer.MAX_VALUE as the header line count makes every header row feed the
            // concatenated text. Passing false skips the exact line-count check, so the segment is
            // tested against the whole header text within the merged column.
            segmentMatched = checkForStartMatch(headerRows, Arrays.asList(mergedSampleColumns), Integer.MAX_VALUE, false, patternSegment);
            if (segmentMatched) {
              columnMargins.removeAll(sampleColumns);
              columnMargins.add(sampleStartIndex, mergedSampleColumns);
              protectedSingleColumnRegions.add(mergedSampleColumns);
              firstColumn = sampleStartIndex;
              if (lastColumnBreakStart != null) {
                mandatoryColumBreaks.add(new AbstractMap.SimpleEntry<Float, Float>(lastColumnBreakStart, mergedSampleColumns.getStart()));
                lastColumnBreakStart = null;
              }
              segmentGroupMargins = segmentGroupMargins == null ? mergedSampleColumns : segmentGroupMargins.merge(mergedSampleColumns);
            }
          }
        }
        // Every segment must match somewhere; a single failure discards the whole result.
        if (!segmentMatched)
          return null;
      }
      if (segmentGroupMargins != null)
        protectedMutliColumnRegions.add(segmentGroupMargins);
    }
    return new HeaderPatternColumnDetectionResult(protectedSingleColumnRegions, protectedMutliColumnRegions, mandatoryColumBreaks);
  }

  /**
   * Calculates the columns that can be found in the text on a page.
   *
   * @param pages                    the text pages.
   * @param numHeaderRows            the number of rows in the header (or null if undefined)
   * @param numHeaderLines           the number of lines of the header (or null if undefined)
   * @param headerPerPage            if true, calculate the header per page.
   * @param columnDetectionMethod    specifies how columns should be detected.
   * @param threshold                the threshold for a gap to be considered a column gap, or null to use the default.
   * @param headerPatternSegementGroups a segment groups of the header pattern to help identifying mergeable columns.
   * @return a list of ColumnMargins that describe the column boundaries.
   * @throws UnsupportedOperationException when headerPattern could not be converted to segment groups.
   */
  private static List<ColumnMargin> detectColumnsInPages(List<TextPage> pages, Integer numHeaderRows,
                                                         Integer numHeaderLines, boolean headerPerPage,
                                                         ColumnDetectionMethod columnDetectionMethod,
                                                         Float threshold, HeaderAlignment possibleAlignments,
                                                         List<List<Pattern>> headerPatternSegementGroups) throws Exception {
    if (pages.isEmpty())
      return new ArrayList<ColumnMargin>();
    //First try to detect columns based on the vertical lines.
    if ((columnDetectionMethod == ColumnDetectionMethod.AUTOMATIC || columnDetectionMethod == ColumnDetectionMethod.VERTICAL_LINES) && !pages.isEmpty()) {
      // Only the first page's vertical lines are checked; if any qualify, they decide the columns
      // for all pages.
      List<IDocumentDividerProvider.DividerLine> verticalPaths = getVericalPathsForTextRegion(pages.get(0));
      if (!verticalPaths.isEmpty())
        return getColumnsFromVerticalPaths(pages.get(0), verticalPaths);
    }
    // VERTICAL_LINES without usable lines yields one column from 0 to the first page's right
    // margin. AUTOMATIC falls through to whitespace detection.
    if (columnDetectionMethod != ColumnDetectionMethod.AUTOMATIC && columnDetectionMethod != ColumnDetectionMethod.WHITESPACE)
      return new ArrayList<ColumnMargin>(Arrays.asList(new ColumnMargin(0, pages.get(0).getRightMargin(), 0, 0, 0)));
    List<ColumnMargin> headerColumns = new ArrayList<ColumnMargin>();
    List<ColumnMargin> bodyColumns = new ArrayList<ColumnMargin>();
    HeaderPatternColumnDetectionResult headerPatternColumnDetectionResult = null;
    List<TextRow> allHeaderRows = new ArrayList<TextRow>();
    List<TextRow> bodyRows = new ArrayList<TextRow>();
    for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
      TextPage page = pages.get(pageIndex);
      TextRow row = null;
      List<TextRow> headerRows = new ArrayList<TextRow>();
      int rowIndex = 0;
      // Header rows come from the first page, or from every page when headerPerPage is set.
      // Reading stops at numHeaderRows rows or numHeaderLines cell lines, and a null limit imposes
      // nothing. Header columns accumulate across pages.
      if ((headerPerPage || pageIndex == 0)) {
        while (rowIndex < page.size()
          && (numHeaderRows == null || rowIndex < numHeaderRows)
          && (numHeaderLines == null || getLineCount(headerRows, headerColumns) < numHeaderLines)) {
          row = page.get(rowIndex);
          headerRows.add(row);
          headerColumns = redefineColumns(headerColumns, row);
          rowIndex++;
        }
      }
      // Pattern-guided splitting is retried with each page's header rows until one page succeeds.
      if (headerPatternColumnDetectionResult == null)
        headerPatternColumnDetectionResult = mergeAndSplitByHeaderPatternSegments(headerColumns, headerRows, headerPatternSegementGroups);
      allHeaderRows.addAll(headerRows);
      while (rowIndex < page.size()) {
        row = page.get(rowIndex);
        bodyColumns = redefineColumns(bodyColumns, row);
        bodyRows.add(row);
        rowIndex++;
      }
    }
    List<ColumnMargin> columns = mergeHeaderAndBodyColumns(headerColumns, bodyColumns, headerPatternColumnDetectionResult,
      possibleAlignments, allHeaderRows, bodyRows, threshold);
    Collections.sort(columns);
    return columns;
  }

  /**
   * Tries to obtain a total for a set of columns, given a list of header columns and a list of body columns
   *
   * @param headerColumns                      the detected columns in the header
   * @param bodyColumns                        the detected columns in the body.
   * @param headerPatternColumnDetectionResult a HeaderPatternColumnDetectionResult, if applicable, or null if there was no header pattern.
   * @param headerAlignment                    specifies whether header columns should align to the left, right or undefined when there is doubt
   * @param headerRows                         the rows from the header.
   * @param bodyRows                           the rows from the body.
   * @param preferedColumnSpaceThreshold       the minimum amount of spaces to consider a column gap, or null if the default value should be used.
   * @return the aggregated list of columns.
   */
  private static List<ColumnMargin> mergeHeaderAndBodyColumns(List<ColumnMargin> headerColumns,
                                                              List<ColumnMargin> bodyColumns,
                                                              HeaderPatternColumnDetectionResult headerPatternColumnDetectionResult,
                                                              HeaderAlignment headerAlignment,
                                                              List<TextRow> headerRows, List<TextRow> bodyRows, Float preferedColumnSpaceThreshold) {
    // compactColumns thresholds count spaces, per the parameter description. 1.25 is the default;
    // below, 0.2 finds even the narrowest gaps and 3 finds only wide ones.
    if (preferedColumnSpaceThreshold == null)
      preferedColumnSpaceThreshold = TextDocument.STANDARD_COLUMN_SPACE_THRESHOLD;
    if (headerColumns.isEmpty())
      return ColumnMargin.compactColumns(bodyColumns, preferedColumnSpaceThreshold);
    if (bodyColumns.isEmpty())
      return ColumnMargin.compactColumns(headerColumns, preferedColumnSpaceThreshold);
    ArrayList<TextRow> allRows = new ArrayList<TextRow>(headerRows);
    allRows.addAll(bodyRows);
    // Protected single-column regions from the header pattern are added to the header columns, so
    // they take part in every later merge as header content.
    if (headerPatternColumnDetectionResult != null) {
      //Add protected regions to the header so that it gets included in the result.
      headerColumns = new ArrayList<ColumnMargin>(headerColumns);
      headerColumns.addAll(headerPatternColumnDetectionResult.getProtectedSingleColumnRegions());
      headerColumns = ColumnMargin.compactColumns(headerColumns, 0);
    }
    ArrayList<ColumnMargin> headerColumnsWithProtectedReigions = new ArrayList<ColumnMargin>();
    headerColumnsWithProtectedReigions.addAll(headerColumns);
    if (headerPatternColumnDetectionResult != null) {
      //Also add the merged protected reigons for when it does not intersect with the body
      headerColumnsWithProtectedReigions.addAll(headerPatternColumnDetectionResult.getProtectedMultiColumnRegions());
    }
    headerColumns = ColumnMargin.compactColumns(headerColumns, 0);
    List<ColumnMargin> result = new ArrayList<ColumnMargin>();
    result.addAll(headerColumnsWithProtectedReigions);
    result.addAll(bodyColumns);
    result = ColumnMargin.compactColumns(result, preferedColumnSpaceThreshold);
    //Compact headers and body and compare if there are missing gaps in the compactation results
    List<Map.Entry<Float, Float>> standardThresholdBodyGaps = getColumnGaps(ColumnMargin.compactColumns(bodyColumns, preferedColumnSpaceThreshold));
    List<Map.Entry<Float, Float>> minimumThresholdHeaderGaps = getColumnGaps(ColumnMargin.compactColumns(headerColumnsWithProtectedReigions, TextDocument.MINIMUM_COLUMN_SPACE_THRESHOLD));
    // First pass: a gap the body shows at the standard threshold but the combined result lost is
    // restored. It is narrowed to where the header also leaves a gap at the minimal threshold.
    result = checkForMissingColumnGaps(result, standardThresholdBodyGaps, minimumThresholdHeaderGaps);
    List<Map.Entry<Float, Float>> largeHeaderGaps = getColumnGaps(ColumnMargin.compactColumns(headerColumnsWithProtectedReigions, TextDocument.CONFIDENT_COLUMN_SPACE_THRESHOLD));
    List<Map.Entry<Float, Float>> minimumThresholdBodyGaps = getColumnGaps(ColumnMargin.compactColumns(bodyColumns, TextDocument.MINIMUM_COLUMN_SPACE_THRESHOLD));
    // Second pass: wide header gaps (threshold 3) that the result lost are restored where the body
    // also leaves a gap at the minimal threshold.
    result = checkForMissingColumnGaps(result, largeHeaderGaps, minimumThresholdBodyGaps);
    if (headerPatternColumnDetectionResult != null && !headerPatternColumnDetectionResult.getProtectedSingleColumnRegions().isEmpty()) {
      //All header/body column gaps are compacted using tab threshold = 0 and then gaps are taken over the gaps of the body columns
      List<ColumnMargin> maximumColumnGapMerge = new ArrayList<ColumnMargin>();
      maximumColumnGapMerge.addAll(headerColumns);
      maximumColumnGapMerge.addAll(bodyColumns);
      maximumColumnGapMerge = ColumnMargin.compactColumns(maximumColumnGapMerge, 0);
      List<Map.Entry<Float, Float>> potentialColumnGaps = getColumnGaps(maximumColumnGapMerge);
      List<Map.Entry<Float, Float>> currentBodyGaps = getColumnGaps(result);
      // Every break required by a tab in the header pattern must appear in the result. If no
      // current gap overlaps it, the best overlapping gap from the threshold-0 merge of header and
      // body is inserted. Failing that, a gap of MANDATORY_GAP_SIZE is made up.
      for (Map.Entry<Float, Float> mandatoryColumnGap : headerPatternColumnDetectionResult.getMandatoryColumnGaps()) {
        if (getBestMatchingColumnGap(mandatoryColumnGap, currentBodyGaps) == null) {
          //Current result does not contain adequate gaps for this column gap.
          Map.Entry<Float, Float> bestGap = getBestMatchingColumnGap(mandatoryColumnGap, potentialColumnGaps);
          if (bestGap == null) {
            //hell, just make up something
            if (headerAlignment == HeaderAlignment.RIGHT)
              bestGap = new AbstractMap.SimpleEntry<Float, Float>(mandatoryColumnGap.getKey(), mandatoryColumnGap.getKey() + MANDATORY_GAP_SIZE);
            else
              bestGap = new AbstractMap.SimpleEntry<Float, Float>(mandatoryColumnGap.getValue() - MANDATORY_GAP_SIZE, mandatoryColumnGap.getValue());
          }
          result = addColumnGap(result, bestGap);
        }
      }
    }
    boolean headerIsEmpty = true;
    for (TextRow row : headerRows) {
      if (!row.toString().trim().isEmpty()) {
        headerIsEmpty = false;
        break;
      }
    }
    // Columns whose header cells are all blank are merged into their neighbour. The scan runs left
    // to right unless the alignment is RIGHT, in which case it runs right to left. Example: with
    // A|B|C and a blank header over B, LEFT gives A+B, C and RIGHT gives A, B+C. An all-blank
    // header skips this step.
    if (!result.isEmpty() && !headerIsEmpty && headerAlignment != HeaderAlignment.NONE) {
      List<ColumnMargin> emptyHeaderMergeResult = new ArrayList<ColumnMargin>();
      List<ColumnMargin> headerMergeSource = new ArrayList<ColumnMargin>(result);
      Collections.sort(headerMergeSource);
      if (headerAlignment == HeaderAlignment.RIGHT)
        Collections.reverse(headerMergeSource);
      // The first column in scan order seeds the merge and is kept even if its header is blank.
      ColumnMargin currentColumn = headerMergeSource.get(0);
      for (int i = 1; i < headerMergeSource.size(); i++) {
        ColumnMargin nextColumn = headerMergeSource.get(i);
        boolean headerEmpty = true;
        for (TextRow row : headerRows) {
          if (!row.splitByColumns(Arrays.asList(nextColumn)).get(0).toString().trim().isEmpty()) {
            headerEmpty = false;
            break;
          }
        }
        if (headerEmpty)
          currentColumn = currentColumn.merge(nextColumn);
        else {
          emptyHeaderMergeResult.add(currentColumn);
          currentColumn = nextColumn;
        }
      }
      emptyHeaderMergeResult.add(currentColumn);
      if (headerAlignment == HeaderAlignment.RIGHT)
        Collections.reverse(emptyHeaderMergeResult);
      result = emptyHeaderMergeResult;
    }
    return result;
  }

  /**
   * Checks if the range of expectedColumnGaps can be found in new column gaps and enlarges the columns if this is not the case.
   *
   * @param columnMargins        the ColumnMargins that should be checked.
   * @param expectedColumnGaps   the column gaps that are expected.
   * @param availableGaps        a list of potential gaps that may be added to columns to match the range of expectedColumnGaps.
   * @return the new columns.
   */
  private static List<ColumnMargin> checkForMissingColumnGaps(List<ColumnMargin> columnMargins, List<Map.Entry<Float, Float>> expectedColumnGaps,
                                                              List<Map.Entry<Float, Float>> availableGaps) {
    // Missing gaps are judged against the input columns only, not against gaps added earlier in
    // this loop.
    List<ColumnMargin> result = new ArrayList<ColumnMargin>(columnMargins);
    List<Map.Entry<Float, Float>> currentBodyGaps = getColumnGaps(columnMargins);
    for (Map.Entry<Float, Float> expectedColumnGap : expectedColumnGaps) {
      if (getBestMatchingColumnGap(expectedColumnGap, currentBodyGaps) == null) {
        Map.Entry<Float, Float> bestGap = getBestMatchingColumnGap(expectedColumnGap, availableGaps);
        if (bestGap != null)
          result = addColumnGap(result, bestGap);
      }
    }
    return result;
  }

  /**
   * Modifies the columns to accomodate for a new gap.
   *
   * @param columns         the column margins.
   * @param columnGap       the gap that should be added to the columns.
   * @return a list of new column margins, including the columnGap.
   */
  private static List<ColumnMargin> addColumnGap(List<ColumnMargin> columns, Map.Entry<Float, Float> columnGap) {
    float gapStart = columnGap.getKey();
    float gapEnd = columnGap.getValue();
    List<ColumnMargin> result = new ArrayList<ColumnMargin>();
    for (ColumnMargin column : columns) {
      // A gap that coincides with a column removes it. A gap covering only the column's left part
      // keeps the right remainder, and one covering only the right part keeps the left remainder.
      // Otherwise the column is cut into the part before gapStart and the part after gapEnd. Every
      // piece keeps the column's space widths.
      if (column.overlaps(gapStart, gapEnd)) {
        if (gapStart == column.getStart() && gapEnd == column.getEnd())
          continue; //same entry; that makes it easy.
        else if (gapStart <= column.getStart() && gapEnd < column.getEnd())
          result.add(new ColumnMargin(gapEnd, column.getEnd(), column.getStandardWidthOfASpace(), column.getMaxWidthOfASpace(), column.getMinWidthOfASpace()));
        else if (gapStart > column.getStart() && gapEnd >= column.getEnd())
          result.add(new ColumnMargin(column.getStart(), gapStart, column.getStandardWidthOfASpace(), column.getMaxWidthOfASpace(), column.getMinWidthOfASpace()));
        else {
          result.add(new ColumnMargin(column.getStart(), gapStart, column.getStandardWidthOfASpace(), column.getMaxWidthOfASpace(), column.getMinWidthOfASpace()));
          result.add(new ColumnMargin(gapEnd, column.getEnd(), column.getStandardWidthOfASpace(), column.getMaxWidthOfASpace(), column.getMinWidthOfASpace()));
        }
      }
      else
        result.add(column);
    }
    return result;
  }

  /**
   * Gets a gap in the list of candidates that best matches the gap to match.
   *
   * @param gapToMatch      the gap to search a good match for.
   * @param gapCandidates   the list of gap candidates that potentially match the gap.
   * @return the bestmatching gap.
   */
  private static Map.Entry<Float, Float> getBestMatchingColumnGap(Map.Entry<Float, Float> gapToMatch, List<Map.Entry<Float, Float>> gapCandidates) {
    Float gapStart = gapToMatch.getKey();
    Float gapEnd = gapToMatch.getValue();
    // Returns the intersection with the best candidate, not the candidate itself. It returns null
    // unless some overlap is positive, and ties keep the earlier candidate. Example: gap (10, 20)
    // with candidates (5, 12) and (15, 30) overlaps by 2 and 5, so (15, 20) is returned.
    float biggestOverlap = 0;
    Map.Entry<Float, Float> bestGap = null;
    for (Map.Entry<Float, Float> gapCandidate : gapCandidates) {
      float candidateStart = gapCandidate.getKey();
      float candidateEnd = gapCandidate.getValue();
      float overlapStart = Math.max(gapStart, candidateStart);
      float overlapEnd = Math.min(gapEnd, candidateEnd);
      float overlap = Math.max(0, overlapEnd - overlapStart);
      if (overlap > biggestOverlap) {
        biggestOverlap = overlap;
        bestGap = new AbstractMap.SimpleEntry<Float, Float>(overlapStart, overlapEnd);
      }
    }
    return bestGap;
  }

  /**
   * Gets the gaps between ColumnMargins.
   *
   * @param columns        the ColumnMargins to consider.
   * @return a list of gaps, represented by a list of float values that denote the start of the gap and its end.
   */
  private static List<Map.Entry<Float, Float>> getColumnGaps(List<ColumnMargin> columns) {
    ArrayList<ColumnMargin> sortedColumns = new ArrayList<ColumnMargin>(columns);
    Collections.sort(sortedColumns);
    List<Map.Entry<Float, Float>> result = new ArrayList<Map.Entry<Float, Float>>();
    // n columns give n-1 gaps, each running from one sorted column's end to the next column's
    // start. Fewer than two columns give no gaps.
    for (int i = 0; i < sortedColumns.size() - 1; i++) {
      float gapStart = sortedColumns.get(i).getEnd();
      float gapEnd = sortedColumns.get(i + 1).getStart();
      result.add(new AbstractMap.SimpleEntry<Float, Float>(gapStart, gapEnd));
    }
    return result;
  }

  /**
   * Redefines the column margins such that the given TextRow also fits within a column.
   *
   * @param columns         the original ColumnMargins.
   * @param row             the TextRow of which the values should fit within a new or extended column.
   * @return a new list of ColumnMargins, including the original ones and those needed to make the TextRow fit within a column.
   */
  private static List<ColumnMargin> redefineColumns(List<ColumnMargin> columns, TextRow row) {
    List<ColumnMargin> result = new ArrayList<ColumnMargin>(columns);
    // The row's own columns are appended without merging; overlapping entries are left for
    // compactColumns to combine.
    result.addAll(ColumnMargin.getColumnsFromRow(row, 0));
    return result;
  }

  /**
   * Converts the list of TextRows to a Recordset, with columns specified by the given ColumnMargins.
   *
   * @param rows                   the TextRows (potentially including the header).
   * @param columns                the ColumnMargins specifying the column boundaries.
   * @param expectedNumHeaderLines the expected number of lines within the header (if known).
   * @param onlyConvertHeader      if true, only creates a Recordset containing the header.
   * @return a RecordsetConversionResult, which indicates the actual number of lines in the header followed by the recordset.
   */
  private static RecordsetConversionResult convertToRecordSet(List<TextRow> rows, List<ColumnMargin> columns, int expectedNumHeaderLines, boolean onlyConvertHeader) {
    List<List<Object>> result = new ArrayList<List<Object>>();
    List<Object> header = new ArrayList<Object>();
    int numHeaderLines = 0;
    row:
    for (TextRow row : rows) {
      // Empty rows are skipped and count toward neither header nor body.
      if (row.isEmpty())
        continue;
      List<Object> rowValues = new ArrayList<Object>();
      List<TextCell> cells = row.splitByColumns(columns);
      for (TextCell cell : cells)
        rowValues.add(cell.toString());
      // Rows are folded into the header until their cell line counts reach expectedNumHeaderLines.
      // The count can overshoot: expecting 2 with rows of 1 and then 3 lines gives 4, which the
      // exact check in checkForStartMatch rejects. With 0 expected, no row becomes header.
      if (numHeaderLines < expectedNumHeaderLines) {
        header = concatenateLines(header, rowValues);
        numHeaderLines += getLineCount(cells);
        if (numHeaderLines >= expectedNumHeaderLines) {
          result.add(header);
          if (onlyConvertHeader)
            break row;
        }
      }
      else
        result.add(rowValues);
    }
    // If the rows ran out before the header was complete, the partial header is the only row.
    if (result.isEmpty())
      result.add(header); //header only row
    return new RecordsetConversionResult(TypeCoercion.coerce(result, Recordset.class), header, numHeaderLines);
  }

  /**
   * Returns a safe-sized sublist.
   *
   * @param list            the list for which a sublist should be obtained.
   * @param from            the first index to consider from the list.
   * @param to              the last index to consider from the list +1.
   * @return a sublist of the given range , of which the size will not exceed the size of the original list.
   */
  private static <T> List<T> safeSublist(List<T> list, int from, int to) {
    // subList throws IndexOutOfBoundsException unless 0 <= from <= to <= size. The copy makes the
    // result independent of the source list.
    return new ArrayList<T>(list.subList(from, to));
  }

  /**
   * Concatenates the values of two rows such that the values at positions i match.
   *
   * @param lineA        one row to concatenate.
   * @param lineB        the other row to concatenate.
   * @return a list with the concatenated values of lineA and lineB.
   */
  private static List<Object> concatenateLines(List<Object> lineA, List<Object> lineB) {
    List<Object> result = new ArrayList<Object>();
    // Values are joined position by position with one space, padding the shorter row with empty
    // strings; an empty side adds nothing. Example: ["Unit", ""] and ["Price", "Qty"] give ["Unit
    // Price", "Qty"].
    for (int i = 0; i < Math.max(lineA.size(), lineB.size()); i++) {
      Object a = i < lineA.size() ? lineA.get(i) : null;
      Object b = i < lineB.size() ? lineB.get(i) : null;
      String stringA = (a == null ? "" : a.toString());
      String stringB = (b == null ? "" : b.toString());
      String resultString;
      if (stringA.isEmpty())
        resultString = stringB;
      else if (stringB.isEmpty())
        resultString = stringA;
      else
        resultString = stringA.concat(" ").concat(stringB);
      result.add(resultString);
    }
    return result;
  }

  /**
   * numHeaderLines is the number of cell lines actually folded into the header, which may exceed
   * the expected count.
   */
  private static class RecordsetConversionResult {
    private final Recordset recordset;
    private final List<Object> header;
    private final int numHeaderLines;

    public RecordsetConversionResult(Recordset recordset, List<Object> header, int numHeaderLines) {
      this.recordset = recordset;
      this.numHeaderLines = numHeaderLines;
      this.header = header;
    }

    public Recordset getRecordset() {
      return recordset;
    }

    public int getNumHeaderLines() {
      return numHeaderLines;
    }

    public List<Object> getHeader() {
      return header;
    }
  }

  /**
   * Output of mergeAndSplitByHeaderPatternSegments; column gaps are (start, end) x ranges.
   */
  private static class HeaderPatternColumnDetectionResult {
    private final List<ColumnMargin> protectedSingleColumnRegions;
    private final List<ColumnMargin> protectedMultiColumnRegions;
    private final List<Map.Entry<Float, Float>> mandatoryColumnGaps;

    public HeaderPatternColumnDetectionResult(List<ColumnMargin> protectedSingleColumnRegions,
                                              List<ColumnMargin> protectedMultiColumnRegions,
                                              List<Map.Entry<Float, Float>> mandatoryColumnGaps) {

      this.protectedSingleColumnRegions = protectedSingleColumnRegions;
      this.protectedMultiColumnRegions = protectedMultiColumnRegions;
      this.mandatoryColumnGaps = mandatoryColumnGaps;
    }

    /**
     * Returns regions that must not be merged with other regions.
     *
     * @return a list of ColumnMargins that must not be merged with others.
     */
    public List<ColumnMargin> getProtectedSingleColumnRegions() {
      return protectedSingleColumnRegions;
    }

    /**
     * Returns regions that can be merged with others (typically merged given segments of the header pattern)
     *
     * @return a list of ColumnMargins that can be merged with together.
     */
    public List<ColumnMargin> getProtectedMultiColumnRegions() {
      return protectedMultiColumnRegions;
    }

    /**
     * Gets any column gaps that must end up in the result of the column margins.
     *
     * @return any column gaps that must end up in the result of the column margins.
     */
    public List<Map.Entry<Float, Float>> getMandatoryColumnGaps() {
      return mandatoryColumnGaps;
    }
  }

  /**
   * numHeaderLines is null after a failed header match and passed through unchanged when there is
   * no header pattern.
   */
  private static class TruncationResult {
    private final List<TextRow> truncatedRows;
    private final boolean headerMatched;
    private final boolean preTextMatched;
    private final boolean postTextMatched;
    private final Integer numHeaderLines;

    public TruncationResult(List<TextRow> truncatedRows, boolean headerMatched, boolean preTextMatched, boolean postTextMatched, Integer numHeaderLines) {
      this.truncatedRows = truncatedRows;
      this.headerMatched = headerMatched;
      this.preTextMatched = preTextMatched;
      this.postTextMatched = postTextMatched;
      this.numHeaderLines = numHeaderLines;
    }

    public List<TextRow> getTruncatedRows() {
      return truncatedRows;
    }

    public boolean isHeaderMatched() {
      return headerMatched;
    }

    public boolean isPreTextMatched() {
      return preTextMatched;
    }

    public boolean isPostTextMatched() {
      return postTextMatched;
    }

    public Integer getNumHeaderLines() {
      return numHeaderLines;
    }
  }
}
