package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

/**
 * 
 * AutomatableTableCell
 * Represents a cell in a JTable.
 */
public class AutomatableTableCell extends AutomatableAwtComponent<JTable> {

	/** The xml node name to represent this class. */
	public static final String XNODE_NAME = "Cell";
	
	/** The row index (0 based) of the cell. */
	private final int rowIndex;
	
	/** The column index (0 based) of the cell. */
	private final int columnIndex;

	
	/**
	 * Creates a new AutomatableTableCell object.
	 *
	 * @param table table to automate
	 * @param parent The parent of this cell. 
	 * @param rowIndex row index (0 based)
	 * @param columnIndex column index (0 based)
	 */
	public AutomatableTableCell(JTable table, AutomatableAwtComponent<?> parent, int rowIndex, int columnIndex) {
		// Both indices are JTable view indices passed straight to JTable calls. An out-of-range
		// cell makes those calls throw, and the methods below catch and log that.
		super(table, parent);
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getChildren()
	 */
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() {
		// A cell has no children.
		return new ArrayList<AutomatableAwtComponent<?>>();
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getComponentRelativeBounds()
	 */
	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				try {
					// With includeSpacing false, the rectangle excludes the intercell spacing, so
					// it covers only the painted cell area.
					return component.getCellRect(rowIndex, columnIndex, false);
				} catch (Exception e) {
					RemoteLogger.warning(e);
					// On failure a zero-sized rectangle at the origin is returned instead of
					// propagating the error.
					return new Rectangle(0,0,0,0);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#getName()
	 */
	@Override
	public String getName() {
		return XNODE_NAME;
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#getAttributeNames()
	 */
	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE_COLORS;
	}

	/**
	 * Gets the cell component representing the cell.
	 *
	 * @return Component representing the cell
	 */
	private Component getCellComponent() {
		try {
			TableCellRenderer renderer = component.getCellRenderer(rowIndex, columnIndex);
			boolean selected = component.isCellSelected(rowIndex, columnIndex);
			// Focus is reported only for a selected cell while the table itself has focus, so the
			// renderer shows a plausible focus state.
			boolean hasFocus = selected && component.hasFocus();
			
			Object value = component.getValueAt(rowIndex, columnIndex);
			// The renderer component is configured for this cell's value just before use, so
			// colours read from it reflect this cell.
			return renderer.getTableCellRendererComponent(component, value, selected, hasFocus, rowIndex, columnIndex);
		} catch (Exception e) {
			RemoteLogger.error(e);
			// Null tells callers to fall back to the table's own colours.
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getAttributeValue(java.lang.String)
	 */
	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				try {
					// The index is the column position only, so cells in one column but different
					// rows report the same value; columnIndex 2 gives "3".
					if (name.equals("index")) {
						// Return the cell index (1 based).
						return Integer.toString(columnIndex + 1);
					} else if (name.equals("x")) {
						return Integer.toString(getWindowRelativeBounds().x);
					} else if (name.equals("y")) {
						return Integer.toString(getWindowRelativeBounds().y);
					} else if (name.equals("width")) {
						return Integer.toString(getWindowRelativeBounds().width);
					} else if (name.equals("height")) {
						return Integer.toString(getWindowRelativeBounds().height);
					} else if (name.equals("background")) {
						Component cellComponent = getCellComponent();
						// If the renderer component could not be obtained, the table's colour is
						// reported instead.
						return AutomatableAwtComponent.colorToHex((cellComponent != null?cellComponent:component).getBackground());
					} else if (name.equals("foreground")) {
						Component cellComponent = getCellComponent();
						return AutomatableAwtComponent.colorToHex((cellComponent != null?cellComponent:component).getForeground());
					} else {
						// Unknown attribute names yield an empty string, as does any exception
						// caught below.
						return "";
					}
				} catch (Exception e) {
					RemoteLogger.error(e);
					return "";
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#setTextValue(java.lang.String, boolean)
	 */
	@Override
	public void setTextValue(final String text, final boolean append) throws JavaAppException {
		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() {
				// editCellAt returns false when the cell cannot be edited; the call then fails
				// with UnsupportedOperationException.
				if (component.editCellAt(rowIndex, columnIndex)) {
					TableCellEditor editor = component.getCellEditor();
					try {
						JTextComponent textComponent = getEditorTextComponent();
						if (textComponent == null) {
							throw new UnsupportedOperationException();
						} else {
							String newText = text;
							if (append) {
								String oldText = textComponent.getText();
								if (oldText != null && !oldText.toString().isEmpty()) {
									newText = oldText.toString() + text;
								}
							}
							// Replaces the whole editor text; when appending to "ab" with "c", the
							// result is "abc".
							textComponent.setText(newText);
						}
					} finally {
						// Stopping runs even when no text component was found, so the editor is
						// always closed and its current value committed before any exception
						// leaves.
						editor.stopCellEditing();
					}
				} else {
					throw new UnsupportedOperationException();
				}
				return null;
			}
		});
	}
	
	/**
	 * Gets the editor text component.
	 *
	 * @return The editor text component
	 */
	private JTextComponent getEditorTextComponent() {
		// We need to be on the UI thread when accessing ui elements.
		if (component.getEditingColumn() == columnIndex && 
				component.getEditingRow() == rowIndex) {
			// Reached only while this exact cell is being edited; another cell's editor is never
			// returned.
			Component editorComponent = component.getEditorComponent();
			if (editorComponent instanceof JTextComponent) {
				return (JTextComponent) editorComponent;
			} else if (editorComponent instanceof JPanel) {
				// A panel editor is accepted only when it wraps exactly one child that is a text
				// component; otherwise null is returned.
				if (((JPanel)editorComponent).getComponentCount() == 1) {
					Component possibleTextComponent = ((JPanel)editorComponent).getComponent(0);
					if (possibleTextComponent instanceof JTextComponent) {
						return (JTextComponent) possibleTextComponent;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the text components.
	 *
	 * @param rendererComponent the renderer component
	 * @return The text components
	 */
	private List<Component> getTextComponents(Component rendererComponent) {
		// Depth first, parent before children, so collected text follows the container's child
		// order; labels and text components are also Containers and are searched too.
		List<Component> textComponents = new ArrayList<Component>();
		if (rendererComponent instanceof JTextComponent || 
				rendererComponent instanceof TextComponent || 
				rendererComponent instanceof JLabel) {
			textComponents.add(rendererComponent);
		}
		if (rendererComponent instanceof Container) {
			for (Component childComponent : ((Container)rendererComponent).getComponents()) {
				textComponents.addAll(getTextComponents(childComponent));
			}
		}
		return textComponents;
	}
	
	/**
	 * Gets the text from text components.
	 *
	 * @param textComponents the text components
	 * @return The text from text components
	 */
	private String getTextFromTextComponents(List<Component> textComponents) {
		StringBuilder result = new StringBuilder();
		for (Component textComponent : textComponents) {
			String currentText = "";
			if (textComponent instanceof JTextComponent) {
				currentText = ((JTextComponent)textComponent).getText();
			} else if (textComponent instanceof TextComponent) {
				currentText = ((TextComponent)textComponent).getText();
			} else if (textComponent instanceof JLabel) {
				currentText = ((JLabel)textComponent).getText();
			}
			if (currentText != null && !currentText.isEmpty()) {
				if (result.length() > 0) {
					// The separator goes only between non-empty texts, so "A", "", "B" give "A",
					// newline, "B"; "\n" is used when the property is absent.
					result.append(System.getProperty("line.separator", "\n"));
				}
				result.append(currentText);
			}
		}
		return result.toString();
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getValue()
	 */
	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Order matters: while this cell is being edited the editor's unsaved text wins
				// over the model value.
				Object value = null;
				try {
					if (component.getEditingColumn() == columnIndex && 
							component.getEditingRow() == rowIndex) {
						JTextComponent textComponent = getEditorTextComponent();
						if (textComponent != null) {
							// While editing, return the editor's text.
							return textComponent.getText();
						}
					}
					value = component.getValueAt(rowIndex, columnIndex);
				} catch (Exception e) {
					RemoteLogger.error(e);
				}
				// A null model value, or a failed read, gives null rather than text.
				if (value == null) {
					return null;
				}
				
				String valueString = value.toString();
				if (value instanceof String || value instanceof Number) {
					// We have a string or Number return the object in text form.
					return valueString;
				} else {
					Class<? extends Object> valueClass = value.getClass();
					if (valueClass.isPrimitive()) {
						// The value is of a primitive.
						return valueString;
					}
					try {
						TableCellRenderer renderer = component.getCellRenderer(rowIndex, columnIndex);
						Component renderComponent = null;
						if (renderer != null) {
							// The renderer is asked for the unselected, unfocused appearance, so
							// the text does not depend on selection state.
							renderComponent = renderer.getTableCellRendererComponent(
									component, value, false, false, rowIndex, columnIndex);
						}
						List<Component> textComponents = getTextComponents(renderComponent);
						// Rendered text is used only with exactly one text component, or when
						// toString() is Object's default "pkg.Foo@1f" form; otherwise toString()
						// is returned.
						if (textComponents.size() == 1 || 
								valueString.equals(valueClass.getName() + "@" + Integer.toHexString(value.hashCode()))) {
							// We have either 1 text component or the value uses the default toString().
							return getTextFromTextComponents(textComponents);
						}
					} catch (Exception e) {
						RemoteLogger.error(e);
					}
					return value.toString();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		// Cells are equal only if the base comparison holds and both row and column match.
		if (super.equals(object) && object instanceof AutomatableTableCell) {
			return (((AutomatableTableCell)object).rowIndex == rowIndex) && 
					(((AutomatableTableCell)object).columnIndex == columnIndex);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#isTextCurrentlyEditable()
	 */
	@Override
	public boolean isTextCurrentlyEditable() throws JavaAppException {
		return uiSafeExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JTextComponent textComponent = getEditorTextComponent();
				if (textComponent == null) {
					return false;
				}
				
				// For an editor whose simple class name is JfcFastInputCell, text counts as
				// editable only when the reflective call chain yields Integer 0; any other result,
				// including null, means not editable.
				if (textComponent.getClass().getSimpleName().toString().equals("JfcFastInputCell")) {
					Object size = Reflection.callNestedMethod(textComponent, "getJfcFastInputField", "getJfcFastInputList", "getOriginalSize");
					if (!new Integer(0).equals(size)) {
						return false;
					}
				}				
				return true;
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getFocus()
	 */
	@Override
	public void getFocus() throws JavaAppException {		
		// Must run off the UI thread: it makes separate UI calls with a click in between.
		assertNotUIThread();
		
		// Start editing the cell; a click is needed unless it is already being edited.
		boolean click = uiSafeExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (component.getEditingColumn() == columnIndex && 
						component.getEditingRow() == rowIndex	) {
					// We already are editing our cell.
					return false;
				}
			
				try {
					if (!component.editCellAt(rowIndex, columnIndex)) {
						// Editor could not be started.
						component.setEditingRow(rowIndex);
						component.setEditingColumn(columnIndex);
					}
				} catch (Exception e) {
					RemoteLogger.warning(e);
				}
				// True even if editCellAt threw, so the click is still attempted.
				return true;
			}
		});
		if (click) {
			click(AutomatableClick.LEFT, 0, 0, false, false, false, null);
		}
		
		// We need to make sure that the focus has been set for the component or editor component.
		Component componentToFocus = uiSafeExecute(new Callable<Component>() {
			@Override
			public Component call() throws Exception {
				// Focus is moved only when the table lacks it, preferring the editor component and
				// falling back to the table.
				if (!component.hasFocus()) {
					Component focusComponent = component.getEditorComponent();
					if (focusComponent == null) {
						// no editor - we focus the table.
						focusComponent = component;
					}
					return focusComponent;
				}
				return null;
			}
		});
		if (componentToFocus != null) {
			getComponentFocus(componentToFocus);
		}
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#hasStringValue()
	 */
	@Override
	public boolean hasStringValue() {
		return true;
	}
}
