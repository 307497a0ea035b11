/*
 * Wraps one DOM node as a tree node in the UI explorer, fetching its name, label text, attributes,
 * bounds, text value and element children lazily through a per-key CachedDomValue map. Every
 * getter goes through getCachedValue, which creates the cache entry for a key once and then asks
 * it for the value within a timeout. refresh clears every entry except the children, re-requests
 * name and extended name, and reconciles the child list so that wrappers for nodes still present
 * are reused and the rest are disposed. Static helpers map a path of raw nodes, such as one found
 * by screen position, onto the matching wrappers, refreshing a parent when a child is not yet
 * known.
 */
package org.nordador.orqa.uiexplorer.nodes;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.automation.AutomationElement;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.uiexplorer.DomElementPreviewSource;
import org.nordador.orqa.uiexplorer.DomElementPropertySource;
import org.nordador.orqa.uiexplorer.UIThreadTools;
import org.nordador.orqa.uiexplorer.nodes.DomValueService.CachedDomValue;
import org.nordador.orqa.xpath.XPathBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomElement extends UIExplorerNode implements IAdaptable {
	private static final Logger LOG = Logger.getLogger(DomElement.class);
	
	/**
	 * Timeout for child reconciliation in updateChildren, twelve times the 5 000 used for ordinary
	 * value fetches.
	 */
	private static final long REFRESH_TIMEOUT = 60 * 1000;
	private static final long VALUE_FETCH_TIMEOUT = 5 * 1000;
	
	private static final String LOADING_STRING = "..."; //$NON-NLS-1$
	private static final String CHILDREN_KEY = "children"; //$NON-NLS-1$
	
	private static final String[] TITLE_ATTRIBUTES = { "title", "label", "text" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	protected Node node;
	/**
	 * Keyed by "name", "extendedName", "bounds", "attributes", "text" and CHILDREN_KEY; the map is
	 * synchronized, but compound steps and iteration still lock on it explicitly.
	 */
	private Map<String, CachedDomValue> valueCache = Collections.synchronizedMap(new HashMap<String, CachedDomValue>());
	
	public DomElement(UIExplorerNode parent, Node node) {
		super(parent);
		this.node = node;
	}
	
	@Override
	public String getName() throws Exception {
		return (String) getCachedValue("name", LOADING_STRING, VALUE_FETCH_TIMEOUT, new Callable<String>() { //$NON-NLS-1$
			public String call() throws Exception {
				return node.getNodeName();
			};
		});
	}
	
	@Override
	public String getExtendedName() throws Exception {
		return (String) getCachedValue("extendedName", "", VALUE_FETCH_TIMEOUT, new Callable<String>() { //$NON-NLS-1$ //$NON-NLS-2$
			public String call() throws Exception {
				return deriveExtendedName();
			};
		});
	}
	
	private String deriveExtendedName() throws Exception {
		String extendedText = ""; //$NON-NLS-1$
		// Only elements carry attributes worth showing, so text, comment and document nodes get an
		// empty label.
		if(!(node instanceof Element)) {
			return ""; //$NON-NLS-1$
		}
		try {
			for (String titleAttribute : TITLE_ATTRIBUTES) {
				String attribute = ((Element) node).getAttribute(titleAttribute);
				if(attribute != null && !attribute.trim().isEmpty()) {
					extendedText = extendedText + " @" + titleAttribute + "=\"" //$NON-NLS-1$ //$NON-NLS-2$
							+ attribute + "\""; //$NON-NLS-1$;
				}
			}
			// The text value goes through its own cache entry, so a pending fetch there is shared
			// with direct getTextValue callers.
			String textValue = getTextValue();
			if(textValue != null && !textValue.trim().isEmpty()) {
				extendedText = extendedText + " text()=\"" +  //$NON-NLS-1$
						textValue + "\""; //$NON-NLS-1$;
			}
			// Strips control characters, including newlines and tabs, so a multi-line text value
			// stays on one label line.
			extendedText = extendedText.replaceAll("[\\x00-\\x1F]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return extendedText;
		} catch (Exception e) {
			LOG.debug(e.getLocalizedMessage(), e);
			// On failure the label falls back to the superclass result rather than to a partial
			// string.
			return super.getExtendedName();
		}
	}

	public Node getNode() {
		return node;
	}
	
	public Rectangle getWindowRelativeBounds() throws Exception {
		// Only automation elements have screen geometry; plain DOM nodes give null without
		// touching the cache.
		if(node instanceof AutomationElement) {
			return (Rectangle) getCachedValue("bounds", null, VALUE_FETCH_TIMEOUT, new Callable<Rectangle>() { //$NON-NLS-1$
				public Rectangle call() throws Exception {
					return ((AutomationElement) node).getWindowRelativeBounds();
				};
			});
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, String> getAttributes() throws Exception {
		Map<String, String> result = (Map<String, String>) getCachedValue("attributes", new HashMap<String, String>(), VALUE_FETCH_TIMEOUT, new Callable<Map<String, String>>() { //$NON-NLS-1$
			public Map<String, String> call() throws Exception {
				// A LinkedHashMap keeps the attributes in the order the NamedNodeMap lists them.
				Map<String, String> attributes = new LinkedHashMap<String, String>();
				NamedNodeMap attributeList = node.getAttributes();
				for(int i = 0; i < attributeList.getLength(); i++) {
					Node child = attributeList.item(i);
					attributes.put(child.getNodeName(), child.getNodeValue());
				}
				return attributes;
			};
		});
		return result;
	}
	
	public String getTextValue() throws Exception {
		return (String) getCachedValue("text", null, VALUE_FETCH_TIMEOUT, new Callable<String>() { //$NON-NLS-1$
			public String call() throws Exception {
				NodeList children = node.getChildNodes();
				// Only the first direct text child counts: for <b>Hi<i/>there</b> the result is
				// "Hi"; CDATA and nested text are not looked at.
				for(int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if(child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
				return null;
			};
		});
	}
	
	public DomElement getWindow() {
		UIExplorerNode currentNode = this;
		// Walks up until the parent is the DomRoot, so the result is the top-level element under
		// the root, the window that contains this node.
		while(!(currentNode.getParent() instanceof DomRoot)) {
			currentNode = currentNode.getParent();
		}
		return (DomElement) currentNode;
	}
	
	public DomElement[] findSubNodeByPosition(int xOffset, int yOffset) throws Exception {
		if(node instanceof AutomationElement) {
			Node[] subNodePath = ((AutomationElement) node).findSubElementPathByPosition(xOffset, yOffset);
			if(subNodePath == null) {
				return null;
			}
			// The returned wrappers are found by isSameNode, so they keep their own nodes; the raw
			// path nodes are disposed after mapping.
			DomElement[] subElementPath = nodePathToDomElementPath(getRootNode(), subNodePath);
			for(Node node : subNodePath) {
				disposeNode(node);
			}
			return subElementPath;
		}
		return null;
	}
	
	public String getXPath(boolean optimizeXPath) throws Exception {
		if(node instanceof AutomationElement) {
			return ((AutomationElement)node).getXPath(optimizeXPath);
		} else {
			// Plain DOM nodes: build the path with XPathBuilder
			XPathBuilder xpathBuilder = new XPathBuilder();
			// Rooted at the owner document, the path prefers the "name" attribute and uses no
			// preferred text elements.
			xpathBuilder.setRootNode(node.getOwnerDocument());
			xpathBuilder.setPreferredTextElements(new String[] {});
			xpathBuilder.setPreferredAttributes(new String[] { "name" }); //$NON-NLS-1$
			return xpathBuilder.getPathToNode(node, optimizeXPath);
		}
	}
	
	public UIExplorerNode[] getChildren() throws Exception {
		List<UIExplorerNode> children = getChildList();
		return children.toArray(new UIExplorerNode[children.size()]);
	}

	@Override
	public boolean hasChildren() throws Exception {
		// True for the one-element loading list as well as for a loaded non-empty list.
		return !getChildList().isEmpty();
	}
	
	@SuppressWarnings("unchecked")
	private List<UIExplorerNode> getChildList() throws Exception {
		// Loading value is a one-element list holding a LoadingNode for this element.
		List<?> loadingValue = Arrays.asList(new LoadingNode[] { new LoadingNode(this) });
		List<UIExplorerNode> children = (List<UIExplorerNode>) getCachedValue(CHILDREN_KEY, loadingValue, VALUE_FETCH_TIMEOUT, new Callable<Object>() {
			public Object call() throws Exception {
				ArrayList<UIExplorerNode> children = new ArrayList<UIExplorerNode>();
				NodeList childNodes = node.getChildNodes();
				for(int i = 0; i < childNodes.getLength(); i++) {
					Node child = childNodes.item(i);
					// Only element nodes become children; text, comments and processing
					// instructions are left out of the tree.
					if(child.getNodeType() == Node.ELEMENT_NODE) {
						children.add(new DomElement(DomElement.this, child));
					}
				}
				return children;
			}
		});
		return children;
	}
	
	public void refresh() {
		refresh(true);
	}
	
	/**
	 * Callers that have just swapped in a fresh node pass false, skipping normalize on it.
	 */
	private void refresh(boolean refreshBackingNodes) {
		try {
			if(refreshBackingNodes) {
				node.normalize();
			}
			// Children are kept so that updateChildren can read the old wrappers and reuse them.
			clearCachedValues(true);
			getName();
			getExtendedName();
			updateChildren();
		} catch (Exception e) {
			LOG.debug(e.getLocalizedMessage(), e);
		}
	}

	public ImageData captureImage() throws Exception {
		if(node instanceof IAdaptable) {
			return ((IAdaptable)node).getAdapter(ImageData.class);
		} else {
			return null;
		}
	}
	
	@Override
	public boolean isSameNode(UIExplorerNode other) throws Exception {
		// Two wrappers count as the same only if their backing DOM nodes are the same node, not
		// merely equal.
		if(other instanceof DomElement && node.isSameNode(((DomElement)other).node)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void updateChildren() throws Exception {
		List<UIExplorerNode> children = null;
		// This is a copy because updateChildList removes matched wrappers from it. The loading
		// value for the new entry is a separate copy.
		final List<UIExplorerNode> oldChildren = new ArrayList<UIExplorerNode>();
		final Callable<Object> reconcile = new Callable<Object>() {
			public Object call() throws Exception {
				return updateChildList(DomElement.this, oldChildren);
			}
		};
		List<UIExplorerNode> loadingChildren;
		synchronized(valueCache) {
			final CachedDomValue oldCache = valueCache.get(CHILDREN_KEY);
			// An entry still loading is left in place and its fetch reused; only a loaded list is
			// taken out and reconciled.
			if(oldCache != null && oldCache.hasLoaded()) {
				valueCache.remove(CHILDREN_KEY);
				children = (List<UIExplorerNode>) oldCache.getValue(VALUE_FETCH_TIMEOUT);
			}
			if(children != null) {
				oldChildren.addAll(children);
			}
			// The entry's loading value is its own copy, because updateChildList empties
			// oldChildren as it matches wrappers.
			loadingChildren = new ArrayList<UIExplorerNode>(oldChildren);
			if(!valueCache.containsKey(CHILDREN_KEY)) {
				valueCache.put(CHILDREN_KEY, new CachedDomValue(this, reconcile, loadingChildren));
			}
		}
		// Finds the entry put above, or one another thread put first, and waits up to
		// REFRESH_TIMEOUT for it.
		getCachedValue(CHILDREN_KEY, loadingChildren, REFRESH_TIMEOUT, reconcile);
	}
	
	private static List<UIExplorerNode> updateChildList(DomElement domElement, List<UIExplorerNode> oldChildren) {
		final List<UIExplorerNode> newChildren = new ArrayList<UIExplorerNode>();
		final NodeList childNodes = domElement.node.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				boolean isNewNode = true;
				// Linear search per child, so reconciling n new against m old children costs up to
				// n times m isSameNode checks.
				for(UIExplorerNode oldChild : oldChildren) {
					if(oldChild instanceof DomElement && childNode.isSameNode(((DomElement) oldChild).node)) {
						DomElement oldChildElement = (DomElement) oldChild;
						newChildren.add(oldChildElement);
						// Removing while iterating is safe only because the loop breaks right
						// after; it also keeps one wrapper from matching twice.
						oldChildren.remove(oldChildElement);
						Node oldNode = oldChildElement.node;
						// The wrapper object stays the same so the tree viewer keeps its item,
						// while the node inside is replaced by the current one.
						oldChildElement.node = childNode;
						try {
							if(oldNode != childNode) {
								disposeNode(oldNode);
							}
						} catch (Exception e) {
							LOG.debug(e.getLocalizedMessage(), e);
						}
						oldChildElement.refresh(false);
						isNewNode = false;
						break;
					}
				}
				if(isNewNode) {
					newChildren.add(new DomElement(domElement, childNode));
				}
			}
		}
		// What is left in oldChildren matched no current child, so those wrappers are disposed.
		for(UIExplorerNode oldChild : oldChildren) {
			if(oldChild instanceof DomElement) {
				try {
					((DomElement)oldChild).dispose();
				} catch (Exception e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
		}
		return newChildren;
	}
	
	public void dispose() throws Exception {
		// Runs off the UI thread since waiting on the child cache and disposing automation
		// elements may block.
		UIThreadTools.runOffUiThread(new Callable<Object>() {
			public Object call() throws Exception {
				// Children are disposed before this element's own node
				CachedDomValue childCache = valueCache.get(CHILDREN_KEY);
				if(childCache != null && childCache.hasLoaded()) {
					@SuppressWarnings("unchecked")
					List<UIExplorerNode> children = (List<UIExplorerNode>) childCache.getValue(VALUE_FETCH_TIMEOUT);
					if(children != null) {
						for(UIExplorerNode child : children) {
							if(child instanceof DomElement) {
								((DomElement)child).dispose();
							}
						}
					}
				}
				// The own node is disposed only after all loaded child wrappers, and then every
				// cache entry, children included, is cancelled and removed.
				disposeNode(node);
				clearCachedValues(false);
				return null;
			}
		});
	}
	
	public static void disposeNode(Node node) throws Exception {
		if(node instanceof AutomationElement) {
			((AutomationElement)node).dispose();
		}
	}

	private static DomElement findChildNodeReference(DomElement parent, Node target) throws Exception {
		for(UIExplorerNode child : parent.getChildren()) {
			// First looks only at the children already cached, without any refresh.
			if(child instanceof DomElement && ((DomElement)child).node.isSameNode(target)) {
				return (DomElement) child;
			}
		}
		// On a miss the parent is refreshed, which reconciles its child list, and the search is
		// repeated once.
		parent.refresh();
		for(UIExplorerNode child : parent.getChildren()) {
			if(child instanceof DomElement && ((DomElement)child).node.isSameNode(target)) {
				return (DomElement) child;
			}
		}
		return null;
	}
	
	public static DomElement[] nodePathToDomElementPath(DomRoot domRoot, Node[] nodePath) throws Exception {
		if(nodePath == null || nodePath.length == 0) {
			return null;
		}
		List<DomElement> path = new ArrayList<DomElement>();
		// Element 0 of the path is taken to be the root document, so matching starts at index 1:
		// [doc, window, button] gives [domRoot, windowWrapper, buttonWrapper].
		DomElement currentNode = domRoot;
		path.add(currentNode);
		for(int i = 1; i < nodePath.length; i++) {
			currentNode = findChildNodeReference(currentNode, nodePath[i]);
			// One unmatched step, even after a refresh, makes the whole result null rather than a
			// partial path.
			if(currentNode == null) {
				return null;
			}
			path.add(currentNode);
		}
		return path.toArray(new DomElement[path.size()]);
	}
	
	@Override
	public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySource.class) {
            return adapter.cast(new DomElementPropertySource(this));
        }
        if(adapter == ISummary.class) {
        	return adapter.cast(new DomElementPreviewSource(this));
        }
        return null;
	}
	
	private void clearCachedValues(boolean keepChildren) {
		// Iterating a synchronizedMap needs a lock on the map itself; each entry is cancelled
		// before it is removed.
		synchronized(valueCache) {
			Iterator<Entry<String, CachedDomValue>> cachedValueIterator = valueCache.entrySet().iterator();
			while(cachedValueIterator.hasNext()) {
				Entry<String, CachedDomValue> current = cachedValueIterator.next();
				if(keepChildren && CHILDREN_KEY.equals(current.getKey())) {
					continue;
				}
				current.getValue().cancel();
				cachedValueIterator.remove();
			}
		}
	}
	
	private Object getCachedValue(String attributeName, Object loadingValue, long timeout, Callable<?> fetchMethod) throws Exception {
		CachedDomValue cachedValue;
		// Lookup and insert happen under the lock so two threads cannot make two entries for one
		// key; the first caller's fetch method and loading value win.
		synchronized(valueCache) {
			cachedValue = valueCache.get(attributeName);
			if(cachedValue == null) {
				cachedValue = new CachedDomValue(this, fetchMethod, loadingValue);
				valueCache.put(attributeName, cachedValue);
			}
		}
		// The wait happens outside the lock, so a slow fetch on one key does not block other keys.
		return cachedValue.getValue(timeout);
	}
}
