package org.nordador.orqa.core.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MnemonicGeneratorTest {

	@Test
	void labelsGetFreeCharactersPreferringWordStarts() {
		Shell shell = new Shell(display());
		try {
			Button run = new Button(shell, SWT.PUSH);
			run.setText("&Run");
			Composite container = new Composite(shell, SWT.NONE);
			Label runName = new Label(container, SWT.NONE);
			runName.setText("Run name: ");
			Label rows = new Label(container, SWT.NONE);
			rows.setText("Rows: ");
			Label given = new Label(container, SWT.NONE);
			given.setText("Nam&e: ");

			MnemonicGenerator generator = new MnemonicGenerator(container);
			generator.identifyUsedCharacters(shell);
			generator.generateMnemonics();

			// 'r' is taken by the shell's button, so the next word start is used; then any free
			// letter; an existing mnemonic stays.
			assertEquals("Run &name: ", runName.getText());
			assertEquals("R&ows: ", rows.getText());
			assertEquals("Nam&e: ", given.getText());
			assertEquals("&Run", run.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void labelWithAnEscapedAmpersandGetsAMnemonic() {
		Shell shell = new Shell(display());
		try {
			Label label = new Label(shell, SWT.NONE);
			label.setText("Save && Close");

			MnemonicGenerator generator = new MnemonicGenerator(shell);
			generator.identifyUsedCharacters(shell);
			generator.generateMnemonics();

			assertEquals("&Save && Close", label.getText());
		} finally {
			shell.dispose();
		}
	}

	/** The SWT display; the test is skipped without one (SWT needs GTK and an X display, xvfb-run). */
	private static Display display() {
		Display display;
		try {
			display = Display.getDefault();
		} catch (Throwable e) {
			display = null;
		}
		assumeTrue(display != null, "no display");
		return display;
	}
}
