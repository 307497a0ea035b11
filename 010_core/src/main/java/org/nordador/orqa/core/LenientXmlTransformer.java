package org.nordador.orqa.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.xsltc.runtime.output.TransletOutputHandlerFactory;
import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;
import org.apache.xalan.xsltc.trax.TransformerImpl;
import org.apache.xml.serializer.NamespaceMappings;
import org.apache.xml.serializer.SerializationHandler;
import org.apache.xml.serializer.SerializerBase;
import org.apache.xml.serializer.ToXMLStream;
import org.w3c.dom.Node;

/**
 * writes and clones XML with lenient namespace handling
 */
public class LenientXmlTransformer {

  /**
   * Writes the DOMSource into the OutputStream w/o resolving the entities automatically escaped.
   * @param source the DOM tree to be written
   * @param outputStream the output stream the DOM will be written to
   * @param preserveLineFeeds identifies whether the output shall be indented
   * @throws TransformerException
   * @throws ReflectiveOperationException
   */
  static void writeXml(DOMSource source, OutputStream outputStream, boolean preserveLineFeeds) throws TransformerException, ReflectiveOperationException {
    // The XSLTC implementation is created directly because the transformer is cast to its
    // TransformerImpl and its private members are used.
    TransformerFactory factory = new TransformerFactoryImpl();
    // This takes effect only when INDENT is "yes".
    factory.setAttribute("indent-number", "4");
    Transformer transformer = factory.newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, preserveLineFeeds ? "yes" : "no");
    transformer.setOutputProperty(OutputKeys.METHOD, "xml"); // this is the default
    StreamResult streamResult=new StreamResult(new XmlWriterOutputStream(outputStream));

    TransformerImpl internalTransformer = (TransformerImpl) transformer;
    ToXMLStream toxmlStream = (ToXMLStream) internalTransformer.getOutputHandler(streamResult);
    // The wrapper must be installed before the output properties are transferred and the transform
    // runs, since the handler is reused as is.
    toxmlStream.setNamespaceMappings(new NamespaceMappingsWrapper(toxmlStream.getNamespaceMappings()));
    internalTransformer.transferOutputProperties(toxmlStream);

    // Calls the non-public transform(Source, SerializationHandler, String) overload so this
    // prepared handler, with the lenient mappings, is used. If that signature is absent,
    // getDeclaredMethod throws NoSuchMethodException.
    Method transformMethod = TransformerImpl.class.getDeclaredMethod("transform", Source.class, SerializationHandler.class, String.class);
    transformMethod.setAccessible(true);
    transformMethod.invoke(internalTransformer, source, toxmlStream, StandardCharsets.UTF_8.toString());
  }

  /**
   * Deep-clones the subbranch of the DOM that node belongs to leniently wrt namespace mapping.
   * @param node the node to clone
   * @return the cloned node
   * @throws TransformerException
   * @throws ReflectiveOperationException
   */
  static Node cloneNode(Node node) throws TransformerException, ReflectiveOperationException {
    TransformerFactory factory = new TransformerFactoryImpl();
    Transformer transformer = factory.newTransformer();
    DOMSource source = new DOMSource(node);
    DOMResult result = new DOMResult();
    transform(transformer, source, result);
    return result.getNode();
  }

  private static void transform(Transformer transformer, DOMSource source, DOMResult result) throws TransformerException, ReflectiveOperationException  {
    TransformerImpl internalTransformer = (TransformerImpl) transformer;
    SerializerBase toXmlStream = (SerializerBase) internalTransformer.getOutputHandler(result);
    toXmlStream.setNamespaceMappings(new NamespaceMappingsWrapper(toXmlStream.getNamespaceMappings()));
    internalTransformer.transferOutputProperties(toXmlStream);
    Method transformMethod = TransformerImpl.class.getDeclaredMethod("transform", Source.class, SerializationHandler.class, String.class);
    transformMethod.setAccessible(true);
    transformMethod.invoke(internalTransformer, source, toXmlStream, StandardCharsets.UTF_8.toString());
    // The node built for a DOMResult is read from the private _tohFactory field and set on the
    // result, so cloneNode returns the node that factory built.
    Field _tohFactoryField = TransformerImpl.class.getDeclaredField("_tohFactory");
    _tohFactoryField.setAccessible(true);
    TransletOutputHandlerFactory _tohFactory = (TransletOutputHandlerFactory) _tohFactoryField.get(internalTransformer);
    result.setNode(_tohFactory.getNode());
  }

  /**
   * wrapper for lenient namespace handling
   */
  private static class NamespaceMappingsWrapper extends NamespaceMappings {

    private final NamespaceMappings source;

    public NamespaceMappingsWrapper(NamespaceMappings source) {
      this.source = source;
    }

    /**
     * Looks up the namespace based on the given prefix.
     * If none is registered for the prefix, the prefix itself is returned (except for "xmlns").
     */
    public String lookupNamespace(String prefix) {
      String namespace = source.lookupNamespace(prefix);
      // An unbound prefix resolves to itself, e.g. "foo" gives "foo", so output continues with a
      // non-empty namespace. "xmlns" keeps the delegate's null or empty answer.
      if (namespace == null || namespace.isEmpty()) {
        if (!prefix.equals("xmlns")) {
          return prefix;
        }
      }
      return namespace;
    }

    /**
     * Looks up the prefix based on the given namespace url.
     */
    public String lookupPrefix(String uri) {
      return source.lookupPrefix(uri);
    }

    /**
     * Generates an unused prefix.
     */
    public String generateNextPrefix() {
      return source.generateNextPrefix();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      // The copy wraps a clone of the delegate, so cloned mappings keep the lenient lookup.
      return new NamespaceMappingsWrapper((NamespaceMappings) source.clone());
    }
  }

  /**
   * inserts a line feed after the XML declaration if it is missing
   */
  private static class XmlWriterOutputStream extends FilterOutputStream {

    private static final byte[] DECLARATION_PREFIX_BYTES = "<?xml".getBytes(StandardCharsets.UTF_8);
    private final byte[] sampleBuffer = new byte[DECLARATION_PREFIX_BYTES.length];
    private boolean hasDeclaration;
    private Integer declarationEndIndex;
    private int index = 0;

    public XmlWriterOutputStream(OutputStream out) {
      super(out);
    }

    @Override
    public void write(int b) throws IOException {

      // Only the first five bytes are sampled, so hasDeclaration is true only when the output
      // starts with "<?xml". It is decided once index 4 has been written.
      if (index < sampleBuffer.length) {
        sampleBuffer[index] = (byte) b;
      }
      if (index == sampleBuffer.length - 1) {
        hasDeclaration = Arrays.equals(sampleBuffer, DECLARATION_PREFIX_BYTES);
      }

      // make sure the XML declaration is followed by a line feed
      if (hasDeclaration && declarationEndIndex == null && b == '>') {
        declarationEndIndex = index;
      }
      // The byte after the first '>' of the declaration gets a '\n' before it unless it already is
      // one. "<?xml version=\"1.0\"?><a/>" becomes "<?xml version=\"1.0\"?>\n<a/>". The index
      // counts incoming bytes, so the inserted one does not shift it.
      if (hasDeclaration && declarationEndIndex != null && index == declarationEndIndex + 1) {
        if (b != '\n') {
          out.write('\n');
        }
      }

      out.write(b);
      index++;
    }

  }

}
