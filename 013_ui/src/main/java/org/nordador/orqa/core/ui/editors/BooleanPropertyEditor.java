package org.nordador.orqa.core.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo offering true and false. The text stays editable, so an expression can be typed instead.
 */
public class BooleanPropertyEditor extends PropertyEditor<Combo> {
	
	private static final String[] VALUES = { Boolean.TRUE.toString(), Boolean.FALSE.toString() };
	
	public BooleanPropertyEditor(String displayName, Composite parent, boolean showIcon) {
		super(displayName, new Combo(parent, SWT.BORDER | SWT.DROP_DOWN), showIcon);
		control.setItems(VALUES);
	}
	
	@Override
	public void addChangeListener(final PropertyChangeListener listener) {
		control.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				listener.propertyChanged(getValue());
			}
		});
	}
	
	@Override
	public String getValue() {
		return control.getText();
	}
	
	/**
	 * "true" and "false" in any letter case select the item; other text, such as an expression, is
	 * shown as typed.
	 */
	@Override
	public void setValue(String value) {
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].equalsIgnoreCase(value)) {
				control.select(i);
				return;
			}
		}
		control.setText(value);
	}
	
	@Override
	protected String validate(String value) {
		// Used only when the value is not an expression.
		if (!VALUES[0].equalsIgnoreCase(value.trim()) && !VALUES[1].equalsIgnoreCase(value.trim())) {
			return String.format("'%s' is not an available option.", getValue());
		}
		return null;
	}
}
