/*
 * Shows a prompt with custom button labels and an optional input field, either as an SWT dialog
 * when the workbench is running or as a text prompt on standard input and output. execute turns
 * the step arguments into a label array and an input type and hands them to showDialog, which
 * picks the GUI or console path. Both paths return a map holding the chosen label under
 * RESULT_KEY_BUTTON and, for input dialogs, the entered value under RESULT_KEY_VALUE. When a
 * cancel label is chosen, that value is null. Number and expression input is run as a Groovy
 * script, and number results are coerced to Double.
 */
package org.nordador.orqa.core.operations;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.results.ExceptionMessages;

/**
 * Opens a dialog with text input and custom buttons
 *
 *
 */
public class DialogExecutor implements IExecutor {

	/**
	 * Map keys of the result that both the console and GUI paths fill.
	 */
	public static final String RESULT_KEY_BUTTON = "Button";
	public static final String RESULT_KEY_VALUE = "Value";

	/**
	 * The kind of input the dialog asks for; toString gives the display name instead of the
	 * constant name.
	 */
	public static enum DialogInputType implements Serializable {

		NONE("None"),
		TEXT("Text"),
		NUMBER("Number"),
		FILE("File"),
		EXPRESSION("Expression");

		private final String displayName;

		DialogInputType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return this.displayName;
		}

	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String message = (String) arguments.get("message");
		// The title falls back to the message, and the console path prints the title only when the
		// two differ.
		String title = arguments.get("title") != null ? (String) arguments.get("title") : message;
		// Accepts a collection, an array, comma-separated text or null, and gives an empty array
		// for null.
		String[] dialogButtons = coerceList(arguments.get("dialogButtons"));
		DialogInputType inputType = (DialogInputType) arguments.get("inputType");

		// When true, the console path answers with the first label without reading any input.
		boolean noOptionsInCliMode = (boolean) arguments.get("noOptionsInCliMode");

