package org.nordador.orqa.automation.java.proxy.automatable.swt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.AutomationDocument;
import org.nordador.orqa.automation.java.proxy.AutomationElement;
import org.nordador.orqa.automation.java.proxy.automatable.Automatable;
import org.nordador.orqa.xpath.XPathNode;

/**
 * An SWT widget of the target, reached by reflection: the element name is the widget's class
 * name, the children of a Composite are its controls, and getText() is the text value. Widget
 * calls run on the display's thread.
 */
public class AutomatableSwtComponent implements Automatable {
	private static final String[] XATTR_NAMES = { "text" };

	private final Object widget;
	private final Object display;

	public AutomatableSwtComponent(Object widget, Object display) {
		this.widget = widget;
		this.display = display;
	}

	/** The shells of the default display as document children. */
	public static Collection<? extends XPathNode> getTopLevelElements(AutomationDocument document) throws JavaAppException {
		Object display = Swt.getDefaultDisplay();
		List<XPathNode> result = new ArrayList<XPathNode>();
		if (display == null) {
			return result;
		}
		Object[] shells = syncExec(display, new Callable<Object[]>() {
			@Override
			public Object[] call() throws Exception {
				return (Object[]) Reflection.call(display, "getShells");
			}
		});
		for (Object shell : shells) {
			result.add(new AutomationElement(new AutomatableSwtComponent(shell, display), document));
		}
		return result;
	}

	private static <V> V syncExec(Object display, final Callable<V> callable) throws JavaAppException {
		final AtomicReference<V> result = new AtomicReference<V>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		};
		Reflection.safeCall(display, "syncExec", Runnable.class, runnable);
		if (failure.get() != null) {
			throw JavaAppException.wrap(failure.get());
		}
		return result.get();
	}

	@Override
	public String getName() {
		return widget.getClass().getSimpleName();
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_NAMES;
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		if (!name.equals("text")) {
			return "";
		}
		Object text = syncExec(display, new Callable<Object>() {
			@Override
			public Object call() {
				return Reflection.safeCall(widget, "getText");
			}
		});
		return text != null ? text.toString() : "";
	}

	@Override
	public List<? extends Automatable> getChildren() throws JavaAppException {
		Object[] controls = syncExec(display, new Callable<Object[]>() {
			@Override
			public Object[] call() {
				Object children = Reflection.safeCall(widget, "getChildren");
				return children instanceof Object[] ? (Object[]) children : new Object[0];
			}
		});
		List<AutomatableSwtComponent> children = new ArrayList<AutomatableSwtComponent>();
		for (Object control : controls) {
			children.add(new AutomatableSwtComponent(control, display));
		}
		return children;
	}

	@Override
	public boolean hasStringValue() {
		return false;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AutomatableSwtComponent && ((AutomatableSwtComponent) obj).widget == widget;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(widget);
	}
}
