/*
 * Exposes a W3C DOM document through the XPath node model while hiding its document element. The
 * document's top-level children are the document element's children, which removes the synthetic
 * wrapper root that UiXmlReader adds. ElementReference wraps each DOM element and passes tag
 * names, attributes and children through to it. Children are converted with the same recursive
 * helper at every level.
 */
package org.nordador.orqa.uiexplorer;

import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.xpath.XPathDocument;
import org.nordador.orqa.xpath.XPathElement;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.nordador.orqa.xpath.XPathText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnwrappedDocument extends XPathDocument {

   private final Node rootNode;

   public UnwrappedDocument(Document document) {
      this.rootNode = document.getDocumentElement();
   }

   @Override
   protected List<XPathNode> initChildren() {
      return initElementReferenceChildren(this, rootNode);
   }

   /**
    * Only element and text children are carried over; comments, processing instructions and other
    * DOM node types are dropped.
    */
   private static List<XPathNode> initElementReferenceChildren(XPathParentNode parent, Node element) {
      List<XPathNode> result = new ArrayList<>();
      NodeList children = element.getChildNodes();
      for (int i = 0 ; i < children.getLength() ; ++i) {
         Node child = children.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            result.add(new ElementReference(
                  (Element)child,
                  parent));
         } else if (child.getNodeType() == Node.TEXT_NODE) {
            // Each text node's value is read from the DOM node when the XPath text asks for its
            // character data.
            result.add(new XPathText(parent) {
               @Override
               protected String initCharacterData() {
                  return child.getNodeValue();
               }
            });
         }
      }
      return result;
   }

   private static class ElementReference extends XPathElement {

      private final Element element;

      public ElementReference(Element element, XPathParentNode parent) {
         super(parent);
         this.element = element;

      }

      @Override
      public String getAttribute(String attributeName) {
         // The DOM getAttribute returns an empty string, not null, for an attribute that is
         // absent.
         return element.getAttribute(attributeName);
      }

      @Override
      protected String initTagName() {
         return element.getTagName();
      }

      @Override
      protected String[] initAttributeNames() {
         // Names are listed in NamedNodeMap order, which the DOM does not tie to the order in the
         // source.
         NamedNodeMap attributeNodes = element.getAttributes();
         String[] attributes = new String[attributeNodes.getLength()];
         for (int i = 0 ; i < attributeNodes.getLength() ; i++) {
            attributes[i] = attributeNodes.item(i).getNodeName();
         }
         return attributes;
      }

      @Override
      protected List<XPathNode> initChildren() {
         return initElementReferenceChildren(this, element);
      }
   }
}
