/*
 * Round-trips XML text through XMLUtils.readXml and XMLUtils.writeToXml using temporary files,
 * then compares the written text with the expected markup. readAndWriteXml does the disk work and
 * normalises line endings, while flattenXml and xmlStringsMatch strip indentation where a test
 * wants layout ignored. Each test signals failure by throwing a bare Exception rather than through
 * assertions.
 */
package org.nordador.orqa.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

// This test ensures that the code used to read and write xml
// results in a markup identical to the markup it was called to read.
//
public class XMLReadWriteTest {

    @Test
    public void testUndeclaredNamespacePrefixIO() throws Exception {

        // Reading and writing must cope with undeclared namespace prefixes.
        //
        String contents =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<a>\n" +
                "    <b>\n" +
                "      <c ns:attr=\"value\"/>\n" +
                "    </b>\n" +
                "</a>\n";

        // Pretty printing is off here and the comparison ignores indentation, so only the element,
        // attribute and prefix text must survive.
        String readAndWriteResult = readAndWriteXml(contents, false);

        if(!xmlStringsMatch(contents, readAndWriteResult, true)){
            throw new Exception();
        }
    }

    @Test
    public void testPrettyPrint() throws Exception {

        // Ensure that the pretty-print option turns nested tags onto
        // their own lines (with indentation), while whitespace-only
        // text content is kept.
        String dirtyContents =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<a>\n" +
                "    <b>\n" +
                "        <c>Hello World</c>\n" +
                "        <d>   </d>\n" +
                "    </b>\n" +
                "</a>\n";

        // Removing every newline and the whitespace after it puts the whole document on one line.
        // The spaces inside <d> stay, since they follow no newline.
        String squashContents = flattenXml(dirtyContents);

        String readAndWriteResult = readAndWriteXml(squashContents, true);

        // The output must equal the indented original exactly, four spaces per level and the
        // trailing newline included. It must also differ from the flat input, which shows that
        // pretty printing changed the layout.
        if(!xmlStringsMatch(dirtyContents, readAndWriteResult, false)){
            throw new Exception();
        }

        if(xmlStringsMatch(squashContents, readAndWriteResult, false)){
            throw new Exception();
        }
    }

    private static String flattenXml(String xmlString){
        return xmlString.replaceAll("\n\\s*", "");
    }

    private static boolean xmlStringsMatch(String first, String second, boolean ignoreIndent){
        // Each newline and the indentation after it is removed from both strings, so only the
        // layout across lines is ignored.
        if(ignoreIndent){
            first = first.replaceAll("\n\\s*", "");
            second = second.replaceAll("\n\\s*", "");
        }
        return first.equals(second);
    }

    private static String readAndWriteXml(String xmlReaderInput, boolean prettyPrint) throws Exception {

        File testSource = null;
        File testTarget = null;

        try {

            testSource = File.createTempFile("test_source", ".xml");
            Files.write(testSource.toPath(), xmlReaderInput.getBytes(StandardCharsets.UTF_8));

            Document document = XMLUtils.readXml(new FileInputStream(testSource), null);
            testTarget = File.createTempFile("test_target", ".xml");

            XMLUtils.writeToXml(new FileOutputStream(testTarget), document, prettyPrint);

            // Carriage returns are removed so that output written with CRLF line endings still
            // compares equal to the "\n"-only expected strings.
            return new String(Files.readAllBytes(testTarget.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("\r", "");

        } finally {
            // Temporary files are removed even when reading or writing throws; the result of
            // delete is not checked.
            if(testSource != null) testSource.delete();
            if(testTarget != null) testTarget.delete();
        }
    }
}
