/*
 * Evaluates XPath expressions against a DOM node and polls until a node appears, disappears or has
 * matching text, or until a timeout runs out. Every query, single or polled, goes through query,
 * which compiles the expression afresh from one shared factory and casts the result to the
 * requested type. The polling methods re-run the lookup, sleep at most 100 ms between tries and
 * call normalize on the root before the next try. They give up once the deadline has passed,
 * either by returning what the last try found or by throwing TimeoutException.
 */
package org.nordador.orqa.xpath;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPath {
    private static final XPathFactory FACTORY = XPathFactory.newInstance();
    
    /**
     * Returns the first node the expression selects, or null when it selects nothing.
     */
    public static Node queryNode(Node root, String target) {
        return (Node) query(root, target, XPathConstants.NODE);
    }
    
    public static NodeList queryNodeSet(Node root, String target) {
        return (NodeList) query(root, target, XPathConstants.NODESET);
    }
    
    /**
     * Same as the full overload, but locates the node with the XPath query instead of a custom
     * finder.
     */
    public static void waitForNode(Node root, String target, XPathWaitType waitType, String targetValue, 
                                   long timeout) throws InterruptedException, TimeoutException {
        waitForNode(root, target, waitType, targetValue, timeout, null);
    }
    
    public static void waitForNode(Node root, String target, XPathWaitType waitType, String targetValue, 
                                   long timeout, Callable<Node> nodeFinder) 
            throws InterruptedException, TimeoutException {
        
        // EXIST and NOT_EXIST only test whether a node is there; every other wait type compares
        // text against targetValue, so it must be given.
        if (targetValue == null && waitType != XPathWaitType.NOT_EXIST && waitType != XPathWaitType.EXIST) {
            throw new UnsupportedOperationException(
                    String.format("Condition can't be null for '%s' operation", waitType));
        }
        
        // The timeout is in milliseconds. With a timeout of 250, tries run at about 0, 100 and 200
        // ms, then one more after a shorter final sleep.
        long stopTime = System.currentTimeMillis() + timeout;
        while (true) {
            Node result;
            try {
                // A non-null nodeFinder replaces the XPath lookup, while target is then used only
                // in the timeout message. Any exception from the lookup, checked or not, is
                // rethrown wrapped in a RuntimeException.
                result = nodeFinder == null ? queryNode(root, target) : nodeFinder.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            
            // The remaining time is taken after the lookup, but the condition is checked before
            // the deadline test, so a match found on the last try still returns normally.
            long remainingTime = stopTime - System.currentTimeMillis();
            if (waitType == XPathWaitType.NOT_EXIST && result == null) {
                return;
            } else if (waitType == XPathWaitType.EXIST) {
                if (result != null) {
                    return;
                }
            } else {
                // Only the first direct text child is compared. A missing node, or one with no
                // text child, never satisfies any text condition, NOT_EQUAL included.
                if (result != null) {
                    NodeList children = result.getChildNodes();
                    String text = null;
                    for (int i = 0; i < children.getLength(); i++) {
                        if (children.item(i).getNodeType() == Node.TEXT_NODE) {
                            text = children.item(i).getNodeValue();
                            break;
                        }
                    }
                    
                    if (text != null) {
                        if (waitType == XPathWaitType.CONTAINS && text.contains(targetValue)) {
                            return;
                        }
                        if (waitType == XPathWaitType.STARTS_WITH && text.startsWith(targetValue)) {
                            return;
                        }
                        if (waitType == XPathWaitType.ENDS_WITH && text.endsWith(targetValue)) {
                            return;
                        }
                        if (waitType == XPathWaitType.EQUAL && text.equals(targetValue)) {
                            return;
                        }
                        if (waitType == XPathWaitType.NOT_EQUAL && !text.equals(targetValue)) {
                            return;
                        }
                    }
                }
            }
            
            if (remainingTime <= 0) {
                String action = "";
                if (waitType == XPathWaitType.EXIST) action = "appear";
                if (waitType == XPathWaitType.NOT_EXIST) action = "disappear";
                if (waitType == XPathWaitType.CONTAINS) action = "contain '%s'";
                if (waitType == XPathWaitType.STARTS_WITH) action = "start with '%s'";
                if (waitType == XPathWaitType.ENDS_WITH) action = "end with '%s'";
                if (waitType == XPathWaitType.EQUAL) action = "be equal to '%s'";
                if (waitType == XPathWaitType.NOT_EQUAL) action = "be not equal to '%s'";
                
                // The EXIST and NOT_EXIST phrases have no placeholder, so targetValue is ignored
                // for them and may be null.
                action = String.format(action, targetValue);
                throw new TimeoutException(
                        String.format("Timed out waiting for target '%s' to %s.", target, action));
            }
            
            // Reaching here means remainingTime is positive. Sleeping the smaller of 100 ms and
            // the time left keeps the final wait from overshooting the deadline by much.
            Thread.sleep(Math.min(100, remainingTime));
            // Normalizing merges adjacent text nodes, so on the next pass the first text child
            // holds the whole text.
            root.normalize();
        }
    }
    
    /**
     * Returns null if nothing is found before the deadline. A timeout of zero or less gives
     * exactly one attempt.
     */
    public static Node queryNode(Node root, String target, long timeout) throws InterruptedException {
        long stopTime = System.currentTimeMillis() + timeout;
        
        while (true) {
            Node result = queryNode(root, target);
            
            long remainingTime = stopTime - System.currentTimeMillis();
            if (remainingTime <= 0 || result != null) {
                return result;
            }
            
            Thread.sleep(Math.min(100, remainingTime));
            root.normalize();
        }
    }
    
    /**
     * Polls until the set is non-empty, then returns it. At the deadline it returns the last,
     * possibly empty, result instead of throwing.
     */
    public static NodeList queryNodeSet(Node root, String target, long timeout) throws InterruptedException {
        long stopTime = System.currentTimeMillis() + timeout;
        
        while (true) {
            NodeList result = queryNodeSet(root, target);
            
            long remainingTime = stopTime - System.currentTimeMillis();
            if (remainingTime <= 0 || result.getLength() > 0) {
                return result;
            }
            
            Thread.sleep(Math.min(100, remainingTime));
            root.normalize();
        }
    }
      
    /**
     * The expression is compiled on every call, and returnType decides the object that comes back.
     * Syntax or evaluation errors surface as an unchecked RuntimeException.
     */
    private static Object query(Node root, String target, QName returnType) {
        try {
            XPathExpression expression = FACTORY.newXPath().compile(target);
            return expression.evaluate(root, returnType);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        }
    }
}
