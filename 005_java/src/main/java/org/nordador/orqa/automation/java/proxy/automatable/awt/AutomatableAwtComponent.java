package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;
import org.nordador.orqa.automation.java.proxy.automatable.Automatable;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableDrawnPanel;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableLWCheckbox;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableLWDataSourceListContent;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableLWLabel;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableLWMenuItem;
import org.nordador.orqa.automation.java.proxy.automatable.ewt.AutomatableLWRadioButtonMenuItem;

/**
 * An AWT or Swing component as a node of the target document. The element name is the simple name
 * of the nearest named java.awt / javax.swing class, so subclasses of the application read like the
 * standard widget. UI state is read and changed on the event dispatch thread (uiSafeExecute).
 *
 * @param <T> the component type
 */
public class AutomatableAwtComponent<T extends Component> implements Automatable {

	public static final String[] XATTR_NAME_POSITION_SIZE = { "name", "x", "y", "width", "height" };
	public static final String[] XATTR_INDEX_POSITION_SIZE = { "index", "x", "y", "width", "height" };
	public static final String[] XATTR_INDEX_POSITION_SIZE_COLORS = appendAttributes(XATTR_INDEX_POSITION_SIZE, "background", "foreground");
	public static final String[] XATTR_BUTTONS = appendAttributes(XATTR_NAME_POSITION_SIZE, "text", "selected", "enabled", "background", "foreground");
	private static final String[] XATTR_WINDOWS = appendAttributes(XATTR_NAME_POSITION_SIZE, "title");

	protected final T component;
	protected final AutomatableAwtComponent<?> parent;

	public AutomatableAwtComponent(T component, AutomatableAwtComponent<?> parent) {
		this.component = component;
		this.parent = parent;
	}

	/**
	 * The automatable for a component found in the UI tree. Oracle EWT widgets are recognised by
	 * class name only, so nothing of theirs is needed to load this class.
	 */
	public static AutomatableAwtComponent<?> automatableFromComponent(Component component) {
		return automatableFromComponent(component, null);
	}

	static AutomatableAwtComponent<?> automatableFromComponent(Component component, AutomatableAwtComponent<?> parent) {
		if (component instanceof JTable) {
			return new AutomatableTable((JTable) component, parent);
		} else if (component instanceof JTableHeader) {
			return new AutomatableTableHeader((JTableHeader) component, parent);
		} else if (component instanceof JList) {
			return new AutomatableList((JList<?>) component, parent);
		} else if (component instanceof JTabbedPane) {
			return new AutomatableTabbedPane((JTabbedPane) component, parent);
		} else if (component instanceof JProgressBar) {
			return new AutomatableProgressBar((JProgressBar) component, parent);
		}
		Collection<String> hierarchy = Reflection.getClassHeirarchy(component);
		if (hierarchy.contains("oracle.ewt.lwAWT.lwMenu.LWRadioButtonMenuItem")) {
			return new AutomatableLWRadioButtonMenuItem(component, parent);
		} else if (hierarchy.contains("oracle.ewt.lwAWT.lwMenu.LWMenuItem")) {
			return new AutomatableLWMenuItem(component, parent);
		} else if (hierarchy.contains("oracle.ewt.lwAWT.LWCheckbox")) {
			return new AutomatableLWCheckbox(component, parent);
		} else if (hierarchy.contains("oracle.ewt.lwAWT.LWLabel")) {
			return new AutomatableLWLabel(component, parent);
		} else if (component.getClass().getName().startsWith("oracle.ewt.lwAWT.LWDataSourceList$")) {
			return new AutomatableLWDataSourceListContent(component, parent);
		} else if (Reflection.getPropertyWithReflection(component, "painter", false, null) != null
				&& component.getClass().getName().startsWith("oracle.")) {
			return new AutomatableDrawnPanel(component, parent);
		}
		return new AutomatableAwtComponent<Component>(component, parent);
	}

