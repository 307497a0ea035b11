package org.nordador.orqa.automation.windows;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;

import com4j.Com4jObject;
import com4j.ComException;
import com4j.Holder;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.nordador.orqa.automation.AutomationElement;
import org.nordador.orqa.automation.events.exceptions.TargetNotFoundException;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomation;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationCacheRequest;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationCondition;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElement;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationElementArray;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationSelectionItemPattern;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationTogglePattern;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationValuePattern;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationWindowPattern;
import org.nordador.orqa.automation.windows.interfaces.ToggleState;
import org.nordador.orqa.automation.windows.interfaces.TreeScope;
import org.nordador.orqa.automation.windows.interfaces.WindowVisualState;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.xpath.XPath;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.nordador.orqa.xpath.XPathPreferences;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * UI Automation element exposed as an XPath node. The element must have been fetched with
 * ELEMENT_CACHE_REQUEST, because tag names, attribute names and text children are read from its
 * cached properties.
 */
public class WindowsElement extends AutomationElement implements IAdaptable
{
	private static final Logger LOG = Logger.getLogger(WindowsElement.class);

	/**
	 * Both statics call WindowsDocument.getAutomation() while the class loads, so a failure there
	 * fails the class's initialisation.
	 */
	public static final IUIAutomationCondition MATCH_ONSCREEN_OR_FOCUSABLE = createChildMatchCondition();
	public static final IUIAutomationCacheRequest ELEMENT_CACHE_REQUEST = createCacheRequest();
	public static final long MAX_WAIT = 5000;

	private final IUIAutomationElement element;
	private final boolean isSelection;
	private final boolean isToggle;

	public WindowsElement(IUIAutomationElement element, XPathParentNode parent)
	{
		super(parent);
		this.element = element;
		// A null cached value fails the Boolean unboxing here with NullPointerException, so the
		// constructor needs both properties cached.
		isSelection = (Boolean)getCachedProperty(30036); // IsSelectionItemPatternAvailable
		isToggle = (Boolean)getCachedProperty(30041); // IsTogglePatternAvailable
	}

	/**
	 * Try to find the given target relative to the given root, or to the last
	 * session's document if no root is given.
	 * @param target The XPath expression to search for. May be a just a tag name.
	 * @return A NodeList containing all found nodes.
	 * @throws InterruptedException If the query is interrupted.
	 * @throws TargetNotFoundException If no node was found within the timeout period.
	 *
	 * @see org.nordador.orqa.xpath.XPath
	 */
	public static NodeList getTargets(final String target, final Node relativeToRoot) throws InterruptedException, TargetNotFoundException
	{
		// A null root means the last session's document.
		Node resultRoot = relativeToRoot;
		if (resultRoot == null) {
			resultRoot = WindowsSessionManager.INSTANCE.getLastSession().getSessionDocument();
		}
		// An empty result within MAX_WAIT is reported as TargetNotFoundException rather than as an
		// empty list.
		final NodeList results = XPath.queryNodeSet(resultRoot, target, MAX_WAIT);
		if (results.getLength() > 0) return results;
		throw new TargetNotFoundException(target);
	}

	/**
	 * Return only the first node found.
	 * @see WindowsElement#getTarget(String, Node)
	 */
	public static Node queryNode(final String target, final Node relativeToRoot) throws InterruptedException
	{
		Node resultRoot = relativeToRoot;
		if (resultRoot == null) {
			resultRoot = WindowsSessionManager.INSTANCE.getLastSession().getSessionDocument();
		}
		try {
			// Any IllegalArgumentException from OptimizedXPath falls back to the general XPath
			// query with the same arguments.
			return OptimizedXPath.queryNode(resultRoot, target);
		} catch(IllegalArgumentException e) {
			return XPath.queryNode(resultRoot, target);
		}
	}

	/**
	 * Return only the first node found.
	 * @throws TargetNotFoundException If the node can't be found in the default timeout.
	 * @see WindowsElement#queryNode(String, Node)
	 */
	public static Node getTarget(final String target, final Node relativeToRoot) throws InterruptedException, TargetNotFoundException
	{
		// Uses MAX_WAIT, 5000, as the timeout.
		return getTarget(target, relativeToRoot, MAX_WAIT);
	}

