package org.nordador.orqa.reconciliation.editor;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.nordador.orqa.documentation.ScenarioSpreadsheetSaveWizard;

/**
 * Layout and widget helpers shared by the pages of the reconciliation editor.
 */
public class EditorTools {

	public static final ImageDescriptor ADD_ICON = ImageDescriptor.createFromFile(EditorTools.class, "/icons/add.png");
	public static final ImageDescriptor EDIT_ICON = ImageDescriptor.createFromFile(EditorTools.class, "/icons/edit.png");
	public static final ImageDescriptor REMOVE_ICON = ImageDescriptor.createFromFile(EditorTools.class, "/icons/remove.png");
	public static final ImageDescriptor SORT_ICON = ImageDescriptor.createFromFile(EditorTools.class, "/icons/sort.png");

	/**
	 * A grid layout; a null margin or spacing keeps the default.
	 */
	public static GridLayout newGridLayout(int columns, boolean equalWidth, Integer marginWidth, Integer marginHeight,
			Integer horizontalSpacing, Integer verticalSpacing) {
		GridLayout layout = new GridLayout(columns, equalWidth);
		if (marginWidth != null) {
			layout.marginWidth = marginWidth;
		}
		if (marginHeight != null) {
			layout.marginHeight = marginHeight;
		}
		if (horizontalSpacing != null) {
			layout.horizontalSpacing = horizontalSpacing;
		}
		if (verticalSpacing != null) {
			layout.verticalSpacing = verticalSpacing;
		}
		return layout;
	}

	/**
	 * A titled section that fills the width of its parent's grid.
	 */
	public static Section createFormSection(FormToolkit toolkit, Composite parent, String title) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText(title);
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return section;
	}

	/**
	 * A tool bar in the title of the section; the caller adds its actions and updates it.
	 */
	public static ToolBarManager addSectionToolbar(Section section) {
		ToolBarManager manager = new ToolBarManager(SWT.FLAT);
		ToolBar toolBar = manager.createControl(section);
		section.setTextClient(toolBar);
		return manager;
	}

	/**
	 * Sets the background of the control and all its descendants, except controls of the
	 * excluded type and what they hold.
	 */
	public static void setBackgroundColour(Control control, Color colour, Class<?> excludedType) {
		if (excludedType != null && excludedType.isInstance(control)) {
			return;
		}
		control.setBackground(colour);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setBackgroundColour(child, colour, excludedType);
			}
		}
	}

	/**
	 * Gives the composite and its descendants the look of the form.
	 */
	public static void adaptControlToForm(FormToolkit toolkit, Composite composite) {
		toolkit.adapt(composite);
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite) {
				adaptControlToForm(toolkit, (Composite) child);
			} else {
				toolkit.adapt(child, true, true);
			}
		}
	}

	/**
	 * Returns the first text or combo control that follows a label starting with the given text.
	 *
	 * @param label the label text to look for, or null for the first editor control
	 * @return the editor control, or null if none is found
	 */
	public static Control findPropertyEditorControl(Control parent, String label) {
		return ScenarioSpreadsheetSaveWizard.findPropertyEditorControl(parent, label);
	}

	/**
	 * Returns the first push button (e.g. "Browse...") that follows a label starting with the given
	 * text, or the first one for a null label.
	 */
	public static Button findPropertyEditorButton(Control parent, String label) {
		return findPropertyEditorButton(parent, label, new AtomicBoolean(false));
	}

	private static Button findPropertyEditorButton(Control parent, String label, AtomicBoolean gotLabel) {
		if (parent instanceof Button && (parent.getStyle() & SWT.PUSH) != 0 && (label == null || gotLabel.get())) {
			return (Button) parent;
		}
		if (label != null && parent instanceof Label) {
			gotLabel.set(((Label) parent).getText().startsWith(label));
		}
		if (parent instanceof Composite) {
			for (Control control : ((Composite) parent).getChildren()) {
				Button result = findPropertyEditorButton(control, label, gotLabel);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}
}
