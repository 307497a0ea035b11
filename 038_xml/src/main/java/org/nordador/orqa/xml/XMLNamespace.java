package org.nordador.orqa.xml;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The namespace prefixes the XML operations understand in paths and in new element and attribute
 * names: the W3C ones (xml, xmlns, xsi, xs, xsl).
 */
public class XMLNamespace {

	private static final Map<String, String> NAMESPACES = new LinkedHashMap<>();

	static {
		NAMESPACES.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		NAMESPACES.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
		NAMESPACES.put("xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
		NAMESPACES.put("xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		NAMESPACES.put("xsl", "http://www.w3.org/1999/XSL/Transform");
	}

	private static final NamespaceContext CONTEXT = new NamespaceContext() {
		@Override
		public String getNamespaceURI(String prefix) {
			String uri = NAMESPACES.get(prefix);
			return uri != null ? uri : XMLConstants.NULL_NS_URI;
		}

		@Override
		public String getPrefix(String namespaceURI) {
			for (Map.Entry<String, String> entry : NAMESPACES.entrySet()) {
				if (entry.getValue().equals(namespaceURI)) {
					return entry.getKey();
				}
			}
			return null;
		}

		@Override
		public Iterator<String> getPrefixes(String namespaceURI) {
			String prefix = getPrefix(namespaceURI);
			return prefix != null ? Collections.singletonList(prefix).iterator() : Collections.emptyIterator();
		}
	};

	private XMLNamespace() {
	}

	/**
	 * The prefix bindings for XPath evaluation.
	 */
	public static NamespaceContext getContext() {
		return CONTEXT;
	}

	/**
	 * Gets the namespace URI of a qualified name's prefix, or null if the name has no prefix.
	 *
	 * @throws IllegalArgumentException if the prefix is not known
	 */
	public static String getNamespaceURI(String qualifiedName) {
		int colon = qualifiedName.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String prefix = qualifiedName.substring(0, colon);
		String uri = NAMESPACES.get(prefix);
		if (uri == null) {
			throw new IllegalArgumentException(String.format("Unknown namespace prefix '%s' in '%s'", prefix, qualifiedName));
		}
		return uri;
	}
}
