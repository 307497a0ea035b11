/*
 * An editor made of a text field and a "Select..." button. The button opens the supplied
 * IEditorValuePicker, passing this editor and the map of other page editors from
 * setPropertyPageEditors. The value is simply the text field's content, and validation and help
 * messages attach to the text field.
 */
package org.nordador.orqa.core.ui.editors;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ExtendedPropertyEditor extends PropertyEditor<Composite> {
	
	private final Text textControl;
	private final Button pickerButton;
	/**
	 * Defaults to an empty map so the picker receives a non-null map even if
	 * setPropertyPageEditors is never called.
	 */
	private Map<String, PropertyEditor<?>> propertyPageEditorSet = Collections.emptyMap();
	
	public ExtendedPropertyEditor(String displayName, Composite parent, final IEditorValuePicker valuePicker, boolean showIcon) {
		super(displayName, new Composite(parent, SWT.NONE), showIcon);
		GridLayout controlLayout = new GridLayout(2, false);
		// Zero margins make the composite line up like a single control in the page grid.
		controlLayout.marginWidth = 0;
		controlLayout.marginHeight = 0;
		control.setLayout(controlLayout);
		control.setFont(parent.getFont());
		
		textControl = new Text(control, SWT.BORDER);
		textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectOnFocus(textControl);
		
		pickerButton = new Button(control, SWT.NONE);
		pickerButton.setText("Select...");
		pickerButton.setLayoutData(createButtonLayout(pickerButton));
		pickerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field is read at click time, so a later setPropertyPageEditors call is still
				// seen.
				valuePicker.open(textControl.getShell(), ExtendedPropertyEditor.this,
						propertyPageEditorSet);
			}
		});
	}
	
	@Override
	public void addChangeListener(final PropertyChangeListener listener) {
		// Fires on every text change, including setValue and values written back by the picker.
		textControl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				listener.propertyChanged(getValue());
			}
		});
	}
	
	public void setPropertyPageEditors(Map<String, PropertyEditor<?>> propertyPageEditorSet) {
		this.propertyPageEditorSet = propertyPageEditorSet;
	}
	
	@Override
	public String getValue() {
		return textControl.getText();
	}
	
	@Override
	public void setValue(String value) {
		textControl.setText(value);
	}
	
	@Override
	public Control getValidationControl() {
		return textControl;
	}
	
	@Override
	public void setHelpMessage(DialogPage page, String message) {
		// Passes both the text field and the button so the help message covers either control.
		setHelpMessage(page, message, textControl, pickerButton);
	}
}
