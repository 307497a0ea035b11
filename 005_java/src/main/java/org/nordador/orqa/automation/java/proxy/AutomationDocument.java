package org.nordador.orqa.automation.java.proxy;

import java.awt.Window;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.nordador.orqa.automation.events.exceptions.TargetNotFoundException;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.Automatable;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AwtTools;
import org.nordador.orqa.automation.java.proxy.automatable.swt.AutomatableSwtComponent;
import org.nordador.orqa.xpath.XPathBuilder;
import org.nordador.orqa.xpath.XPathDocument;
import org.nordador.orqa.xpath.XPathNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Document that lays out the structure of the java application */
public class AutomationDocument extends XPathDocument {

    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

    @Override
    protected List<XPathNode> initChildren() {
        // Children are the top-level windows. For AWT, hidden windows are left out.
        List<XPathNode> children = new ArrayList<XPathNode>();
        AppType appType = AppType.getDetectedAppType();
        // Detection falls back to AWT, so an undetected app also takes this branch.
        if(appType == AppType.AWT) {
            for(Window window : AwtTools.getWindows()) {
                if(window.isVisible()) {
                    AutomatableAwtComponent<?> automatable =
                        AutomatableAwtComponent.automatableFromComponent(window);
                    children.add(new AutomationElement(automatable, this));
                }
            }
        } else if(appType == AppType.SWT) {
            try {
                // Catch any Throwable as the SWT classes may not be available
                children.addAll(AutomatableSwtComponent.getTopLevelElements(this));
            } catch(Throwable t) {
                // The document then has no children instead of failing.
                RemoteLogger.error(t);
            }
        }
        return children;
    }

    /**
     * Finds an app node.
     *
     * @param automatable The automatable object to find the node of
     * @return The found automation node, null if not found
     */
    public AutomationElement findAutomatableElement(Automatable automatable) {
        // Depth-first, pre-order search from the document. The first match by Automatable.equals
        // wins.
        return findAutomatableElement(automatable, this);
    }

    /**
     * Finds an app node.
     *
     * @param automatable The automatable object to find the node of
     * @param startNode The node to start looking on
     * @return The found automation node, null if not found
     */
    private static AutomationElement findAutomatableElement(Automatable automatable, Node startNode) {
        if(startNode instanceof AutomationElement) {
            AutomationElement element = (AutomationElement)startNode;
            if(element.getAutomatable().equals(automatable)) {
                return element;
            }
        }
        // Search the children recursively
        NodeList children = startNode.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            AutomationElement element = findAutomatableElement(automatable, children.item(i));
            if(element != null) {
                return element;
            }
        }
        return null;
    }

    @Override
    public boolean isSameNode(Node other) {
        return equals(other);
    }

    /**
     * Every AutomationDocument equals every other, so a root built by one call matches the root
     * reached from nodes of an earlier document.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AutomationDocument;
    }

    /**
     * Gets the xpath to a node
     *
     * @param node The node to get the xpath to
     * @param preferredTextElements The text based attribute names to prefer
     * @param preferredAttributes The preferred attribute names to use
     * @param optimize Whether to optimize the path
     * @return The path to the node
     */
    public static String getNodeXPath(Node node, String[] preferredTextElements, String[] preferredAttributes, boolean optimize) throws RemoteException{
        if(node == null) {
            // A null node is reported as a missing target rather than building a path.
            throw new TargetNotFoundException();
        }
        RemoteLogger.info(String.format("Starting %s xpath builder for node %s", optimize ? "optimised" : "non optimised", node));
        XPathBuilder xPathBuilder = new XPathBuilder();
        // A fresh root is built on every call, so the path reflects the current UI.
        xPathBuilder.setRootNode(new AutomationDocument());
        xPathBuilder.setAllowedElementDescendents("Row", new String[] { "Cell" });
        xPathBuilder.setPreferredTextElements(preferredTextElements);
        xPathBuilder.setPreferredAttributes(preferredAttributes);
        String result = xPathBuilder.getPathToNode(node, optimize);
        RemoteLogger.info(String.format("Built xpath '%s' for node %s", result, node));
        return result;
    }

    /**
     * Writes the node and all descendents to an xml string
     *
     * @param node The node to get the raw xml content of
     * @return The formatted xml
     */
    public static String nodeToXml(Node node) throws JavaAppException {
        try {
            DOMSource nodeSource = new DOMSource(node);
            StringWriter stringWriter = new StringWriter();
            // A new Transformer is made per call because a Transformer instance is not meant for
            // concurrent use.
            Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // This is the indent-amount key recognised by the JDK's built-in transformer. Other
            // transformers may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(nodeSource, new StreamResult(stringWriter));
            return stringWriter.getBuffer().toString();
        } catch(Exception e) {
            // Any failure, including configuration errors, reaches the caller as a
            // JavaAppException.
            throw JavaAppException.wrap(e);
        }
    }

}
