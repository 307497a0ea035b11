/*
 * Edits an output variable name together with a scope, using a text field and a scope combo. The
 * property value is the scope key joined to the name by a dot, or just the name for the Local
 * scope or for blank text. Typing a known prefix such as "$TASK." into the text moves that prefix
 * into the combo. The ignoreModifyEvents flag mutes both modify listeners while the code changes
 * the widgets itself. Registered listeners are kept in a list and notified after any change to the
 * text or the combo.
 */
package org.nordador.orqa.core.ui.editors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OutputNamePropertyEditor extends PropertyEditor<Composite> {
	/**
	 * Insertion order matters, because combo indices are positions in this map; the null key
	 * (Local) is index 0, which LinkedHashMap allows.
	 */
	private final static Map<String, String> SCOPES;
	static {
		SCOPES=new LinkedHashMap<String, String>();
		SCOPES.put(null, "Local");
		SCOPES.put("$TASK", "Task");
		SCOPES.put("$THREAD", "Thread");
		SCOPES.put("$RUNTIME", "Runtime");
		SCOPES.put("$GLOBAL", "Global");
	}
	
	private final Text textControl;
	private final Combo scopeCombo;
	private final List<PropertyChangeListener> changeListeners;
	/**
	 * Set to true around programmatic changes to the text or combo, so the listeners do not re-run
	 * textModified or notify listeners midway.
	 */
	private boolean ignoreModifyEvents;

	@Override
	public void addChangeListener(PropertyChangeListener listener) {
		changeListeners.add(listener);		
	}

	public OutputNamePropertyEditor(String displayName, Composite parent, boolean showIcon) {
		super(displayName, new Composite(parent, SWT.NONE), showIcon);
		changeListeners=new ArrayList<PropertyChangeListener>();
		ignoreModifyEvents=false;
		final GridLayout controlLayout=new GridLayout(3, false);
		controlLayout.marginWidth=0;
		controlLayout.marginHeight=0;
		control.setLayout(controlLayout);
		control.setFont(parent.getFont());
		textControl=new Text(control, SWT.BORDER);
		textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectOnFocus(textControl);
		Composite scopeComposite = new Composite(control, SWT.NONE);
		GridLayout scopeLayout=new GridLayout(2, false);
		scopeLayout.marginLeft=10;
		scopeLayout.marginWidth=0;
		scopeLayout.marginHeight=0;
		scopeComposite.setLayout(scopeLayout);
		Label scopeLabel = new Label(scopeComposite, SWT.NONE);
		scopeLabel.setText("Scope: ");
		scopeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		scopeLabel.setFont(control.getParent().getFont());
		// Without READ_ONLY the combo is editable, and getSelectedScope treats any index outside
		// the list as Local.
		scopeCombo=new Combo(scopeComposite, SWT.DROP_DOWN|SWT.BORDER);
		for (String scopeName:SCOPES.values()) {
			scopeCombo.add(scopeName);
		}
		scopeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		scopeCombo.select(0);
		textControl.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!ignoreModifyEvents) textModified();
			}
		});
		scopeCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!ignoreModifyEvents) updateChangeListeners();
			}
		});
	}

	@Override
	public Control getValidationControl() {
		return textControl;
	}

	private void updateChangeListeners() {
		for (PropertyChangeListener listener:changeListeners) {
			listener.propertyChanged(getValue());
		}
	}

	private Entry<String, String> getSelectedScope() {
		// The entries are copied into a list so they can be indexed by the combo's selection
		// position.
		List<Entry<String, String>> scopeEntries = new ArrayList<Map.Entry<String, String>>(SCOPES.entrySet());
		int selectionIndex = scopeCombo.getSelectionIndex();
		if (selectionIndex<0||selectionIndex>=scopeEntries.size()) selectionIndex=0;
		return scopeEntries.get(selectionIndex);
	}
	
	private void setScope(String scopeVariable) {
		// indexOf(null) finds Local at 0, and an unknown variable also falls back to 0.
		int index=new ArrayList<String>(SCOPES.keySet()).indexOf(scopeVariable);
		if (index==-1) index=0;
		scopeCombo.select(index);
	}
	
	private void textModified() {
		String value=this.textControl.getText();
		for (Entry<String, String> entry:SCOPES.entrySet()) {
			String scope=entry.getKey();
			// For example, "$THREAD.count" leaves "count" in the text and selects Thread; the loop
			// keeps testing the original value, so only its own prefix is stripped.
			if (scope!=null&&value.startsWith(scope+".")) {
				String newValue = value.substring((scope+".").length());
				ignoreModifyEvents=true;
				this.textControl.setText(newValue);
				ignoreModifyEvents=false;
				setScope(scope);
			}
		}
		// Listeners are notified once per user edit, after any prefix has been moved into the
		// combo.
		updateChangeListeners();
	}
	
	@Override
	public String getValue() {
		String outputName=this.textControl.getText();
		// Blank text is returned unchanged, without a scope prefix, so a blank name stays blank
		// whichever scope is selected.
		if (outputName.trim().isEmpty()) return outputName;
		Entry<String, String> selectedScope = getSelectedScope();
		if (selectedScope.getKey()==null) {
			return outputName;
		}
		// For example, the Global scope with "result" gives "$GLOBAL.result".
		return selectedScope.getKey()+"."+outputName;
	}

	@Override
	public void setValue(String setValue) {
		// The combo is reset to Local silently, but the text is set with the guard off, so
		// textModified runs; setValue("$RUNTIME.x") shows "x" with Runtime selected, and getValue
		// gives back "$RUNTIME.x".
		ignoreModifyEvents=true;
		setScope(null);
		ignoreModifyEvents=false;
		textControl.setText(setValue);
	}
}