	/**
	 * Return only the first node found.
	 * @throws TargetNotFoundException If the node can't be found in the given timeout.
	 * @see WindowsElement#queryNode(String, Node)
	 */
	public static Node getTarget(final String target, final Node relativeToRoot, final long timeout) throws InterruptedException, TargetNotFoundException
	{
		Node resultRoot = relativeToRoot;
		if (resultRoot == null) {
			resultRoot = WindowsSessionManager.INSTANCE.getLastSession().getSessionDocument();
		}
		Node result = null;
		try {
		result = OptimizedXPath.queryNode(resultRoot, target, timeout);
		} catch (IllegalArgumentException e) {
			result = XPath.queryNode(resultRoot, target, timeout);
		}
		if (result != null) {
			return result;
		} else {
			throw new TargetNotFoundException(target);
		}
	}

	/**
	 * Return true if the target node can be retrieved, false otherwise.
	 */
	public static boolean targetExists(final String target, final Node relativeToRoot) throws InterruptedException
	{
		Node resultRoot = relativeToRoot;
		if (resultRoot == null) {
			resultRoot = WindowsSessionManager.INSTANCE.getLastSession().getSessionDocument();
		}
		Node result = null;
		try {
		// Unlike getTarget, no timeout is passed here.
		result = OptimizedXPath.queryNode(resultRoot, target);
		} catch (IllegalArgumentException e) {
			result = XPath.queryNode(resultRoot, target);
		}
		if (result != null) {
			return true;
		}
		return false;
	}
	
	public static WindowsElement getTargetElement(String target, Node relativeToRoot) throws InterruptedException, TargetNotFoundException {
		Node result = getTarget(target, relativeToRoot);
		// A match that is not a WindowsElement, such as a text node, counts as not found.
		if (result instanceof WindowsElement) {
			return (WindowsElement)result;
		} else
			throw new TargetNotFoundException(target);
	}
	
	private static final String[] XATTR_NAMES = {"name","x","y","width","height", "id"};
	private static final String[] XATTR_NAMES_WITH_SELECTED = {"name","x","y","width","height", "id", "selected"};
	
		
	/**
	 * Get a runtime id for the given element that should be unique at least
	 * within one UI Automation session, but hopefully also within the OS.
	 * @see IUIAutomationElement#getRuntimeId()
	 */
	public int[] getRuntimeId()
	{
		return getRuntimeId(element);
	}

	/**
	 * Get a runtime id for the given element that should be unique at least
	 * within one UI Automation session, but hopefully also within the OS.
	 * Falls back to the control type and bounds if the element has no runtime id.
	 * @see IUIAutomationElement#getRuntimeId()
	 */
	public static int[] getRuntimeId(IUIAutomationElement element)
	{
		int[] runtimeId = element.getRuntimeId();
		if (runtimeId == null || runtimeId.length == 0) {
			// Fallback id of five ints: { controlType, x1, y1, x2, y2 }. Elements of the same type
			// with equal bounds get equal ids, and bounds that can't be read are all zeros.
			runtimeId = new int[5];
			runtimeId[0] = element.currentControlType();
			System.arraycopy(getBounds(element), 0, runtimeId, 1, 4);
		}
		return runtimeId;
	}

	public IUIAutomationElement getElement()
	{
		return element;
	}

	public boolean hasTextValue()
	{
		// Value available through the value pattern
		if ((Boolean)getCachedProperty(30043)) {
			return true;
		}
		// Value available through the legacy accessibility pattern
		if((Boolean)getCachedProperty(30090)) {
			return true;
		}
		return false;
	}

	public String getTextValue()
	{
		String value = "";
		if (Boolean.TRUE.equals(getCachedProperty(30043))) {
			final IUIAutomationValuePattern valuePattern = getPattern(10002, IUIAutomationValuePattern.class);
			if (valuePattern != null) {
				try {
					// Extract value from the value pattern
					value = valuePattern.currentValue();
					if (value == null) {
						value = "";
					}
				} finally {
					valuePattern.dispose(); //Get rid of pattern object
				}
			}
		} else {
			// Legacy accessible value
			value = getCachedProperty(30093).toString();
		}
		return value;
	}

