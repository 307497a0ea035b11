/*
 * Property editor backed by an SWT Text field with a border, passing the full text to each change
 * listener on every modification and selecting all text on focus. The style name "MULTI" gives a
 * wrapping multi-line field with a vertical scroll bar, for which the layouts switch to a
 * fill-both control and a top-aligned label.
 */
package org.nordador.orqa.core.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class StringPropertyEditor extends PropertyEditor<Text>
{
	public StringPropertyEditor(String displayName, Composite parent, boolean showIcon)
	{
		// Single-line by default; the main constructor adds SWT.BORDER.
		this(displayName, parent, showIcon, SWT.NONE);
	}

	@Override
	public void addChangeListener(final PropertyChangeListener listener)
	{
		control.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Fires on every text modification, including calls to setValue.
				listener.propertyChanged(getValue());
			}
		});
	}

	public StringPropertyEditor(String displayName, Composite parent, boolean showIcon, String style)
	{
		// Any style name other than "MULTI" gives a plain single-line field.
		this(displayName, parent, showIcon, styleFromString(style));
	}

	public StringPropertyEditor(String displayName, Composite parent, boolean showIcon, int style)
	{
		super(displayName, new Text(parent, style | SWT.BORDER), showIcon);
		selectOnFocus(control);
	}

	@Override
	public String getValue()
	{
		return control.getText();
	}

	@Override
	public void setValue(String setValue)
	{
		control.setText(setValue);
	}

	@Override
	protected GridData getControlLayout()
	{
		// Runs from the base constructor after the control is assigned, so its style can be read.
		// Single-line fields keep the base layout.
		if ((this.control.getStyle() & SWT.MULTI) == 0)
		{
			return super.getControlLayout();
		}

		GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);
		layout.widthHint = 0;
		// Multi-line fields grab space both ways, with a preferred height of 75 pixels.
		layout.heightHint = 75;
		return layout;
	}

	@Override
	protected GridData getLabelLayout()
	{
		if ((this.control.getStyle() & SWT.MULTI) == 0)
		{
			return super.getLabelLayout();
		}

		GridData layout = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		// Top-aligns the label, indented 3 px, next to the first line of the multi-line field.
		layout.verticalIndent = 3;
		return layout;
	}

	private static int styleFromString(String style)
	{
		if ("MULTI".equals(style))
		{
			return SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		}

		return SWT.NONE;
	}
}
