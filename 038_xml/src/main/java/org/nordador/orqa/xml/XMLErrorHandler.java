package org.nordador.orqa.xml;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Passes SAX warnings and recoverable errors to the execution context. Fatal errors are rethrown,
 * so parsing stops.
 */
public class XMLErrorHandler implements ErrorHandler {
	private final ExecutionContext context;
	
	public XMLErrorHandler(ExecutionContext context) {
		this.context = context;
	}
	
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		context.reportWarning(exception);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		context.reportError(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}

}
