package org.nordador.orqa.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helpers for parsing, serialising and escaping XML. The shared factories are configured
 * once in the static block and only used to create per-call builders and transformers.
 */
public class XMLUtils {
	
	private static final Logger LOG = Logger.getLogger(XMLUtils.class);

	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	
	static {
		DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);
		try {
			// this does not abort on fatal errors and still tries to parse the document as much as possible
			// in turn we need to use our own error handler, @see class LenientErrorHandler in this file
			DOCUMENT_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
		} catch (ParserConfigurationException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}
	
	public static Document readXml(IFileStore file, ErrorHandler errorHandler) throws Exception {
		return readXml(file.openInputStream(EFS.NONE, null), errorHandler);
	}
	
	/**
	 * Always closes the given stream, including on failure. A fatal error other than an unbound
	 * prefix throws only when errorHandler is null; otherwise the handler decides.
	 */
	public static Document readXml(InputStream inputStream, ErrorHandler errorHandler) throws Exception {
		DocumentBuilder documentBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
		// do not resolve entities!
		documentBuilder.setEntityResolver(new EmptyEntityResolver());
		// this does return a document even if parsing fails
		// @see class LenientErrorHandler in this file
		documentBuilder.setErrorHandler(new LenientErrorHandler(errorHandler));

		try (InputStream closeableInputStream = inputStream;
				InputStream fileStream = new BufferedInputStream(closeableInputStream)) {
			Document document = documentBuilder.parse(fileStream);
			// Normalising merges adjacent text nodes, which removeNodeWhitespace relies on when it
			// looks at a whitespace node's neighbours.
			if (document.getDocumentElement() != null) {
				document.getDocumentElement().normalize();
			}
			return document;
		}
	}
	
	public static String xmlToString(Node node, boolean prettyPrint, boolean omitDeclaration) throws Exception {
		Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
		
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.INDENT, prettyPrint ? "yes" : "no");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		
		if (prettyPrint) {
			// we copy the node so we can change whitespace text nodes
			// if we don't do so the caller's xml document instance will be changed by us
			node = cloneNode(node);
			removeNodeWhitespace(node);
		}
		
		DOMSource nodeSource = new DOMSource(node);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Result fileResult = new StreamResult(outputStream);
		
        transformer.transform(nodeSource, fileResult);
        
        outputStream.close();
        
