package org.nordador.orqa.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.recordset.Recordset;

class ExcelWriterTest {
	@TempDir
	Path dir;

	@Test
	void appendsBelowExistingRowsWithoutRepeatingTheHeaderAndWritesRcFormulas() throws Exception {
		Path file = dir.resolve("out.xlsx");
		Recordset table = Recordset.fromList(List.of(List.of("name", "amount", "double"), List.of("a", 2, "=RC[-1]*2")));
		ExcelWriter.writeToExcel(table, new LocalFile(file.toFile()), "Data", null, null,
				true, false, false, false, false, false, true, false, true, null, null, false);
		ExcelWriter.writeToExcel(table, new LocalFile(file.toFile()), "Data", null, null,
				true, true, false, false, false, false, true, false, true, null, null, false);

		try (Workbook workbook = WorkbookFactory.create(Files.newInputStream(file))) {
			Sheet sheet = workbook.getSheet("Data");
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals(2.0, sheet.getRow(2).getCell(1).getNumericCellValue());
			assertEquals("B3*2", sheet.getRow(2).getCell(2).getCellFormula());
		}
	}
}