	/** "#rrggbb", or "" for no colour. */
	public static String colorToHex(Color color) {
		if (color == null) {
			return "";
		}
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static String[] appendAttributes(String[] attributes, String... more) {
		String[] result = Arrays.copyOf(attributes, attributes.length + more.length);
		System.arraycopy(more, 0, result, attributes.length, more.length);
		return result;
	}

	/** The shown child components; a new list each call, which subclasses add to. */
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				List<AutomatableAwtComponent<?>> children = new ArrayList<AutomatableAwtComponent<?>>();
				Component[] childComponents;
				if (component instanceof JMenu) {
					childComponents = ((JMenu) component).getMenuComponents();
				} else if (component instanceof Container) {
					childComponents = ((Container) component).getComponents();
				} else {
					childComponents = new Component[0];
				}
				for (Component child : childComponents) {
					if (child.isVisible()) {
						children.add(automatableFromComponent(child, AutomatableAwtComponent.this));
					}
				}
				return children;
			}
		});
	}

	@Override
	public String getName() {
		for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
			String name = type.getName();
			if ((name.startsWith("java.awt.") || name.startsWith("javax.swing.")) && !type.isAnonymousClass()) {
				return type.getSimpleName();
			}
		}
		return component.getClass().getSimpleName();
	}

	@Override
	public String[] getAttributeNames() {
		if (component instanceof AbstractButton) {
			return XATTR_BUTTONS;
		} else if (component instanceof Frame || component instanceof Dialog) {
			return XATTR_WINDOWS;
		} else if (hasTextAttribute()) {
			return appendAttributes(XATTR_NAME_POSITION_SIZE, "text");
		}
		return XATTR_NAME_POSITION_SIZE;
	}

	/** Unknown names give "". Position and size are window-relative. */
	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				switch (name) {
				case "name":
					return component.getName() != null ? component.getName() : "";
				case "x":
					return Integer.toString(getWindowRelativeBounds().x);
				case "y":
					return Integer.toString(getWindowRelativeBounds().y);
				case "width":
					return Integer.toString(getWindowRelativeBounds().width);
				case "height":
					return Integer.toString(getWindowRelativeBounds().height);
				case "background":
					return colorToHex(component.getBackground());
				case "foreground":
					return colorToHex(component.getForeground());
				case "enabled":
					return Boolean.toString(component.isEnabled());
				case "selected":
					return component instanceof AbstractButton ? Boolean.toString(((AbstractButton) component).isSelected()) : "";
				case "title":
					return Reflection.getPropertyWithReflection(component, "title", true, "").toString();
				case "text":
					return Reflection.getPropertyWithReflection(component, "text", true, "").toString();
				default:
					return "";
				}
			}
		});
	}

	/** The shown text of text fields, labels, combo boxes and spinners; null otherwise. */
	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (component instanceof JTextComponent) {
					return ((JTextComponent) component).getText();
				} else if (component instanceof TextComponent) {
					return ((TextComponent) component).getText();
				} else if (component instanceof JLabel) {
					return ((JLabel) component).getText();
				} else if (component instanceof Label) {
					return ((Label) component).getText();
				} else if (component instanceof JComboBox) {
					Object selected = ((JComboBox<?>) component).getSelectedItem();
					return selected != null ? selected.toString() : null;
				} else if (component instanceof JSpinner) {
					Object value = ((JSpinner) component).getValue();
					return value != null ? value.toString() : null;
				}
				return null;
			}
		});
	}

	@Override
	public boolean hasStringValue() {
		return component instanceof JTextComponent || component instanceof TextComponent || component instanceof JLabel
				|| component instanceof Label || component instanceof JComboBox || component instanceof JSpinner;
	}

	/** Whether the node shows its text as a "text" attribute (buttons) rather than as a text child. */
	public boolean hasTextAttribute() {
		return component instanceof AbstractButton;
	}

	/** Bounds in the coordinates of the component; sub-items (cells, tabs, ...) override this. */
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				return new Rectangle(0, 0, component.getWidth(), component.getHeight());
			}
		});
	}

	/** Bounds in the coordinates of the component's window. */
	public Rectangle getWindowRelativeBounds() throws JavaAppException {
		final Rectangle bounds = getComponentRelativeBounds();
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
				if (window == null || window == component) {
					return bounds;
				}
				return SwingUtilities.convertRectangle(component, bounds, window);
			}
		});
	}

	public void setTextValue(final String value, final boolean append) throws JavaAppException {
		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (component instanceof JTextComponent) {
					JTextComponent text = (JTextComponent) component;
					text.setText(append ? text.getText() + value : value);
				} else if (component instanceof TextComponent) {
					TextComponent text = (TextComponent) component;
					text.setText(append ? text.getText() + value : value);
				} else if (component instanceof JComboBox && ((JComboBox<?>) component).isEditable()) {
					((JComboBox<?>) component).setSelectedItem(value);
				} else {
					throw new UnsupportedOperationException("Text can't be set on " + getName());
				}
				return null;
			}
		});
	}

	public void getFocus() throws JavaAppException {
		getComponentFocus(component);
	}

	protected void getComponentFocus(final Component focusComponent) throws JavaAppException {
		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Window window = SwingUtilities.getWindowAncestor(focusComponent);
				if (window != null) {
					window.toFront();
				}
				focusComponent.requestFocusInWindow();
				return null;
			}
		});
	}

	/** Selects the node the way a user would: by clicking it. */
	public void select(boolean replace) throws JavaAppException {
		assertNotUIThread();
		getFocus();
		click(AutomatableClick.LEFT, 0, 0, false, false, false, null);
	}

	/**
	 * Sends press, release and click mouse events to the component at (x, y) inside this node's
	 * component-relative bounds. A DOUBLE click sends two clicks, the second with count 2.
	 */
	public void click(final AutomatableClick clickType, final int x, final int y, final boolean shift, final boolean alt, final boolean ctrl,
			final AtomicBoolean clickSentConfirmation) throws JavaAppException {
		final Rectangle bounds = getComponentRelativeBounds();
		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				int button = clickType == AutomatableClick.RIGHT ? MouseEvent.BUTTON3
						: clickType == AutomatableClick.MIDDLE ? MouseEvent.BUTTON2 : MouseEvent.BUTTON1;
				int modifiers = (shift ? InputEvent.SHIFT_DOWN_MASK : 0) | (alt ? InputEvent.ALT_DOWN_MASK : 0)
						| (ctrl ? InputEvent.CTRL_DOWN_MASK : 0);
				int buttonMask = InputEvent.getMaskForButton(button);
				Point point = new Point(bounds.x + x, bounds.y + y);
				int clicks = clickType == AutomatableClick.DOUBLE ? 2 : 1;
				for (int count = 1; count <= clicks; count++) {
					long when = System.currentTimeMillis();
					boolean popup = button == MouseEvent.BUTTON3;
					component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, when, modifiers | buttonMask, point.x, point.y, count, popup, button));
					component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, when, modifiers, point.x, point.y, count, false, button));
					component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, when, modifiers, point.x, point.y, count, false, button));
				}
				if (clickSentConfirmation != null) {
					clickSentConfirmation.set(true);
				}
				return null;
			}
		});
	}

	public AutomationTarget getKeyEventTarget() throws JavaAppException {
		return new AutomationTarget(this);
	}

	/** The node that a click at the given component-relative point lands on, with its offset. */
	public AutomationTarget getClickEventTarget(Point clickOffset) throws JavaAppException {
		return new AutomationTarget(this, clickOffset.x, clickOffset.y);
	}

	public boolean isTextCurrentlyEditable() throws JavaAppException {
		return uiSafeExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (component instanceof JTextComponent) {
					return ((JTextComponent) component).isEditable() && component.isEnabled();
				} else if (component instanceof TextComponent) {
					return ((TextComponent) component).isEditable() && component.isEnabled();
				}
				return false;
			}
		});
	}

	/**
	 * Runs the call on the event dispatch thread and waits for it; on that thread already it runs
	 * at once. Whatever the call throws comes back as a JavaAppException.
	 */
	public <V> V uiSafeExecute(final Callable<V> callable) throws JavaAppException {
		if (EventQueue.isDispatchThread()) {
			try {
				return callable.call();
			} catch (Exception e) {
				throw JavaAppException.wrap(e);
			}
		}
		final AtomicReference<V> result = new AtomicReference<V>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		try {
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						result.set(callable.call());
					} catch (Exception e) {
						failure.set(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			throw JavaAppException.wrap(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw JavaAppException.wrap(e);
		}
		if (failure.get() != null) {
			throw JavaAppException.wrap(failure.get());
		}
		return result.get();
	}

	/** For actions that wait for the UI between steps and so would block it. */
	public void assertNotUIThread() throws JavaAppException {
		if (EventQueue.isDispatchThread()) {
			throw new JavaAppException(getName() + ": this action can't run on the UI thread");
		}
	}

	/** Same class over the same component; subclasses add their index. */
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((AutomatableAwtComponent<?>) obj).component == component;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(component);
	}

	@Override
	public String toString() {
		return getName() + "[" + component.getName() + "]";
	}
}
