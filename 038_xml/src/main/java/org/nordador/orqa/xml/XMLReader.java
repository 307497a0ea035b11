package org.nordador.orqa.xml;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.XMLUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Parses the file passed as the filePath argument, which arrives already as an IFileStore. Parser
 * warnings and errors go to the context.
 */
public class XMLReader implements IExecutor {
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	
	static {
		DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore file = (IFileStore) arguments.get("filePath");
		return XMLUtils.readXml(file.openInputStream(EFS.NONE, null), new XMLErrorHandler(context));
	}
}
