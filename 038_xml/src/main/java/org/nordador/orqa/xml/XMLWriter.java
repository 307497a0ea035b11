/*
 * Writes the node parameter to the filePath parameter, pretty-printed if requested. It then
 * records that file as an artifact on the execution context and returns null.
 */
package org.nordador.orqa.xml;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.XMLUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Node;

public class XMLWriter implements IExecutor
{

    @Override
    public Object execute(ExecutionContext ctx, Map<String, Object> parameters) throws Exception
    {
        Node node = (Node) parameters.get("node");
        IFileStore filePath = (IFileStore) parameters.get("filePath");
        // Unboxing throws a NullPointerException if prettyPrint is missing or null.
        boolean prettyPrint = (boolean) parameters.get("prettyPrint");
        XMLUtils.writeToXml(filePath, node, prettyPrint);
        ctx.addArtifact(filePath);
        return null;
    }
}
