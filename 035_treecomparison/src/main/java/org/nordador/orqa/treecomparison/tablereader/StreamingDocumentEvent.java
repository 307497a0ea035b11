package org.nordador.orqa.treecomparison.tablereader;

import java.util.LinkedHashMap;

/**
 * Consumers expect a balanced sequence: each StartElementEvent is closed by exactly one
 * EndElementEvent. Value events belong to the innermost open element.
 */
public abstract class StreamingDocumentEvent {
	
	public static class StartElementEvent extends StreamingDocumentEvent {
		
		private final String nodeName;
		
		private final LinkedHashMap<String, String> nodeAttributes;
		
		/**
		 * @param nodeName The name of the element node being started.
		 * @param nodeAttributes KV mapping of the element node's attributes. Should be in document order. Should be non-null (pass e.g. an empty LinkedHashMap if no attributes are needed)
		 */
		public StartElementEvent(String nodeName, LinkedHashMap<String, String> nodeAttributes) {
			this.nodeName = nodeName;
			this.nodeAttributes = nodeAttributes;
		}
		
		public String getNodeName() {
			return nodeName;
		}
		
		public LinkedHashMap<String, String> getNodeAttributes() {
			return nodeAttributes;
		}
	}
	
	/**
	 * Carries no name; it always closes the most recently started element.
	 */
	public static class EndElementEvent extends StreamingDocumentEvent {
		
	}
	
	/**
	 * The value may be any object; getNodeValue hands it on unchanged when it is an element's only
	 * text.
	 */
	public static class ElementValueEvent extends StreamingDocumentEvent {
		
		private final Object value;
		
		/**
		 * @param value The value of the currently open element node.
		 */
		public ElementValueEvent(Object value) {
			this.value = value;
		}
		
		public Object getValue() {
			return value;
		}
	}
}