        // Decodes with UTF-8, the transformer's default output encoding.
        return outputStream.toString(StandardCharsets.UTF_8.name());
	}
	
	public static void writeToXml(IFileStore file, Node node, boolean prettyPrint) throws Exception {
		IFileStore parentDir = file.getParent();
		if (parentDir != null) {
			parentDir.mkdir(EFS.NONE, null);
		}
		
		writeToXml(file.openOutputStream(EFS.NONE, null), node, prettyPrint);
	}
	
	public static void writeToXml(OutputStream outputStream, Node node, boolean prettyPrint) throws Exception {
		try (OutputStream closeableOutputStream = outputStream;
				BufferedOutputStream bufferedFileStream = new BufferedOutputStream(closeableOutputStream)) {
			
			if (prettyPrint) {
				// we copy the node so we can change whitespace text nodes
				// if we don't do so the caller's xml document instance will be changed by us
				node = cloneNode(node);
				removeNodeWhitespace(node);
			}
			
			LenientXmlTransformer.writeXml(new DOMSource(node), outputStream, prettyPrint);
		}
	}
	
	/**
	 * Tag names are compared ignoring case, and only direct children are returned, in document
	 * order.
	 */
	public static List<Element> getChildElements(Element parentElement, String nodeType) {
		List<Element> result = new ArrayList<>();
		NodeList childNodes = parentElement.getChildNodes();
		for (int index = 0; index < childNodes.getLength(); index++) {
			if (childNodes.item(index) instanceof Element) {
				Element childElement = (Element)childNodes.item(index);
				if (nodeType.equalsIgnoreCase(childElement.getTagName())) {
					result.add(childElement);
				}
			}
		}
		
		return result;
	}
	
	public static Node cloneNode(Node node) throws Exception {
		return LenientXmlTransformer.cloneNode(node);
	}
	
	private static boolean isWhitespaceTextNode(Node node) {
		if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
			String textContent = node.getTextContent();
			if ((textContent == null) || textContent.trim().isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	private static boolean isNonWhitespaceTextNode(Node node) {
		if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
			String textContent = node.getTextContent();
			if ((textContent != null) && !textContent.trim().isEmpty()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Whitespace nodes are only collected during the loop and removed afterwards, because the
	 * child NodeList is live and removing inside the loop would shift the indices. An element
	 * whose only child is whitespace keeps it, since nothing else marks hasNonTextChildNodes.
	 */
	public static void removeNodeWhitespace(Node node) {
		NodeList children = node.getChildNodes();
		List<Node> trailingWhitespaceNodes = new ArrayList<Node>();
		boolean hasNonTextChildNodes = false;
		Node current = null;
		// initialize for the first loop
		Node next = children.getLength() > 0 ? children.item(0) : null;
		Node previous = null;
		for (int i = 0; i < children.getLength(); i++) {
			previous = current;
			current = next;
			next = ((i + 1) < children.getLength()) ? children.item(i + 1) : null;
			// Whitespace kept only when it sits between two non-whitespace text nodes. For
			// example, in a, "  ", b it is removed, but in "x", " ", "y" it stays.
			if (isWhitespaceTextNode(current) && (!isNonWhitespaceTextNode(previous) || !isNonWhitespaceTextNode(next))) {
				// detect trailing whitespace text-only node in this container node
				trailingWhitespaceNodes.add(current);
			} else {
				hasNonTextChildNodes = true;
				// not whitespace text node -> hit recursion, maybe cleanup there
				removeNodeWhitespace(current);
			}
		}
		if (hasNonTextChildNodes) {
			// only if there are also non-text-node children, remove the previously detected trailing whitespace text nodes
			for (Node trailingWhitespaceNode : trailingWhitespaceNodes) {
				node.removeChild(trailingWhitespaceNode);
			}
		}
	}
	
	/**
	 * The XPath must select elements; any other node type fails the cast below. Blank results are
	 * skipped and the rest are trimmed.
	 */
	public static List<String> getValuesFromXml(String xml, String xPath) throws Exception {
		List<String> result = new ArrayList<>();
		Document xmlDoc = XMLUtils.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
		XPathExpression xpath = XPathFactory.newInstance().newXPath().compile(xPath);
		NodeList nodes = (NodeList)xpath.evaluate(xmlDoc, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element)nodes.item(i);
			String text = node.getTextContent();
			if (!text.trim().isEmpty()) {
				result.add(text.trim());
			}
		}
		
		return result;
	}
	
	/**
	 * The ampersand must be replaced first; otherwise the ampersand produced for "<" would be
	 * escaped again, giving "&amp;lt;" instead of "&lt;".
	 */
	public static String escapeXmlValue(String value) {
		return value
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
	}
	
	public static String unescapeXmlValue(String value) {
		return StringUtils.transformTokens(value, 
				Arrays.asList("&amp;", "&gt;", "&lt;", "&apos;", "&quot;"), 
				new IOFunction<String, String>() {

					@Override
					public String perform(String input) {
						switch (input) {
						case "&amp;":
							return "&";
						case "&gt;":
							return ">";
						case "&lt;":
							return "<";
						case "&apos;":
							return "'";
						case "&quot;":
							return "\"";
						}
						
						// Unreachable for the listed tokens; any other input is returned
						// unchanged.
						return input;
					}
					
				});
	}
	
	public static String escapeXmlAttribute(String attribute) {
		return escapeXmlValue(attribute)
				.replace("'", "&apos;")
				.replace("\"", "&quot;");
	}
	
	public static String unescapeXmlAttribute(String attribute) {
		// we don't care if we use " or ' as quotation marks - we allow all here
		return unescapeXmlValue(attribute);
	}
	
	private static class EmptyEntityResolver implements EntityResolver {

		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			InputSource inputSource = new InputSource(new ByteArrayInputStream(new byte[0]));
			inputSource.setPublicId(publicId);
			inputSource.setSystemId(systemId);
			
			return inputSource;
		}
		
	}
	
	/**
	 * Delegates the calls to a passed in error handler, or logs them if there is none.
	 * Errors about unbound namespace prefixes are reported once and otherwise ignored.
	 */
	private static class LenientErrorHandler implements ErrorHandler {

		private final ErrorHandler wrappedErrorHandler;
		
		private boolean prefixNotBoundErrorReported = false;
		
		public LenientErrorHandler(ErrorHandler wrappedErrorHandler) {
			this.wrappedErrorHandler = wrappedErrorHandler;
		}
		
		@Override
		public void warning(SAXParseException saxParseException) throws SAXException {
			if (wrappedErrorHandler != null) {
				wrappedErrorHandler.warning(saxParseException);
			} else {
				LOG.warn(saxParseException.getLocalizedMessage(), saxParseException);
			}
		}

		@Override
		public void error(SAXParseException saxParseException) throws SAXException {
			if (wrappedErrorHandler != null) {
				wrappedErrorHandler.error(saxParseException);
			} else {
				LOG.error(saxParseException.getLocalizedMessage(), saxParseException);
			}
		}

		@Override
		public void fatalError(SAXParseException saxParseException) throws SAXException {
			// Matched on the message text, case-insensitively, so this depends on the parser's
			// wording.
			if (RegexUtils.matches(saxParseException.getMessage(), "(?i).*the prefix .* is not bound.*")) {
				// unbound prefixes are tolerated: only the first occurrence is reported as a warning
				if (!prefixNotBoundErrorReported) {
					warning(saxParseException);
					prefixNotBoundErrorReported = true;
				}
				return;
			}
			
			if (wrappedErrorHandler != null) {
				wrappedErrorHandler.fatalError(saxParseException);
			} else {
				// Without a wrapped handler, this exception aborts the parse.
				throw saxParseException;
			}
		}
		
		
		
	}
	
}
