package org.nordador.orqa.installation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 038_xml through orqac: read, XPath queries, change and write a file, build a new document, and run an XSLT
 * stylesheet as a model file.
 */
class XmlJobsTest {
	@TempDir
	Path workspace;

	@Test
	void readQueryChangeWriteAndTransform() throws Exception {
		Orqac.write(workspace, "in.xml", "<orders><order id=\"1\"><item>apple</item><qty>3</qty></order>"
				+ "<order id=\"2\"><item>pear</item><qty>5</qty></order></orders>");
		Orqac.write(workspace, "total.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:param name=\"label\"/><xsl:template match=\"/\"><summary label=\"{$label}\" total=\"{sum(//qty)}\"/>"
				+ "</xsl:template></xsl:stylesheet>");
		Orqac.write(workspace, "xml.task", Orqac.task("",
				assigned("doc", op("xml.read", "filePath", "in.xml")),
				assigned("orders", op("xml.getElements", "node", "doc", "path", "//order")),
				assigned("second", op("xml.getElement", "node", "doc", "path", "//order[@id='2']")),
				assigned("item", op("xml.getValue", "node", "second", "path", "item")),
				assigned("missing", op("xml.getValue", "node", "doc", "path", "//missing", "defaultValue", "none")),
				step(op("xml.setValue", "node", "second", "path", "qty", "value", "7")),
				step(op("xml.setValue", "node", "second", "path", "@status", "value", "sent")),
				step(op("xml.removeNode", "node", "doc", "path", "//order[@id='1']")),
				step(op("xml.write", "node", "doc", "filePath", "out.xml", "prettyPrint", "false")),
				print("\"orders=${orders.size()} item=$item missing=$missing\""),
				assigned("nd", op("xml.newDocument")),
				assigned("line", op("xml.newElement", "node", "nd", "path", "/report/line", "value", "hello")),
				step(op("xml.newElement", "node", "line", "path", "@n", "value", "1")),
				step(op("xml.write", "node", "nd", "filePath", "new.xml", "prettyPrint", "false")),
				step(op("xml.read", "filePath", "out.xml")),
				assigned("summary", "file:/total.xsl?label=sum"),
				print("\"total=${summary.documentElement.getAttribute('total')} label=${summary.documentElement.getAttribute('label')}\"")));

		Orqac.Result result = Orqac.run(workspace, "xml.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("orders=2 item=pear missing=none"), result.output());
		assertTrue(result.output().contains("total=7 label=sum"), result.output());
		String out = Files.readString(workspace.resolve("Model/out.xml"));
		assertTrue(out.contains("<orders><order id=\"2\" status=\"sent\"><item>pear</item><qty>7</qty></order></orders>"), out);
		assertTrue(Files.readString(workspace.resolve("Model/new.xml")).contains("<report><line n=\"1\">hello</line></report>"));
	}

	@Test
	void stylesheetErrorIsReportedAtItsLine() throws Exception {
		Orqac.write(workspace, "bad.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
				+ "<xsl:template match=\"/\">\n<xsl:value-of/>\n</xsl:template>\n</xsl:stylesheet>\n");

		Orqac.Result result = Orqac.run(workspace, "bad.xsl");

		assertEquals(5, result.exit(), result.output());
		assertTrue(result.output().contains("bad.xsl:3: "), result.output());
	}
}
