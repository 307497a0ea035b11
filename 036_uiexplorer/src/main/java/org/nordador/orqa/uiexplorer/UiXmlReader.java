/*
 * Parses a UI XML file into a DOM document and tolerates files that hold several top-level
 * elements. A plain parse is tried first. If the parser rejects markup after the root element, the
 * file is read again through WrappedXmlStream, which puts all content inside a synthetic "_" root
 * element. The result is then wrapped in UnwrappedDocument, so the synthetic root stays hidden.
 */
package org.nordador.orqa.uiexplorer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Queue;

import org.nordador.orqa.core.XMLUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UiXmlReader {
   public static Document readUiXml(File xmlFile) throws Exception {
      try {
         return readXml(xmlFile, false);
      } catch (SAXException e) {
         // Only this parser message triggers the wrapped retry; every other parse error is
         // rethrown unchanged.
         if (!e.getMessage().contains("markup in the document following the root element")) {
            throw e;
         }
         return readXml(xmlFile, true);
      }
   }

   private static Document readXml(File xmlFile, boolean wrapXml) throws Exception {
      // try-with-resources closes either stream; for the wrapped stream, close shuts the
      // underlying reader.
      try (InputStream inputStream = wrapXml ? new WrappedXmlStream(xmlFile) : new FileInputStream(xmlFile)) {
         Document result = XMLUtils.readXml(inputStream, null);
         if (wrapXml) {
            return new UnwrappedDocument(result);
         }
         return result;
      }
   }

   /**
    * Feeds the file to the parser one line at a time through a byte queue. For example, the lines
    * "<a/>" and "<b/>" become "<_><a/>\r\n<b/>\r\n</_>". When the first line is an XML
    * declaration, the opening tag goes after it, because the declaration must stay first.
    */
   private static class WrappedXmlStream extends InputStream {

      private final BufferedReader reader;
      private final Queue<Byte> byteBuffer = new LinkedList<>();
      private boolean firstLine = true;
      private boolean readerFinished = false;

      public WrappedXmlStream(File xmlFile) throws FileNotFoundException {
         this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), StandardCharsets.ISO_8859_1));
      }

      private void fillBuffer() throws IOException {
         if (readerFinished) {
            return;
         }
         StringBuilder nextBytes = new StringBuilder();
         String line = reader.readLine();
         if (line != null) {
            // The line is trimmed first, so leading whitespace before the declaration still
            // counts.
            boolean isDeclaration = firstLine && line.trim().startsWith("<?xml");
            if (firstLine && !isDeclaration) {
               nextBytes.append("<_>");
            }
            nextBytes.append(line);
            // readLine strips line endings, so every line is re-terminated with CRLF.
            nextBytes.append("\r\n");
            if (firstLine && isDeclaration) {
               nextBytes.append("<_>");
            }
            firstLine = false;
         } else {
            // End of file emits the closing tag once; readerFinished then stops further refills.
            nextBytes.append("</_>");
            this.readerFinished = true;
         }
         // Lines are decoded and re-encoded as ISO-8859-1, which maps each byte to one character
         // and back, so the parser gets the file's own bytes and reads them in the encoding the
         // file declares.
         for (byte b : nextBytes.toString().getBytes(StandardCharsets.ISO_8859_1)) {
            byteBuffer.add(b);
         }
      }

      @Override
      public void close() throws IOException {
         reader.close();
      }

      @Override
      public int read() throws IOException {
         if (byteBuffer.size() == 0) {
            fillBuffer();
         }
         if (byteBuffer.size() == 0) {
            return -1;
         } else {
            // Masking turns the signed byte into the 0 to 255 range InputStream requires, keeping
            // -1 free to mean end of stream.
            return byteBuffer.poll() & 0xFF;
         }
      }

   }
}
