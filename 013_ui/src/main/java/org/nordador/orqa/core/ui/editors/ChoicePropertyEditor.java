/*
 * A combo-box editor over a ChoiceList. Display names are added in the list's iteration order, and
 * a selected combo index maps back to a choice by that same position. The stored value is the
 * choice's name, while text that matches no choice passes through unchanged.
 */
package org.nordador.orqa.core.ui.editors;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.Choice;
import org.nordador.orqa.core.ChoiceList;

public class ChoicePropertyEditor extends PropertyEditor<Combo> {
	
	private final ChoiceList choiceList;
	
	public ChoicePropertyEditor(String displayName, Composite parent, ChoiceList choiceList, boolean showIcon) {
		super(displayName, new Combo(parent, SWT.BORDER | SWT.DROP_DOWN), showIcon);
		this.choiceList = choiceList;
		for (Choice choice : choiceList) {
			control.add(choice.getDisplayName());
		}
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
		int selectionIndex = control.getSelectionIndex();
		if (selectionIndex != -1) {
			// Copies the list into an ArrayList to index it by position. This depends on iteration
			// order matching the order used in the constructor.
			return new ArrayList<>(choiceList).get(selectionIndex).getName();
		}
		return control.getText();
	}
	
	/**
	 * Resolves the value with fromString, then finds that choice's position by iteration. Returns
	 * -1 when nothing matches.
	 */
	private int getSelectionIndexByValue(String value) {
		Choice selection = choiceList.fromString(value);
		int i = 0;
		for (Choice choice : choiceList) {
			if (choice.equals(selection)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	@Override
	public void setValue(String value) {
		int selectionIndex = getSelectionIndexByValue(value);
		if (selectionIndex != -1) {
			control.select(selectionIndex);
		} else {
			// An unmatched value is shown as free text rather than rejected. validate reports it
			// as unavailable.
			control.setText(value);
		}
	}
	
	@Override
	protected String validate(String value) {
		if (choiceList.fromString(value) == null) {
			return String.format("'%s' is not an available option.", getValue());
		}
		return null;
	}
}