	//*** Cached Property Accessors ********************************************

	public <T> T getCachedProperty(final int propertyId)
	{
		return getCachedProperty(propertyId, element);
	}

	/**
	 * The unchecked cast means a wrong T fails with ClassCastException at the caller's cast or
	 * assignment, not here.
	 */
	private static <T> T getCachedProperty(int propertyId, IUIAutomationElement element)
	{
		try {
			return (T)element.getCachedPropertyValue(propertyId);
		} catch (Throwable e) {
			// Walk to the root cause, stopping if a cause refers to itself.
			Throwable cause = e.getCause();
			// Usually in UIA events, cause is NullPointerException
			while(cause != null && cause.getCause() != null && cause.getCause() != cause)
			{
				cause = cause.getCause();
			}
			if (cause instanceof java.lang.NullPointerException) {
				try {
                // Attempting to fall back to getCurrentPropertyValue
                return (T)element.getCurrentPropertyValue(propertyId);
				} catch (Throwable e2) {
					// Ignore, the original exception is logged and rethrown below
				}
			}
			// Reached when the root cause is not a NullPointerException, or when the current-value
			// fallback also failed.
			LOG.debug(e.getLocalizedMessage(), e);
			throw e;
		}
	}

	public <T extends Com4jObject> T getPattern(final int patternId, final Class<T> patternClass)
	{
		return getPattern(element, patternId, patternClass);
	}

	private static <T extends Com4jObject> T getPattern(IUIAutomationElement element, final int patternId, final Class<T> patternClass)
	{
		// The intermediate pattern is disposed even if queryInterface throws. The caller owns the
		// returned interface and must dispose it.
		final Com4jObject pattern = element.getCurrentPattern(patternId);
		if (pattern == null) return null;
		try {
			return pattern.queryInterface(patternClass);
		} finally {
			pattern.dispose(); //Get rid of the intermediate object
		}
	}

	/**
	 * Get a clickable point of the element.
	 * @return The clickable point, or null if the element has none.
	 */
	public Point getClickablePoint()
	{
		final Holder<Integer> gotClickable = new Holder<Integer>();
		final long point = element.getClickablePoint(gotClickable);
		if (gotClickable.value == 0) return null;
		// x in the low, y in the high 32 bits
		final int x = (int)(point & 0xFFFFFFFF);
		final int y = (int)((point >> 32) & 0xFFFFFFFF);
		return new Point(x, y);
	}

