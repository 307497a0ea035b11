package org.nordador.orqa.reconciliation.editor;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The selection provider of the reconciliation editor: the selection of the viewer that last had
 * the focus, among the viewers added.
 */
public class MultiControlSelectionProvider implements ISelectionProvider {

	/**
	 * The type of the elements each added viewer shows.
	 */
	private static final Map<Viewer, Class<?>> ELEMENT_TYPES = new WeakHashMap<>();

	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
	private Viewer activeViewer;

	/**
	 * Gets the element type the viewer was added with, or null.
	 */
	public static Class<?> getElementType(Viewer viewer) {
		synchronized (ELEMENT_TYPES) {
			return ELEMENT_TYPES.get(viewer);
		}
	}

	public void addViewer(final Viewer viewer, Class<?> elementType) {
		synchronized (ELEMENT_TYPES) {
			ELEMENT_TYPES.put(viewer, elementType);
		}
		viewer.getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				activeViewer = viewer;
				fireSelectionChanged(viewer.getSelection());
			}
		});
		viewer.addSelectionChangedListener(event -> {
			if (viewer == activeViewer) {
				fireSelectionChanged(event.getSelection());
			}
		});
	}

	private void fireSelectionChanged(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return activeViewer != null && !activeViewer.getControl().isDisposed() ? activeViewer.getSelection() : StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection) {
		if (activeViewer != null) {
			activeViewer.setSelection(selection);
		}
	}
}
