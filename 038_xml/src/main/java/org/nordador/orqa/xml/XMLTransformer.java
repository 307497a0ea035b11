/*
 * Runs an XSLT stylesheet as a file executor. init compiles the stylesheet file into reusable
 * Templates. getParameters re-parses the same file as a namespace-aware DOM to list its top-level
 * xsl:param names. execute applies a fresh Transformer to the context's last return value as a DOM
 * node and returns the output node. init must run first, since the other two read the fields it
 * sets, and one static TemplatesManager supplies the factories and error handling for every
 * instance.
 */
package org.nordador.orqa.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IFileExecutor;
import org.nordador.orqa.core.execution.registry.ExecutorParameter;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XMLTransformer implements IFileExecutor
{

    /**
     * Shared by all instances, so its factories are reused for every compile and parse.
     */
    private static final TemplatesManager TEMPLATES_MANAGER = new TemplatesManager();

    private Templates templates;
    private IFileStore templatesFile;

    @Override
    @SuppressWarnings("resource")
    public void init(IFileStore filePath, IFileStore rootFile) throws Exception
    {
        // The stream is closed when this block ends, so the templates must be fully built from it
        // inside the block.
        try (InputStream stream = filePath.openInputStream(EFS.NONE, null))
        {
            templates = TEMPLATES_MANAGER.newTemplates(new InputSource(stream));
            // Kept so getParameters can re-read the raw stylesheet; it is assigned only after
            // compilation succeeds.
            templatesFile = filePath;
        }
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public List<IExecutorParameter> getParameters()
    {
        try
        {
            List<IExecutorParameter> parameters = new ArrayList<>();
            try (InputStream stream = templatesFile.openInputStream(EFS.NONE, null))
            {
                Document templatesDocument = TEMPLATES_MANAGER.newDocument(new InputSource(stream));
                // Matching by the XSLT namespace URI works because the builder factory is
                // namespace-aware; the search also returns params nested inside templates, which
                // the parent check below filters out.
                NodeList paramElements = templatesDocument.getElementsByTagNameNS("http://www.w3.org/1999/XSL/Transform", "param");
                for (int i = 0; i < paramElements.getLength(); i++)
                {
                    Node item = paramElements.item(i);
                    // only top-level xsl:param elements are stylesheet parameters
                    if (item.getParentNode() == templatesDocument.getDocumentElement())
                    {
                        Node name = item.getAttributes().getNamedItem("name");
                        if (name != null)
                        {
                            // Names are added in document order, and a repeated name is added each
                            // time it appears.
                            parameters.add(new ExecutorParameter(name.getNodeValue()));
                        }
                    }
                }
            }
            return parameters;
        }
        catch (Exception e)
        {
            // Wrapped as unchecked because this method declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object execute(ExecutionContext ctx, Map<String, Object> parameterValues) throws Exception
    {
        // The input is whatever the previous step returned, read as a DOM node.
        Node lastReturnValueAs = ctx.getLastReturnValueAs(Node.class);
        // Created per call because a Transformer is not thread-safe, while the compiled Templates
        // can be shared.
        Transformer newTransformer = templates.newTransformer();
        for (Entry<String, Object> entry : parameterValues.entrySet())
        {
            // Every supplied value is passed through, even for names the stylesheet does not
            // declare.
            newTransformer.setParameter(entry.getKey(), entry.getValue());
        }
        // An empty DOMResult lets the transformer create the output Document, which is then
        // returned.
        DOMResult result = new DOMResult();
        DOMSource source = new DOMSource(lastReturnValueAs);
        newTransformer.transform(source, result);
        return result.getNode();
    }

    private static class TemplatesManager implements ErrorListener, ErrorHandler
    {

        private final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        private final DocumentBuilderFactory builderFactory;

        public TemplatesManager()
        {
            // With this listener, stylesheet errors and fatal errors are thrown rather than only
            // reported, and warnings are ignored.
            transformerFactory.setErrorListener(this);
            builderFactory = DocumentBuilderFactory.newInstance();
            // Needed so getElementsByTagNameNS in getParameters can match the XSLT namespace.
            builderFactory.setNamespaceAware(true);
        }

        public Templates newTemplates(InputSource inputSource) throws Exception
        {
            // A new reader per call, with this object as error handler, so malformed stylesheet
            // XML fails at once.
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            xmlReader.setErrorHandler(this);
            return transformerFactory.newTemplates(new SAXSource(xmlReader, inputSource));
        }

        public Document newDocument(InputSource inputSource) throws Exception
        {
            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
            documentBuilder.setErrorHandler(this);
            return documentBuilder.parse(inputSource);
        }

        @Override
        public void warning(TransformerException exception) throws TransformerException
        {
        }

        @Override
        public void error(TransformerException exception) throws TransformerException
        {
            throw exception;
        }

        @Override
        public void fatalError(TransformerException exception) throws TransformerException
        {
            throw exception;
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException
        {
        }

        @Override
        public void error(SAXParseException exception) throws SAXException
        {
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException
        {
            throw exception;
        }
    }
}