	public void setFocus()
	{
		element.setFocus();
		// If focus wasn't gained, it may be held by a Shell_Flyout popup of another process,
		// which is dismissed before trying again
		if (element.currentHasKeyboardFocus() == 0) {
			final IUIAutomationElement focusedElement = WindowsDocument.getAutomation().getFocusedElement();
			if (focusedElement == null) return;
			final int focusedElementPid = focusedElement.currentProcessId();
			// Focus held inside our own process is left alone.
			if (focusedElementPid == this.getOwnerDocument().getProcessId()) return;
			final IUIAutomationElement windowElement = WindowsDocument.getWindowElement(focusedElement, null);
			final Object windowClassName = windowElement.getCurrentPropertyValue(30012); // ClassName
			// The popup is closed only when the window's class name is exactly "Shell_Flyout".
			if (windowClassName == null || !windowClassName.toString().equals("Shell_Flyout")) return;
			LOG.debug(String.format("'%s' couldn't gain focus, attempting to dismiss shell popup with pid %d",
				getTagName(), focusedElementPid));
			try {
				(new WindowsSession(focusedElementPid, null)).close();
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
			element.setFocus();
		}
	}

	/**
	 * Moves the focus away from this element: to the nearest keyboard-focusable
	 * ancestor, otherwise to the parent element, and finally to the window.
	 */
	public void blurFocus()
	{
		WindowsElement newFocusTarget = null;
		Node ancestor = this.getParentNode();
		// The first keyboard-focusable ancestor wins. Otherwise the direct parent is kept as the
		// fallback, since newFocusTarget is only set while still null.
		while(ancestor instanceof WindowsElement)
		{
			if (((WindowsElement)ancestor).getElement().currentIsKeyboardFocusable() != 0) {
				newFocusTarget = (WindowsElement)ancestor;
				break;
			} else if (newFocusTarget == null) {
				newFocusTarget = (WindowsElement)ancestor;
			}
			ancestor = ancestor.getParentNode();
		}
		// Only when this element is itself a window, in which case getWindow() returns this.
		if (newFocusTarget == null) newFocusTarget = this.getWindow();
		newFocusTarget.setFocus();
	}

	@Override
	protected String initTagName()
	{
		return getTagNameFromElement(element);
	}

	/**
	 * Translate the given element to a TagName to be returned by getTagName().
	 */
	protected static String getTagNameFromElement(IUIAutomationElement element)
	{
		// Any failure, including a missing cached property, gives the tag "error".
		try {
			final int controlTypeId = (Integer)getCachedProperty(30003, element); // ControlType
			if (controlTypeId == 50032) { // Window control type
				final int legacyRole = (Integer)getCachedProperty(30095, element); // LegacyIAccessible role
				// Window controls are split by legacy role into "dialog" and "custom". Other roles
				// use the normal name for the control type.
				if (legacyRole == 18) return "dialog";
				if (legacyRole == 0) return "custom";
			}
			return WindowsElementNames.getNameForType(controlTypeId);
		} catch (Exception e) {
			return "error";
		}
	}

	/**
	 * We add a selected property for elements that implement the SelectionItemPattern
	 * or the TogglePattern
	 */
	@Override
	protected String[] initAttributeNames()
	{
		return !isSelection && !isToggle ? XATTR_NAMES : XATTR_NAMES_WITH_SELECTED;
	}

	@Override
	public String getAttribute(final String name)
	{
		try {
			if (name.equals("name")) {
				final String elementName = element.currentName(); //Don't use cached value here!
				return elementName == null ? "" : elementName;
			} else if (name.equals("x")) {
				return Integer.toString(getAbsoluteBounds()[0]);
			} else if (name.equals("y")) {
				return Integer.toString(getAbsoluteBounds()[1]);
			} else if (name.equals("width")) {
				return Integer.toString(getAbsoluteBounds()[2]);
			} else if (name.equals("height")) {
				return Integer.toString(getAbsoluteBounds()[3]);
			} else if (name.equals("selected")) {
				// If both patterns are available, the selection item state takes precedence over
				// the toggle state.
				if (isSelection) {
					final IUIAutomationSelectionItemPattern selectPattern = getPattern(10010, IUIAutomationSelectionItemPattern.class);
					if (selectPattern != null) {
						try {
							return Boolean.toString(selectPattern.currentIsSelected() != 0);
						} finally {
							selectPattern.dispose(); //Get rid of pattern object
						}
					}
					return "";
				}
				if (isToggle) {
					final IUIAutomationTogglePattern togglePattern = getPattern(10015, IUIAutomationTogglePattern.class);
					if (togglePattern != null) {
						try {
							return Boolean.toString(togglePattern.currentToggleState() == ToggleState.On);
						} finally {
							togglePattern.dispose(); //Get rid of pattern object
						}
					}
				}
				return "";
			} else if (name.equals("id")) {
				final String id = element.currentAutomationId();
				return id != null ? id : "";
			} else return "";

		} catch (ComException e) {
			return "";
		}
	}

	@Override
	protected List<XPathNode> initChildren()
	{
		// The returned list is mutable, which the orphan append below relies on.
		final List<IUIAutomationElement> childElements = getChildElementsWithWalker(element);

		// look for orphaned windows. If any, include them in the list of children
		IUIAutomationElement orphanedChildElement = getOwnerDocument().getOrphanedWindowManager().getOrphanedWindowBranchRoot(this);
		if (orphanedChildElement != null)
			childElements.add(orphanedChildElement);

		final List<XPathNode> children = new ArrayList<XPathNode>();
		//Add children that are actual elements
		for(IUIAutomationElement childElement : childElements)
		{
			children.add(new WindowsElement(childElement, this));
		}
		//Add children that are actual text values
		if (Boolean.TRUE.equals(getCachedProperty(30043))) {
			children.add(new WindowsText(this, null));
		} else {
			String textValue = getCachedProperty(30093).toString();
			if (textValue != null && !textValue.isEmpty()) children.add(new WindowsText(this, textValue));
		}
		//Children are ready
		return children;
	}

	/**
	 * Get the children matching MATCH_ONSCREEN_OR_FOCUSABLE, with the properties
	 * of ELEMENT_CACHE_REQUEST cached.
	 */
	static List<IUIAutomationElement> getChildElementsWithWalker(IUIAutomationElement element) {
		final List<IUIAutomationElement> childElements = new ArrayList<IUIAutomationElement>();
		try {
			final IUIAutomationElementArray elements = element.findAllBuildCache(
					TreeScope.Children,
					MATCH_ONSCREEN_OR_FOCUSABLE,
					ELEMENT_CACHE_REQUEST);
			// A null array counts as no children.
			for (int i = 0; elements != null && i < elements.length(); i++) {
				childElements.add(elements.getElement(i));
			}
		} catch (final ComException e) {
			LOG.debug(e.getLocalizedMessage(), e);
		}

		return childElements;
	}
	
	public Rectangle getWindowRelativeBounds() {
		int[] bounds = getWindowRelativeBoundsAsArray();
		return new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
	}
	
	/**
	 * Get the element's bounds relative to its window, as { x, y, width, height }.
	 */
	private int[] getWindowRelativeBoundsAsArray() {
		int[] bounds = getAbsoluteBounds();
		int[] windowBounds = getWindow().getAbsoluteBounds();
		//use relative coordinates of image data to the window 
		bounds[0] -= windowBounds[0];
		bounds[1] -= windowBounds[1];
		return bounds;
	}

	/**
	 * Get the element's absolute bounds on screen, as { x, y, width, height }.
	 * @return Absolute bounds, or zero values if they can't be found.
	 */
	public int[] getAbsoluteBounds()
	{
		int[] bounds = getBounds(element);
		// Transform x2/y2 to w/h
		bounds[2] -= bounds[0];
		bounds[3] -= bounds[1];
		return bounds;
	}
	
	/**
	 * Get the element's absolute bounds on screen, as { x1, y1, x2, y2 }.
	 * @return Absolute bounds, or zero values if they can't be found.
	 */
	protected static int[] getBounds(IUIAutomationElement element)
	{
		try {
			final Object outBoundingRectangle = element.currentBoundingRectangle();
			// Read the packed coordinates from the rectangle's "v" field:
			// each long holds two integers, the first one in the low 32 bits
			final Field vField = outBoundingRectangle.getClass().getDeclaredField("v");
			vField.setAccessible(true);
			final long[] v = (long[])vField.get(outBoundingRectangle);
			final int[] bounds = new int[4];
			// Casting to int keeps the low 32 bits. For example, v[0] = 0x000000140000000A gives
			// x1 = 10 and y1 = 20.
			bounds[0] = (int)(v[0] & 0xFFFFFFFF);
			bounds[1] = (int)((v[0] >> 32) & 0xFFFFFFFF);
			bounds[2] = (int)(v[1] & 0xFFFFFFFF);
			bounds[3] = (int)((v[1] >> 32) & 0xFFFFFFFF);
			return bounds;
		} catch (Exception e) {
			// Any failure, including reflection on the rectangle object, yields { 0, 0, 0, 0 }.
			return new int[4];
		}
	}

	//*** Static initializers **************************************************

	private static IUIAutomationCondition createChildMatchCondition()
	{
		final IUIAutomation automation = WindowsDocument.getAutomation();
		// Match onscreen
		final IUIAutomationCondition matchOnscreen = automation.createPropertyCondition(30022, false);
		// Match focusable
		final IUIAutomationCondition matchFocusable = automation.createPropertyCondition(30009, true);
		// Match menu items 
		final IUIAutomationCondition menuItem = automation.createPropertyCondition(30003, 50011);
		// A child matches if (onscreen or focusable) or it is a menu item.
		return automation.createOrCondition(automation.createOrCondition(matchOnscreen, matchFocusable), menuItem);
	}

	private static IUIAutomationCacheRequest createCacheRequest()
	{
		final IUIAutomation automation = WindowsDocument.getAutomation();
		final IUIAutomationCacheRequest request = automation.createCacheRequest();
		// Each property read through getCachedProperty in this class should be added here.
		// Removing one makes its reads fail or fall back to the current value.
		request.addProperty(30003); // control type
		request.addProperty(30095); // legacy role, to detect custom control type
		request.addProperty(30093); // legacy value, for element text
		request.addProperty(30043); // value pattern availability, for element text
		request.addProperty(30090); // legacy pattern availability, for element text
		request.addProperty(30038);
		request.addProperty(30041); // toggle pattern availability, for state
		request.addProperty(30036); // selection item pattern availability, for state
		request.addProperty(30014);
		return request;
	}

	//**************************************************************************

	@Override
	public boolean isSameNode(Node other)
	{
		if (!(other instanceof WindowsElement)) return false;
		// compareElements returns nonzero when both refer to the same UI element.
		if (WindowsDocument.getAutomation().compareElements(element, ((WindowsElement)other).element) != 0) return true;
		return false;
	}
	
	public boolean isSameNode(IUIAutomationElement other) {
		if (other != null && WindowsDocument.getAutomation().compareElements(element, other) != 0) return true;
		return false;
	}

	// *** Window-specific methods ****************************************************

	public boolean isWindow()
	{
		// An element whose parent is not a WindowsElement, such as the document, is treated as a
		// window.
		return !(getParentNode() instanceof WindowsElement);
	}

	public WindowsElement getWindow()
	{
		WindowsElement current = this;
		// Terminates because the ancestor chain reaches a node that is not a WindowsElement.
		while(!current.isWindow())
		{
			current = (WindowsElement)current.getParentNode();
		}
		return current;
	}

	public WindowVisualState getWindowState()
	{
		final IUIAutomationWindowPattern windowPattern = getPattern(10009, IUIAutomationWindowPattern.class);
		if(windowPattern == null) return null; //This is some form of popup
		final WindowVisualState result = windowPattern.currentWindowVisualState();
		windowPattern.dispose(); //Get rid of pattern object
		return result;
	}

	public void setWindowState(WindowVisualState newState)
	{
		final IUIAutomationWindowPattern windowPattern = getPattern(10009, IUIAutomationWindowPattern.class);
		if(windowPattern != null) {
			windowPattern.setWindowVisualState(newState);
			windowPattern.dispose(); //Get rid of pattern object
		}
	}

	@Override
	public WindowsDocument getOwnerDocument()
	{
		return (WindowsDocument)super.getOwnerDocument();
	}

	@Override
	public void normalize()
	{
		super.normalize();
		// Cleared after super.normalize() so that the next children build queries orphaned windows
		// again.
		getOwnerDocument().getOrphanedWindowManager().clearCache();
	}

	private WinDef.HWND getWindowHandle() {
		final int windowHandle = getWindow().element.currentNativeWindowHandle();
		// A zero handle means none, and gives null.
		if (windowHandle != 0) return new WinDef.HWND(new Pointer(windowHandle));
		return null;
	}
	
	private String getWindowName() {
		final WindowsElement window = getWindow();
		if (window == null) return null;
		return window.getAttribute("name");
	}

	private WindowsSession getSession() {
		return getOwnerDocument().getSession();
	}
	
	/**
	 * Get a XPath expression for retrieving this object from its document.
	 * @param optimize Whether to optimize the expression; null takes the value from the preferences
	 * @throws Exception If the expression can't be built.
	 */
	public String getXPath(final Boolean optimize) throws Exception
	{
		// Determine optimization setting, if not explicitly set
		Boolean optimizePath = optimize;
		if (optimizePath == null) {
			optimizePath = XPathPreferences.getStore().getBoolean("xpath.optimize");
		}
		// Determine, which attributes to prefer in this case
		WindowsSession session = getSession();
		String windowName = getWindowName();
		// The session may be null, in which case the preferred attributes are looked up without
		// working directory or command line.
		String workingDirectory = session != null ? session.getWorkingDirectory() : null;
		String commandLine = session != null ? session.getCommandLine() : null;
		String[] preferredAttributes = WindowsAutomationPreferences.getXPathBuilderPreferredAttributesForApp(
				workingDirectory, commandLine, windowName);

		final WindowsXPathBuilder xpathBuilder = new WindowsXPathBuilder();
		// Build the path against a clone of the owner document
		xpathBuilder.setRootNode(getOwnerDocument().clone());
		return xpathBuilder.getPathToNode(this, optimizePath, preferredAttributes);
	}
	
	/**
	 * Capture an image of this element's area from its window.
	 * @return The image, or null if it can't be captured.
	 */
	public BufferedImage toImage() {
		try {
			final WinDef.HWND windowHandle = getWindowHandle();
			if (windowHandle == null) return null;
			final int[] bounds = getWindowRelativeBoundsAsArray();
			// The rectangle is relative to the window, matching the handle passed to the capture.
			final Rectangle targetRect = new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
			return WindowsScreenCapture.capture(windowHandle, targetRect);
		} catch(Exception e) {
			// Any failure, including bounds or handle lookup, gives null.
			return null;
		}
	}

	/**
	 * Tries to locate a *sub*-node based on its position relative to this element.
	 * Prefers nodes with least size to increase stability.
	 * @param x Horizontal offset from this element's left edge
	 * @param y Vertical offset from this element's top edge
	 * @return The deepest, smallest descendant that contains the given coordinates, or this element.
	 */
	private WindowsElement findSubElementByPosition(int x, int y) {
		int[] bounds = getAbsoluteBounds();

		WindowsElement bestMatch = null;
		Long bestMatchArea = null;
		for(int i = 0; i < this.getLength(); i++)
		{
			Node child = this.item(i);
			if (child instanceof WindowsElement) {
				int[] childBounds = ((WindowsElement)child).getAbsoluteBounds();
				// Child bounds are translated to this element's origin so they can be tested
				// against (x, y).
				Rectangle relativeBounds = new Rectangle(
						childBounds[0] - bounds[0], childBounds[1] - bounds[1],
						childBounds[2], childBounds[3]);
				long childArea = relativeBounds.width * relativeBounds.height;
				// Children with zero area are skipped. On equal area the earlier child is kept,
				// because the comparison is strict.
				if (relativeBounds.contains(x, y) && childArea > 0) {
					if(bestMatch == null || childArea < bestMatchArea) {
						// Recurse into the smaller child. For example, a child at offset (10, 20)
						// containing (15, 25) is searched at (5, 5).
						bestMatch = ((WindowsElement)child).
								findSubElementByPosition(x - relativeBounds.x, y - relativeBounds.y);
						bestMatchArea = childArea;
					}
				}
			}
		}

		if (bestMatch != null) return bestMatch;
		return this;
	}

	/**
	 * Wraps {@link #findSubElementByPosition(int, int)}, and additionally
	 * collects and returns all ancestors of the found object, outermost first.
	 * @param x Horizontal offset from this element's left edge
	 * @param y Vertical offset from this element's top edge
	 */
	public Node[] findSubElementPathByPosition(int x, int y) {
		try {
			Node currentNode = findSubElementByPosition(x, y);
			if(currentNode == null) return null;
			LinkedList<Node> nodePath = new LinkedList<Node>();
			// Climbs until getParentNode() returns null, so the path starts at the topmost node,
			// not at the window.
			while(currentNode != null)
			{
				nodePath.addFirst(currentNode);
				currentNode = currentNode.getParentNode();
			}
			return nodePath.toArray(new Node[nodePath.size()]);
		} catch(Exception e) {
			return null;
		}
	}
	
	   public <T> T getAdapter(Class<T> adapter) {
		 	// Only ImageData is supported. The capture is encoded as PNG and decoded into SWT
		 	// ImageData, and any failure gives null.
		 	if (adapter == ImageData.class) {
		 		final BufferedImage image = toImage();
		 		if(image == null) return null;
		 		try {
		 			final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					ImageIO.write(image, "png", outputStream);
					outputStream.flush();
	        		return adapter.cast(new ImageData(new ByteArrayInputStream(outputStream.toByteArray())));
				} catch (Exception e) {
					return null;
				}
		 	}	   
	        return null;
	    }

}