		// execute never passes an image, so only direct callers of showDialog get one shown.
		return showDialog(dialogButtons, title, message, inputType, null, noOptionsInCliMode);
	}

	public static LinkedHashMap<String, Object> showDialog(String[] dialogButtons, String title, String message, DialogInputType inputType, ImageData image, boolean noOptionsInCliMode) throws Exception {
		// A FILE dialog may come without labels, because the file chooser supplies OK or Cancel
		// itself and the console path falls back to OK.
		if(dialogButtons.length == 0 && inputType != DialogInputType.FILE) {
			throw new Exception("No button labels were provided");
		}
		if(PlatformUI.isWorkbenchRunning()) {
			return showDialogInGui(dialogButtons, title, message, inputType, image);
		} else {
			return showDialogInConsole(dialogButtons, title, message, inputType, noOptionsInCliMode);
		}
	}

	/**
	 * Reads one byte at a time until the buffer ends in a newline or the stream ends, so nothing
	 * after the line is consumed. It then strips a single trailing "\n" or "\r\n".
	 */
	private static String readLineFromSystemIn() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		do {
			int b = System.in.read();
			if(b==-1) {break;}
			buffer.write(b);
		} while (!new String(buffer.toByteArray()).endsWith("\n"));
		// End of input with nothing read throws, which is the only way out of the retry loops in
		// the console prompts.
		if(buffer.size() == 0) {throw new IOException();}
		return new String(buffer.toByteArray()).replaceAll("\r?\n$", "");
	}

	private static LinkedHashMap<String, Object> showDialogInConsole(String[] dialogButtons, String title, String message, DialogInputType inputType, boolean noOptionsInCliMode) throws Exception {
		LinkedHashMap<String, Object> result = new LinkedHashMap<>();
		System.out.println();
		if(!Objects.equals(title, message)) {
			System.out.println(title);
		}
		// With NONE the message is just printed; with any other type it becomes the input prompt
		// instead.
		if(inputType == DialogInputType.NONE) {
			System.out.println(message);
		} else {
			result.put(RESULT_KEY_VALUE, getUserResponseFromConsole(title, message, inputType));
		}
		// Without button labels (FILE only) the typed value is taken as confirmed with OK.
		if(dialogButtons.length == 0) {
			result.put(RESULT_KEY_BUTTON, IDialogConstants.OK_LABEL);
		} else if(noOptionsInCliMode) {
			result.put(RESULT_KEY_BUTTON, dialogButtons[0]);
		} else {
			// A single label is shown as "Label? " and any entered line counts as pressing it; the
			// line's text is ignored.
			if(dialogButtons.length == 1) {
				System.out.print(dialogButtons[0] + "? ");
				readLineFromSystemIn();
				result.put(RESULT_KEY_BUTTON, dialogButtons[0]);
			} else {
				result.put(RESULT_KEY_BUTTON, getUserSelectionFromConsole(dialogButtons));
			}
		}
		// Drops any typed value when the chosen label is a cancel label, matching the GUI path.
		if(isCancelButton((String) result.get(RESULT_KEY_BUTTON))) {
			result.put(RESULT_KEY_VALUE, null);
		}
		return result;
	}

	/**
	 * Builds the choice line, for example "Yes (1), No (2) or Cancel (3)? (Default: 'Yes') " for
	 * three labels and "A (1) or B (2)" plus the default part for two. It then loops until the
	 * input selects a label.
	 */
	private static Object getUserSelectionFromConsole(String[] dialogButtons) throws IOException {
		String optionsMessage = "";
		for(int i=0; i<dialogButtons.length; i++) {
			optionsMessage += dialogButtons[i] + " (" + (i + 1) + ")";
			if(i < dialogButtons.length - 2) {
				optionsMessage += ", ";
			}
			if(i == dialogButtons.length - 2) {
				optionsMessage += " or ";
			}
		}
		optionsMessage += "? ";
		optionsMessage += String.format("(Default: '%s') ", dialogButtons[0]);
		while(true) {
			System.out.print(optionsMessage);
			String userInputLine = readLineFromSystemIn().trim();
			Integer selectionIndex = null;
			// An empty line picks the first label, and digits pick by 1-based position. Numbers
			// outside 1..length fall through to matching by name, and an unmatched answer repeats
			// the prompt.
			if(userInputLine.isEmpty()) {
				selectionIndex = 1;
			}
			else if(userInputLine.matches("\\d+")) {
				selectionIndex = Integer.parseInt(userInputLine);
			}
			if(selectionIndex != null && selectionIndex >= 1 && selectionIndex <= dialogButtons.length) {
				return dialogButtons[selectionIndex - 1];
			} else {
				//Check if any of the buttons match the text response
				for(int i=0; i<dialogButtons.length; i++) {
					// Both sides are trimmed and compared case-insensitively, so " cancel "
					// selects a "Cancel" label.
					if(dialogButtons[i].trim().equalsIgnoreCase(userInputLine)) {
						return dialogButtons[i];
					}
				}
			}
		}
	}

	private static Object getUserResponseFromConsole(String title, String message, DialogInputType inputType) throws IOException {
		String promptMessage;
		// A message ending in a colon keeps text up to its last colon plus one space, for example
		// "Name:  " becomes "Name: ". Other messages get ": " appended.
		if(message.trim().endsWith(":")) {
			promptMessage = message.substring(0, message.lastIndexOf(":") + 1) + " ";
		} else {
			promptMessage = message + ": ";
		}
		while(true) {
			System.out.print(promptMessage);
			String userInputLine = readLineFromSystemIn();
			// A failed evaluation prints the error to standard error and asks again. A read
			// failure at end of input is thrown from outside this try and ends the loop.
			try {
				return evaluateUserInput(inputType, userInputLine, title);
			} catch(Exception e) {
				System.err.println("Error: " + ExceptionMessages.getExceptionMessage(e));
			}
		}
	}

	private static LinkedHashMap<String, Object> showDialogInGui(String[] dialogButtons, String title, String message, DialogInputType inputType, ImageData image) throws Exception {
		AtomicReference<String> resultButton = new AtomicReference<>();
		AtomicReference<Object> resultValue = new AtomicReference<>();
		// syncExec runs the block on the UI thread and blocks this thread until it finishes; the
		// atomic references carry the results back out.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = Display.getDefault().getActiveShell();
				if(inputType == DialogInputType.FILE) {
					FileDialog dialog = new FileDialog(shell, SWT.OPEN);
					dialog.setText(title);
					String result = dialog.open();
					// The file chooser returns null when cancelled, which maps to the Cancel label
					// with a null value.
					resultButton.set(result != null ? IDialogConstants.OK_LABEL : IDialogConstants.CANCEL_LABEL);
					resultValue.set(result);
				} else {
					CustomDialog dialog = new CustomDialog(shell, dialogButtons, title, message, inputType, image);
					int resultButtonIndex = dialog.open();
					// MessageDialog reports a closed window as SWT.DEFAULT. That case is mapped to
					// the first cancel label, or to the first label when there is none.
					if(resultButtonIndex == SWT.DEFAULT) {
						//The dialog was closed without pressing a button
						resultButtonIndex = getCancelIndex(dialogButtons, 0);
					}
					resultButton.set(dialogButtons[resultButtonIndex]);
					// Input is read only for non-cancel labels, so a cancelled dialog reports a
					// null value.
					if(!isCancelButton(resultButton.get())) {
						resultValue.set(dialog.getUserInput());
					}
				}
			}
		});
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		result.put(RESULT_KEY_BUTTON, resultButton.get());
		//RESULT_KEY_VALUE is allowed to be null and will only be provided if the dialog provides input
		if(inputType != DialogInputType.NONE) {
			result.put(RESULT_KEY_VALUE, resultValue.get());
		}
		return result;
	}

	/**
	 * For example, "Yes, No" becomes {"Yes", "No"}. Every element is rendered with %s, so a null
	 * element becomes the text "null".
	 */
	private static String[] coerceList(Object list) {
		Collection<?> collection = null;
		if(list instanceof Collection<?>) {
			collection = (Collection<?>) list;
		} else if(list instanceof Object[]) {
			collection = Arrays.asList((Object[]) list);
		} else if(list == null) {
			return new String[0];
		} else {
			List<String> stringList = new ArrayList<>();
			for(String entry : list.toString().split(",")) {
				stringList.add(entry.trim());
			}
			collection = stringList;

		}
		Object[] collectionArray = collection.toArray();
		String[] result = new String[collectionArray.length];
		for(int i=0; i<collectionArray.length; i++) {
			result[i] = String.format("%s", collectionArray[i]);
		}
		return result;
	}

	/**
	 * A leading "=" is stripped and the rest is parsed as a Groovy script named by the title. For
	 * example, "=2*3" runs "2*3", and for NUMBER the result is passed to TypeCoercion with Double
	 * as the target. TEXT and FILE input is returned unchanged.
	 */
	private static Object evaluateUserInput(DialogInputType inputType, String text, String title) throws Exception {
		if(inputType == DialogInputType.NUMBER || inputType == DialogInputType.EXPRESSION) {
			String expression = text;
			if(expression.startsWith("=")) {
				expression = expression.substring(1);
			}
			Script script = new GroovyShell().parse(expression, title);
			Object result = script.run();
			if(inputType == DialogInputType.NUMBER){
				result = TypeCoercion.coerce(result, Double.class);
			}
			return result;
		}
		return text;
	}

	/**
	 * A MessageDialog that adds an input field, an error line for evaluated input types and an
	 * optional scaled image below them.
	 */
	static class CustomDialog extends MessageDialog {

		private final DialogInputType inputType;
		private final String title;
		private final String[] dialogButtons;

		private Text text;
		private Text errorText;
		private Object userInput;
		ImageData imageData;

		public CustomDialog(Shell shell, String[] dialogButtons, String title, String message, DialogInputType inputType, ImageData imageData) {
			// Uses no icon and makes the first label the default button; each button id is the
			// label's index, which buttonPressed relies on.
			super(shell, title, null, message, MessageDialog.NONE, dialogButtons, 0);
			this.inputType = inputType;
			this.title = title;
			this.dialogButtons = dialogButtons;
			this.imageData = imageData;
		}

		@Override
		protected Control createCustomArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);
			if(inputType != DialogInputType.NONE) {
				// Only NUMBER gets a single-line field; TEXT and EXPRESSION get a wrapping,
				// scrollable multi-line field.
				boolean singleLine = inputType == DialogInputType.NUMBER;
				text = new Text(composite, (singleLine ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL) | SWT.BORDER);
				GridData textLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				if(!singleLine) {
					//Set the height to six lines
					textLayoutData.heightHint = convertHorizontalDLUsToPixels(text.getLineHeight() * 6);
				}
				text.setLayoutData(textLayoutData);

				//Ignore error text and its layout for FILE, NONE and TEXT dialogs (without error text)
				if(inputType == DialogInputType.NUMBER || inputType == DialogInputType.EXPRESSION) {
					errorText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
					GridData errorTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
					//Set the height to two lines
					errorTextLayoutData.heightHint = convertHorizontalDLUsToPixels(errorText.getLineHeight() * 2);
					errorText.setLayoutData(errorTextLayoutData);
					errorText.setBackground(errorText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					// An empty message hides and disables the error line until an evaluation
					// fails.
					setErrorMessage("");
				}
			}
			createImageLabel(composite);
			applyDialogFont(composite);
			return composite;
		}

		private void createImageLabel(Composite parent) {
			if(imageData == null) {return;}
			Composite labelComposite = new Composite(parent, SWT.NONE);
			labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout labelCompositeLayout = new GridLayout();
			labelCompositeLayout.marginHeight = 0;
			labelCompositeLayout.marginWidth = 0;
			labelComposite.setLayout(labelCompositeLayout);
			Label label = new Label(labelComposite, SWT.NONE);
			GridData labelData = new GridData();
			labelData.widthHint = imageData.width;
			labelData.heightHint = imageData.height;
			label.setLayoutData(labelData);
			// Holds one scaled copy of the image across paints. It is rebuilt only when the target
			// size changes and disposed with the label to release the native image.
			AtomicReference<Image> scaledImage = new AtomicReference<Image>();
			label.addPaintListener(new PaintListener() {
				@Override public void paintControl(PaintEvent e) {
					Point labelSize = labelComposite.getSize();
					Point imageSize = getImageSize(labelSize.x, labelSize.y);
					if(scaledImage.get() != null) {
						ImageData scaledImageData = scaledImage.get().getImageData();
						if(scaledImageData.width != imageSize.x || scaledImageData.height != imageSize.y) {
							//Remove the image cache which no longer matches the label size
							scaledImage.get().dispose();
							scaledImage.set(null);
						}
					}
					if(scaledImage.get() == null) {
						scaledImage.set(new Image(label.getDisplay(), imageData.scaledTo(imageSize.x, imageSize.y)));
					}
					// Centres the image in the label area; for example, a 300x200 area with a
					// 150x100 image draws at offset 75, 50.
					int xOffset = (labelSize.x - imageSize.x) / 2;
					int yOffset = (labelSize.y - imageSize.y) / 2;
					e.gc.drawImage(scaledImage.get(), xOffset, yOffset);
				}
			});
			label.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(scaledImage.get() != null) {
						scaledImage.get().dispose();
					}
				}
			});
		}

		/**
		 * Shrinks the image to fit the frame while keeping its aspect ratio and never enlarges it.
		 * For example, 400x200 in a 200x200 frame gives ratio 0.5 and height 100, so 200x100. A
		 * 200x400 image in the same frame gives height 400 at full width, which is too tall, so
		 * the height ratio 0.5 gives 100x200.
		 */
		final Point getImageSize(int frameWidth, int frameHeight) {
			if(imageData.width <= frameWidth && imageData.height <= frameHeight) {
				//The original image fits into the frame
				return new Point(imageData.width, imageData.height);
			}
			float ratio = (float) frameWidth / imageData.width;
			//Try to fit the given width with adjusted height
			int newHeight = (int) (imageData.height * ratio);
			if(newHeight <= frameHeight) {
				//When adjusting width to the frameWidth keeps the height under frameHeight -> use that
				return new Point(frameWidth, newHeight);
			}
			//Otherwise the image is too tall with respect to width and the height must be used
			ratio = (float) frameHeight / imageData.height;
			//Adjusting the image width by the ration from the height will now give a valid size
			int newWidth = (int) (imageData.width * ratio);
			return new Point(newWidth, frameHeight);
		}

		public Object getUserInput() {
			return userInput;
		}

		@Override
		protected void buttonPressed(int buttonId) {
			try {
				if(inputType != DialogInputType.NONE && !isCancelButton(dialogButtons[buttonId])) {
					userInput = evaluateUserInput(inputType, text.getText(), title);
				}
				super.buttonPressed(buttonId);
			} catch(Exception e) {
				setErrorMessage("Error: " + ExceptionMessages.getExceptionMessage(e));
			}
		}

		private void setErrorMessage(String errorMessage) {
			// A blank message hides and disables the error line; update repaints the parent at
			// once so the change shows before the next event loop pass.
			boolean hasError = !errorMessage.trim().isEmpty();
			errorText.setText(errorMessage);
			errorText.setEnabled(hasError);
			errorText.setVisible(hasError);
			errorText.getParent().update();
		}

	}

	/**
	 * Returns the index of the first cancel label, or defaultIndex when no label matches.
	 */
	private static int getCancelIndex(String[] buttons, int defaultIndex) {
		for(int i=0; i<buttons.length; i++) {
			if(isCancelButton(buttons[i])) {
				return i;
			}
		}
		return defaultIndex;
	}

	/**
	 * Compares the trimmed label case-insensitively with the JFace cancel label; null is never a
	 * cancel label.
	 */
	public static boolean isCancelButton(String buttonName) {
		if(buttonName == null) {return false;}
		buttonName = buttonName.trim();
		return buttonName.equalsIgnoreCase(IDialogConstants.CANCEL_LABEL);
	}

}
