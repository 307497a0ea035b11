package org.nordador.orqa.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class XPathBuilderTest {

	@Test
	void fullAndOptimisedPaths() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<table><row><cell>a</cell></row><row name=\"x\"><cell>b</cell></row><row><cell>b</cell></row></table>")
						.getBytes(StandardCharsets.UTF_8)));
		XPathBuilder builder = new XPathBuilder();
		builder.setRootNode(document);
		builder.setPreferredAttributes(new String[] { "name" });
		builder.setAllowedElementDescendents("row", new String[] { "cell" });
		Node firstCell = XPath.queryNode(document, "/table/row[1]/cell");
		Node named = XPath.queryNode(document, "/table/row[2]");
		Node lastCell = XPath.queryNode(document, "/table/row[3]/cell/text()");

		assertEquals("/table/row[.//cell='a']/cell", builder.getPathToNode(firstCell, false));
		assertEquals("//row[.//cell='a']/cell", builder.getPathToNode(firstCell, true));
		assertEquals("//row[@name='x']", builder.getPathToNode(named, true));
		assertEquals("/table/row[3]/cell/text()", builder.getPathToNode(lastCell, true));
	}
}
