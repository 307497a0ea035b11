package org.nordador.orqa.excel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.recordset.Recordset;

/**
 * Writes a recordset into a sheet of an Excel workbook with Apache POI. An existing file is
 * opened and its other sheets are kept; a new file is an .xls workbook if its name ends with
 * ".xls", otherwise an .xlsx workbook.
 */
public class ExcelWriter {

	private static final String DEFAULT_DATE_FORMAT = "yyyy-mm-dd hh:mm:ss";

	/** R1C1 references: R[-1]C[2], R3C, RC[-1]; a missing number is the cell's own row or column. */
	private static final Pattern RC_REFERENCE = Pattern.compile("(?<![A-Za-z0-9_])R(\\[-?\\d+\\]|\\d+)?C(\\[-?\\d+\\]|\\d+)?(?![A-Za-z0-9_(])");

	private ExcelWriter() {
	}

	/**
	 * @param recordset                 the table; its first row is the header
	 * @param filePath                  the workbook file
	 * @param sheetName                 the sheet, created if missing
	 * @param startCell                 top-left cell of the table, e.g. "B3"; null for A1
	 * @param password                  password of an encrypted existing workbook; null for none
	 * @param includeHeader             whether the header row is written
	 * @param append                    write below the last used row of the sheet (the header
	 *                                  only if the sheet is empty)
	 * @param clear                     remove the sheet's rows before writing
	 * @param autoFilter                put an auto filter on the written table
	 * @param boldHeader                write the header row in bold
	 * @param autoSizeColumns           size the written columns to their content
	 * @param typedValues               write numbers, booleans and dates as such, otherwise every
	 *                                  value as text
	 * @param forceFormulaRecalculation have Excel recalculate all formulas when it opens the file
	 * @param allowRcNotationFormula    text starting with "=" is written as a formula, in A1 or
	 *                                  R1C1 notation (otherwise such text stays text)
	 * @param dateFormat                Excel number format of dates; null for yyyy-mm-dd hh:mm:ss
	 * @param context                   the running step's context, or null
	 * @param addArtifact               add the file to the context's artifacts
	 */
	public static void writeToExcel(Recordset recordset, IFileStore filePath, String sheetName, String startCell, String password,
			boolean includeHeader, boolean append, boolean clear, boolean autoFilter, boolean boldHeader, boolean autoSizeColumns,
			boolean typedValues, boolean forceFormulaRecalculation, boolean allowRcNotationFormula, String dateFormat,
			ExecutionContext context, boolean addArtifact) throws Exception {

		Workbook workbook;
		if (filePath.fetchInfo().exists()) {
			try (InputStream in = filePath.openInputStream(EFS.NONE, null)) {
				workbook = WorkbookFactory.create(in, password);
			}
		}
		else {
			String name = filePath.getName();
			workbook = name != null && name.toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		}

		try {
			Sheet sheet = workbook.getSheet(sheetName);
			if (sheet == null) {
				sheet = workbook.createSheet(sheetName);
			}
			else if (clear) {
				for (int i = sheet.getLastRowNum(); i >= 0; i--) {
					Row row = sheet.getRow(i);
					if (row != null) {
						sheet.removeRow(row);
					}
				}
			}

			CellReference start = new CellReference(startCell == null ? "A1" : startCell);
			int rowIndex = start.getRow();
			boolean sheetEmpty = sheet.getPhysicalNumberOfRows() == 0;
			if (append && !sheetEmpty) {
				rowIndex = Math.max(rowIndex, sheet.getLastRowNum() + 1);
			}
			int firstColumn = start.getCol();
			int firstRow = rowIndex;

			CellStyle headerStyle = null;
			if (boldHeader) {
				Font font = workbook.createFont();
				font.setBold(true);
				headerStyle = workbook.createCellStyle();
				headerStyle.setFont(font);
			}
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(dateFormat == null ? DEFAULT_DATE_FORMAT : dateFormat));

			int columnCount = 0;
			Iterator<List<Object>> rows = recordset.iterator();
			boolean header = true;
			while (rows.hasNext()) {
				List<Object> values = rows.next();
				boolean writeRow = !header || (includeHeader && (!append || sheetEmpty));
				if (writeRow) {
					Row row = sheet.getRow(rowIndex);
					if (row == null) {
						row = sheet.createRow(rowIndex);
					}
					for (int i = 0; i < values.size(); i++) {
						Cell cell = row.createCell(firstColumn + i);
						setValue(cell, values.get(i), typedValues, allowRcNotationFormula, dateStyle);
						if (header && headerStyle != null) {
							cell.setCellStyle(headerStyle);
						}
					}
					columnCount = Math.max(columnCount, values.size());
					rowIndex++;
				}
				header = false;
			}

			if (autoFilter && columnCount > 0 && rowIndex > firstRow) {
				sheet.setAutoFilter(new CellRangeAddress(firstRow, rowIndex - 1, firstColumn, firstColumn + columnCount - 1));
			}
			if (autoSizeColumns) {
				for (int i = 0; i < columnCount; i++) {
					sheet.autoSizeColumn(firstColumn + i);
				}
			}
			if (forceFormulaRecalculation) {
				workbook.setForceFormulaRecalculation(true);
			}

			// The stream is closed before the workbook, so stores that take their content on
			// close (in memory) hold the whole file.
			try (OutputStream out = filePath.openOutputStream(EFS.NONE, null)) {
				workbook.write(out);
			}
		}
		finally {
			workbook.close();
		}

		if (addArtifact && context != null) {
			context.addArtifact(filePath);
		}
	}

	private static void setValue(Cell cell, Object value, boolean typedValues, boolean allowFormula, CellStyle dateStyle) {
		if (value == null) {
			return;
		}
		if (typedValues && value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		}
		else if (typedValues && value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		}
		else if (typedValues && value instanceof Date) {
			cell.setCellValue((Date) value);
			cell.setCellStyle(dateStyle);
		}
		else {
			String text = value.toString();
			if (allowFormula && text.startsWith("=") && text.length() > 1) {
				cell.setCellFormula(toA1Notation(text.substring(1), cell.getRowIndex(), cell.getColumnIndex()));
			}
			else {
				cell.setCellValue(text);
			}
		}
	}

	/**
	 * Rewrites R1C1 references of a formula to A1 references as seen from the given cell (both
	 * 0-based); absolute R1C1 numbers become absolute A1 parts.
	 */
	static String toA1Notation(String formula, int row, int column) {
		Matcher matcher = RC_REFERENCE.matcher(formula);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String rowPart = matcher.group(1);
			String columnPart = matcher.group(2);
			boolean rowAbsolute = rowPart != null && !rowPart.startsWith("[");
			boolean columnAbsolute = columnPart != null && !columnPart.startsWith("[");
			int referencedRow = rowPart == null ? row : rowAbsolute ? Integer.parseInt(rowPart) - 1 : row + Integer.parseInt(rowPart.substring(1, rowPart.length() - 1));
			int referencedColumn = columnPart == null ? column : columnAbsolute ? Integer.parseInt(columnPart) - 1 : column + Integer.parseInt(columnPart.substring(1, columnPart.length() - 1));
			String reference = new CellReference(referencedRow, referencedColumn, rowAbsolute, columnAbsolute).formatAsString();
			matcher.appendReplacement(result, Matcher.quoteReplacement(reference));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
