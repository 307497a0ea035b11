/*
 * A combo-box editor for an enum type. Its items are the constants' toString texts, added in
 * getEnumConstants order, so a combo index equals the constant's ordinal. Values read and written
 * are constant names. getEnumValue maps names, display texts or a static fromString result back to
 * a constant, and custom text is either accepted or rejected according to allowCustomValue.
 */
package org.nordador.orqa.core.ui.editors;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class EnumPropertyEditor extends PropertyEditor<Combo> {
	
	private final Class<? extends Enum> enumType;
	private final Enum<?>[] enumValues;
	private final boolean allowCustomValue;
	
	public EnumPropertyEditor(String displayName, Composite parent, Class<?> type, boolean showIcon) {
		this(displayName, parent, type, showIcon, false);
	}
	
	public EnumPropertyEditor(String displayName, Composite parent, Class<?> type, boolean showIcon, boolean allowCustomValue) {
		super(displayName, new Combo(parent, SWT.BORDER | SWT.DROP_DOWN), showIcon);
		// asSubclass throws ClassCastException when type is not an enum.
		enumType = type.asSubclass(Enum.class);
		enumValues = enumType.getEnumConstants();
		for (int i = 0; i < enumValues.length; i++) {
			control.add(enumValues[i].toString());
		}
		this.allowCustomValue = allowCustomValue;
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
		int enumIndex = control.getSelectionIndex();
		if (enumIndex != -1) {
			return enumValues[enumIndex].name();
		}
		// Typed text matching a constant's name, toString or fromString still yields the canonical
		// name.
		Enum<?> enumValue = getEnumValue(control.getText());
		if (enumValue != null) {
			return enumValue.name();
		}
		return control.getText();
	}
	
	@Override
	public void setValue(String value) {
		Enum<?> enumValue = getEnumValue(value);
		if (enumValue != null) {
			// The ordinal works as an index because items were added in constant order.
			control.select(enumValue.ordinal());
		} else {
			control.setText(value);
		}
	}
	
	@Override
	protected String validate(String value) {
		// When allowCustomValue is true, any text passes.
		if (!allowCustomValue && getEnumValue(value) == null) {
			return String.format("'%s' is not an available option.", getValue());
		}
		return null;
	}
	
	/**
	 * Lookup order is exact name via valueOf, then a toString match, then a static fromString
	 * method. Returns null when none of these succeed.
	 */
	private Enum<?> getEnumValue(String value) {
		try {
			return Enum.valueOf(enumType, value);
		} catch (IllegalArgumentException e) {
			try {
				// Fallback: Use Enum#toString
				for (Enum<?> option : enumType.getEnumConstants()) {
					if (value.equals(option.toString())) {
						return option;
					}
				}
			} catch (Exception ignored) {
				// Ignored
			}
			
			try {
				// Fallback: Use static Enum#fromString method
				Method fromStringMethod = enumType.getDeclaredMethod("fromString", String.class);
				return (Enum<?>) fromStringMethod.invoke(null, value);
			} catch (Exception ex) {
				return null;
			}
		}
	}
}
