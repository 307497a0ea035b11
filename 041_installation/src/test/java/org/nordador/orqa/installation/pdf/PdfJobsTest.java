package org.nordador.orqa.installation.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * The PDF operations through orqac, on PDF files written here with PDFBox.
 */
class PdfJobsTest {
	@TempDir
	Path workspace;

	Path model;

	@BeforeEach
	void statement() throws Exception {
		model = Orqac.model(workspace);
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.setFont(PDType1Font.HELVETICA, 12);
				float y = 740;
				for (String line : new String[] { "Account Statement", "Account Number: 12345678", "Statement Date: 15/01/2024" }) {
					text(content, 50, y, line);
					y -= 18;
				}
				y -= 30;
				for (String[] row : new String[][] { { "Date", "Description", "Amount" }, { "02/01/2024", "Coffee Shop", "4.50" }, { "05/01/2024", "Book Store", "23.99" } }) {
					text(content, 50, y, row[0]);
					text(content, 200, y, row[1]);
					text(content, 420, y, row[2]);
					y -= 18;
				}
				text(content, 50, y - 30, "Closing Balance: 910.31");
			}
			document.save(model.resolve("statement.pdf").toFile());
		}
	}

	private static void text(PDPageContentStream content, float x, float y, String text) throws Exception {
		content.beginText();
		content.newLineAtOffset(x, y);
		content.showText(text);
		content.endText();
	}

	@Test
	void linesTableAndStatementWithRules() throws Exception {
		String[] table = { "startPattern", "Date\\s+Description", "stopPattern", "Closing Balance" };
		Files.writeString(model.resolve("read.task"), Orqac.task("",
				assigned("lines", op("pdf.lines", "filePath", "statement.pdf")),
				print("'LINES ' + lines.size() + ' ' + lines[1] + ' ' + lines[3].isEmpty()"),
				assigned("t", op("pdf.table", table[0], table[1], table[2], table[3], "filePath", "statement.pdf")),
				print("'TABLE ' + t.collect { it }"),
				assigned("s", op("pdf.statement", "filePath", "statement.pdf"),
						step(op("pdf.statement.value", "name", "account", "preTextPattern", "Account Number:", "type", "NUMBER")),
						step(op("pdf.statement.value", "name", "date", "type", "DATE")),
						step(op("pdf.statement.table", "valueName", "rows", table[0], table[1], table[2], table[3]))),
				print("'STATEMENT ' + s.account + ' ' + s.date + ' ' + s.rows.collect { it }.size()")));

		Orqac.Result result = Orqac.run(workspace, "read.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("LINES 9 Account Number: 12345678 true"), result.output());
		assertTrue(result.output().contains("TABLE [[Date, Description, Amount], [02/01/2024, Coffee Shop, 4.50], [05/01/2024, Book Store, 23.99]]"), result.output());
		assertTrue(result.output().contains("STATEMENT 12345678 15/01/2024 3"), result.output());
	}

	@Test
	void aCountryIsOnlyFoundAsAWholeWord() throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.setFont(PDType1Font.HELVETICA, 12);
				text(content, 50, 700, "Shipped from Indianapolis to Chad");
			}
			document.save(model.resolve("country.pdf").toFile());
		}
		Files.writeString(model.resolve("country.task"), Orqac.task("",
				assigned("s", op("pdf.statement", "filePath", "country.pdf"),
						step(op("pdf.statement.value", "name", "country", "type", "COUNTRY"))),
				print("'COUNTRY ' + s.country")));

		Orqac.Result result = Orqac.run(workspace, "country.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("COUNTRY Chad"), result.output());
	}

	@Test
	void filteredRowsStayOutWhenRuledRowsAreRetriedByWhitespace() throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.setFont(PDType1Font.HELVETICA, 12);
				String[][] rows = { { "Date", "Description", "Amount" }, { "02/01/2024", "Coffee Shop", "4.50" }, { "05/01/2024", "Book Store", "23.99" } };
				for (int i = 0; i < rows.length; i++) {
					text(content, 50, 600 - 18 * i, rows[i][0]);
					text(content, 200, 600 - 18 * i, rows[i][1]);
					text(content, 420, 600 - 18 * i, rows[i][2]);
				}
				for (float y : new float[] { 615, 577, 558, 540 }) {
					content.moveTo(40, y);
					content.lineTo(500, y);
				}
				content.stroke();
			}
			document.save(model.resolve("ruled.pdf").toFile());
		}
		Files.writeString(model.resolve("ruled.task"), Orqac.task("",
				assigned("t", op("pdf.table", "startPattern", "Date\\s+Description", "filterPattern", "Book", "filePath", "ruled.pdf")),
				print("'TABLE ' + t.collect { it }")));

		Orqac.Result result = Orqac.run(workspace, "ruled.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("TABLE [[Date, Description, Amount], [02/01/2024, Coffee Shop, 4.50]]"), result.output());
	}

	@Test
	void ruleOutsideAStatementAndDocumentScopeWithHeaderPerPageFail() throws Exception {
		Files.writeString(model.resolve("rule.task"), Orqac.task("",
				step(op("pdf.statement.value", "name", "account", "type", "NUMBER"))));
		Files.writeString(model.resolve("scope.task"), Orqac.task("",
				assigned("t", op("pdf.table", "filePath", "statement.pdf", "patternScope", "DOCUMENT", "headerPerPage", "true"))));

		Orqac.Result rule = Orqac.run(workspace, "rule.task");
		Orqac.Result scope = Orqac.run(workspace, "scope.task");

		assertNotEquals(0, rule.exit(), rule.output());
		assertTrue(rule.output().contains("only allowed beneath a 'Read PDF Statement' step"), rule.output());
		assertNotEquals(0, scope.exit(), scope.output());
		assertTrue(scope.output().contains("Pattern scope must be 'page' if header per page is set"), scope.output());
	}

	@Test
	void anonymiseRotateAndRenderToImages() throws Exception {
		Files.writeString(model.resolve("files.task"), Orqac.task("",
				step(op("pdf.anonymise", "inputFile", "statement.pdf", "outputFile", "anonymous.pdf", "exclusions", "Statement")),
				assigned("lines", op("pdf.lines", "filePath", "anonymous.pdf")),
				print("'ANONYMOUS ' + lines[0]"),
				step(op("pdf.rotate", "inputFile", "statement.pdf", "outputFile", "rotated.pdf", "rotation", "90")),
				step(op("pdf.rotate", "inputFile", "rotated.pdf", "outputFile", "upright.pdf")),
				step(op("pdf.toImage", "pdfFile", "statement.pdf", "imageFile", "images/page.png", "dpi", "50"))));

		Orqac.Result result = Orqac.run(workspace, "files.task");

		assertEquals(0, result.exit(), result.output());
		String anonymous = result.output().replaceAll("(?s).*ANONYMOUS ([^\\r\\n]*).*", "$1");
		assertTrue(anonymous.endsWith(" Statement") && !anonymous.startsWith("Account "), result.output());
		assertEquals(90, rotation(model.resolve("rotated.pdf")));
		assertEquals(0, rotation(model.resolve("upright.pdf")));
		assertTrue(Files.size(model.resolve("images/page.png")) > 0);
	}

	/**
	 * A form drawn twice, its first drawing on a row the exclusions keep: the word is still anonymised, as its second
	 * drawing asks.
	 */
	@Test
	void aFormDrawnTwiceIsAnonymisedWhenOnlyItsSecondDrawingIsChanged() throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			PDFormXObject form = new PDFormXObject(document);
			form.setBBox(new PDRectangle(200, 20));
			form.setResources(new PDResources());
			try (PDPageContentStream content = new PDPageContentStream(document, form, form.getStream().createOutputStream())) {
				content.setFont(PDType1Font.HELVETICA, 12);
				text(content, 0, 5, "Secret");
			}
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.setFont(PDType1Font.HELVETICA, 12);
				text(content, 50, 705, "Keep");
				for (float y : new float[] { 700, 600 }) {
					content.saveGraphicsState();
					content.transform(Matrix.getTranslateInstance(100, y));
					content.drawForm(form);
					content.restoreGraphicsState();
				}
			}
			document.save(model.resolve("form.pdf").toFile());
		}
		Files.writeString(model.resolve("form.task"), Orqac.task("",
				step(op("pdf.anonymise", "inputFile", "form.pdf", "outputFile", "anonymous-form.pdf", "exclusions", "Keep.*")),
				assigned("lines", op("pdf.lines", "filePath", "anonymous-form.pdf")),
				print("'LINES ' + lines")));

		Orqac.Result result = Orqac.run(workspace, "form.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("LINES [Keep") && !result.output().contains("Secret"), result.output());
	}

	/**
	 * Words drawn in a Type0 font that is not embedded and has no ToUnicode map, its codes being
	 * the Unicode values: PDFBox alone reads them as other characters; the identity map the
	 * operations try is kept because the text then consists of dictionary words.
	 */
	@Test
	void textOfAFontWithoutUnicodeMapIsValidatedAgainstTheDictionary() throws Exception {
		try (PDDocument document = new PDDocument()) {
			TrueTypeFont ttf = new TTFParser().parse(PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
			PDType0Font font = PDType0Font.load(document, ttf, false);
			PDPage page = new PDPage();
			page.setResources(new PDResources());
			document.addPage(page);
			COSName name = page.getResources().add(font);
			StringBuilder content = new StringBuilder("BT /" + name.getName() + " 12 Tf 50 700 Td <");
			for (char c : "Please keep this statement with your records".toCharArray()) {
				content.append(String.format("%04X", (int) c));
			}
			PDStream stream = new PDStream(document);
			try (OutputStream out = stream.createOutputStream()) {
				out.write(content.append("> Tj ET").toString().getBytes(StandardCharsets.US_ASCII));
			}
			page.setContents(stream);
			font.getCOSObject().removeItem(COSName.TO_UNICODE);
			COSDictionary cidFont = (COSDictionary) ((COSArray) font.getCOSObject().getDictionaryObject(COSName.DESCENDANT_FONTS)).getObject(0);
			((COSDictionary) cidFont.getDictionaryObject(COSName.FONT_DESC)).removeItem(COSName.FONT_FILE2);
			document.save(model.resolve("unmapped.pdf").toFile());
		}
		Files.writeString(model.resolve("unmapped.task"), Orqac.task("",
				assigned("lines", op("pdf.lines", "filePath", "unmapped.pdf")),
				print("'TEXT ' + lines[0]")));

		Orqac.Result result = Orqac.run(workspace, "unmapped.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("TEXT Please keep this statement with your records"), result.output());
	}

	@Test
	void ocrReadsTheRenderedTextAndTurnsARotatedPageUpright() throws Exception {
		Assumptions.assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(dir -> Files.isExecutable(Path.of(dir, "tesseract"))),
				"no tesseract on the PATH");
		Files.writeString(model.resolve("ocr.task"), Orqac.task("",
				assigned("lines", op("pdf.lines", "filePath", "statement.pdf", "useOCR", "true")),
				print("'OCR ' + lines[1]"),
				step(op("pdf.rotate", "inputFile", "statement.pdf", "outputFile", "rotated.pdf", "rotation", "270")),
				step(op("pdf.rotate", "inputFile", "rotated.pdf", "outputFile", "upright.pdf", "useOCR", "true"))));

		Orqac.Result result = Orqac.run(workspace, "ocr.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("OCR Account Number: 12345678"), result.output());
		assertFalse(result.output().contains("OCR plugin not present"), result.output());
		assertEquals(0, rotation(model.resolve("upright.pdf")));
	}

	private static int rotation(Path pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf.toFile())) {
			return document.getPage(0).getRotation();
		}
	}
}
