package org.nordador.orqa.xml;

import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Creates an empty DOM document with no root element.
 */
public class XMLNewDocument implements IExecutor {
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	
	static {
		// Set before any builder is made, so every document created here is namespace-aware.
		DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		DocumentBuilder documentBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
		return documentBuilder.newDocument();
	}
}
