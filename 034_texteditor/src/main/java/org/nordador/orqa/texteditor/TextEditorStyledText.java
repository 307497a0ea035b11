/*
 * StyledText widget that redraws its whole text range after every modification and swaps the
 * inherited font for a 10-point font built at construction, releasing that font when the widget is
 * disposed.
 */
package org.nordador.orqa.texteditor;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TextEditorStyledText extends StyledText {

	/**
	 * Lets the anonymous listener below reach the widget, since this there refers to the listener.
	 */
	TextEditorStyledText styledText = this;

	public TextEditorStyledText(Composite parent, int style) {
		super(parent, style);

		this.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Force visible styles
				styledText.redrawRange(0, styledText.getText().length(),
						false);
			}
		});

		FontData[] fontData = getFont().getFontData();
		for (FontData fd : fontData) {
			fd.setName("Consolas Lucida");
			fd.height = 10;
		}

		// Built from the edited font data on the current display, this font belongs to the widget
		// and must outlive it.
		final Font nFont = new Font(Display.getCurrent(), fontData);

		setFont(nFont);

		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Fonts hold native resources, so the font this widget created is released here.
				nFont.dispose();
			}
		});

	}
}
