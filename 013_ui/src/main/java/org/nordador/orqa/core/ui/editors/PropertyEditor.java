/*
 * Abstract base for a property field: it places a label, an optional 16x16 icon canvas and an
 * optional required marker next to an SWT control, and checks the control's text off the UI
 * thread. enableValidation registers a change listener that posts a PropertyEditorValidator to the
 * display. That validator records the untinted background once, increments a generation id,
 * interrupts the previous worker thread and starts a new one. Only the worker whose id is still
 * current writes validating and validationMessage and calls updateValidationLabels, which applies
 * a background tint, notifies the listener and repaints the icon overlay. Images are created on
 * the icon canvas's first paint and disposed together with the control.
 */
package org.nordador.orqa.core.ui.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.ui.ColourUtils;
import org.nordador.orqa.core.ui.CoreUIActivator;
import org.nordador.orqa.core.ui.WizardDialogWithHelp;

public abstract class PropertyEditor<T extends Control>
{
	/**
	 * Returned as the validation message when a required editor holds only whitespace.
	 */
	public static final String REQUIRED_PROPERTY_ERROR = "This is a required property.";

	/**
	 * Passed to the validation listener as the info message while a check is still running; the
	 * error message is passed as null at that point.
	 */
	public static final String VALIDATING_MESSAGE = "Validating...";

	private static final String INVALID_ICON = "images/small_cross.png";
	private static final String VALIDATING_ICON = "images/small_hourglass.png";

	private static final String EXPRESSION_ICON = "images/expression.png";
	private static final String TEXT_ICON = "images/text-icon.png";
	private static final String NUMBER_ICON = "images/number-icon.png";

	/**
	 * Frame path template: '#' is replaced by 1, 2, 3 and so on until no resource is found (see
	 * getSpinnerIcons).
	 */
	private static final String SPINNER_ICON = "images/spinner/spinner_#.png";

	/**
	 * Called on the UI thread after each state change. While a check runs, validationMessage is
	 * null and infoMessage is VALIDATING_MESSAGE. Otherwise validationMessage is the error, or
	 * null when valid, and infoMessage is null.
	 */
	public static interface PropertyEditorValidationListener
	{
		void validationUpdate(String validationMessage, String infoMessage, PropertyEditor<?> editor);
	}

	protected final T control;

	private final Label label;

	private Canvas iconCanvas;

	/**
	 * Null means valid. The newest validation worker thread writes it, and the UI thread reads it
	 * for tinting and painting.
	 */
	private String validationMessage;

	/**
	 * Holds tint colours derived from the default background and is disposed with the images in
	 * dispose.
	 */
	private ColourUtils.ColourCache colourCache = new ColourUtils.ColourCache();

	private ImageDescriptor iconDescriptor;
	private Image iconImage;
	private Image invalidImage;
	private Image validatingImage;

	private List<Image> spinnerImages;
	private SpinnerAnimator spinnerAnimator;

	private final String parameterName;
	private Class<?> propertyClass;

	/**
	 * validating becomes true on the UI thread when a check starts, and the worker that publishes
	 * a result sets it back to false.
	 */
	private boolean required, expression, validating;

	private Label requiredIndicator;

	private PropertyEditorValidationListener validationListener;

	private IEditorValidator parameterValidator, expressionValidator;

	/**
	 * Captured from the validation control on the first validation run, before any tint is
	 * applied. Every later tint and every reset to the plain colour therefore starts from the
	 * untinted colour.
	 */
	private Color defaultBackgroundColour;

	/**
	 * Generation counter. Each validation request increments it, and a worker publishes only if
	 * its captured id still equals this value. It is volatile so worker threads see the latest
	 * increment.
	 */
	private volatile long currentValidationThreadId = 0;
	private Thread currentValidationThread = null;

	protected PropertyEditor(String displayName, T control, boolean showIcon)
	{
		this.control = control;
		// '&' marks a mnemonic in SWT label text. It is stripped from the name passed to
		// validators, while the label keeps it.
		this.parameterName = displayName.replace("&", "");

		// The control is assigned just above, so a subclass override of getControlLayout can
		// already read it.
		this.control.setLayoutData(getControlLayout());

		this.label = new Label(control.getParent(), SWT.NONE);
		this.label.setLayoutData(getLabelLayout());
		// An empty display name gives an empty label rather than ": ".
		this.label.setText(displayName.isEmpty() ? "" : displayName + ": ");
		this.label.setFont(control.getParent().getFont());

		// Reorders the parent's children so the label takes the grid cell before the control.
		this.label.moveAbove(control);

		if (showIcon)
		{
			addIcon();
		}

		// Ties freeing the images and colours to the control's lifetime, so callers never call
		// dispose themselves.
		this.control.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				dispose();
			}
		});
	}

	/**
	 * Implementations must call listener.propertyChanged whenever the control's content changes;
	 * enableValidation depends on this.
	 */
	public abstract void addChangeListener(final PropertyChangeListener listener);

	public static abstract class PropertyChangeListener
	{
		public abstract void propertyChanged(String newValue);
	}

	public void setValidationListener(PropertyEditorValidationListener validationListener)
	{
		this.validationListener = validationListener;
	}

	public void setParameterValidator(IEditorValidator parameterValidator)
	{
		this.parameterValidator = parameterValidator;
	}

	public void setExpressionValidator(IEditorValidator expressionValidator)
	{
		this.expressionValidator = expressionValidator;
	}

	public void setExpression(boolean expression)
	{
		this.expression = expression;
	}

	/**
	 * Each call adds another listener, so calling it twice validates twice per change.
	 */
	public void enableValidation()
	{
		addChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChanged(String newValue)
			{
				// asyncExec defers the run until the current event is handled, and the value is
				// read on the UI thread at that point.
				getValidationControl().getDisplay().asyncExec(new PropertyEditorValidator());
			}
		});
	}

	/**
	 * Applies the current validating and validationMessage state to the UI. It may be called from
	 * any thread, because the work runs through syncExec, which blocks the caller until the UI
	 * thread has finished it.
	 */
	private void updateValidationLabels(boolean treatAsExpression)
	{
		final Control validationControl = getValidationControl();
		if (validationControl.isDisposed())
		{
			return;
		}

		validationControl.getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again inside the runnable, because the control may be disposed between
				// the syncExec call and its execution.
				if (validationControl.isDisposed())
				{
					return;
				}

				// Order of checks: the in-progress tint first, then the valid case (expression
				// tint or plain background), otherwise the invalid tint. Example: a valid "=a+b"
				// gets the expression tint even when expression is false.
				if (validating)
				{
					validationControl.setBackground(colourCache.getExpressionProcessingTint(defaultBackgroundColour));
				}
				else if (validationMessage == null)
				{
					if (treatAsExpression
							|| (parameterValidator != null && parameterValidator.isExpression()))
					{
						validationControl.setBackground(colourCache.getExpressionTint(defaultBackgroundColour));
					}
					else
					{
						validationControl.setBackground(defaultBackgroundColour);
					}
				}
				else
				{
					validationControl.setBackground(colourCache.getInvalidExpressionTint(defaultBackgroundColour));
				}

				if (validationListener != null)
				{
					// While validating the listener receives (null, VALIDATING_MESSAGE). Otherwise
					// it receives (message or null, null).
					validationListener.validationUpdate(validating ? null : validationMessage,
							validating ? VALIDATING_MESSAGE : null,
							PropertyEditor.this);
				}

				if (iconCanvas != null)
				{
					// Repaints so the paint listener draws the overlay that matches the new state.
					iconCanvas.redraw();
				}
			}

		});

	}

	private void addIcon()
	{
		iconCanvas = new Canvas(control.getParent(), SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		iconCanvas.setLayoutData(getIconLayout());

		iconCanvas.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				// Images are created on the first paint; on every later paint this returns at
				// once.
				initImages();

				// place over bottom-right corner of main icon if exists
				int smallImageOffset = iconImage != null ? 8 : 4;

				if (iconImage != null)
				{
					e.gc.drawImage(iconImage, 0, 0);
				}

				// The validating overlay takes precedence over the invalid one, and no overlay is
				// drawn when the value is valid.
				if (validating)
				{
					e.gc.drawImage(validatingImage, smallImageOffset, smallImageOffset);
				}
				else if (validationMessage != null)
				{
					e.gc.drawImage(invalidImage, smallImageOffset, smallImageOffset);
				}

				// Drawn last, so the spinner frame sits on top of the icon and overlays.
				Image spinnerFrame = (spinnerAnimator != null && spinnerAnimator.isVisible())
						? spinnerAnimator.getCurrentFrame() : null;

				if (spinnerFrame != null)
				{
					// place overlapping with main icon/validation tint
					e.gc.drawImage(spinnerFrame, 0, 0);
				}
			}
		});
	}

	private void initImages()
	{
		// invalidImage acts as the "already initialised" flag because each run creates it;
		// iconImage may legitimately stay null.
		if (invalidImage != null)
		{
			return;
		}

		// getIcon is resolved only once, so later setIcon, setExpression or setPropertyClass calls
		// do not change the painted icon.
		ImageDescriptor icon = getIcon();
		if (icon != null)
		{
			this.iconImage = icon.createImage();
		}

		this.invalidImage = AbstractUIPlugin.imageDescriptorFromPlugin(
				CoreUIActivator.PLUGIN_ID, INVALID_ICON).createImage();

		this.validatingImage = AbstractUIPlugin.imageDescriptorFromPlugin(
				CoreUIActivator.PLUGIN_ID, VALIDATING_ICON).createImage();

		// The canvas takes the parent's background so any area not covered by an image blends with
		// the surrounding composite.
		this.iconCanvas.setBackground(this.iconCanvas.getParent().getBackground());

		this.spinnerImages = new ArrayList<Image>();
		for (ImageDescriptor spinnerIcon : getSpinnerIcons())
		{
			spinnerImages.add(spinnerIcon.createImage());
		}
	}

	/**
	 * Creates the animator on the first show; a hide before any show does nothing. synchronized
	 * keeps concurrent callers from creating two animators.
	 */
	protected synchronized void showLoadingSpinner(boolean show)
	{
		if (!show && spinnerAnimator == null)
		{
			return;
		}

		if (spinnerAnimator == null)
		{
			spinnerAnimator = new SpinnerAnimator();
		}

		spinnerAnimator.setVisible(show);
	}

	/**
	 * Fallback check, used only for a non-blank value that is not treated as an expression and
	 * when no parameterValidator is set. Return an error message, or null when valid.
	 */
	protected String validate(String value)
	{
		// override or use setParameterValidator
		return null;
	}

	public void setIcon(ImageDescriptor iconDescriptor)
	{
		this.iconDescriptor = iconDescriptor;
	}

	/**
	 * Order of choice: explicit descriptor, then the validator's icon, then a built-in icon.
	 * Example: with propertyClass Integer it returns the number icon; with Boolean it returns
	 * null, so no main icon; with no class it returns the text icon.
	 */
	public ImageDescriptor getIcon()
	{
		if (iconDescriptor != null)
		{
			return iconDescriptor;
		}

		if (parameterValidator != null && parameterValidator.getIcon() != null)
		{
			return parameterValidator.getIcon();
		}

		String iconPath = null;

		if (expression)
		{
			iconPath = EXPRESSION_ICON;
		}
		else if (propertyClass != null)
		{
			if (Number.class.isAssignableFrom(propertyClass))
			{
				iconPath = NUMBER_ICON;
			}
			else if (String.class.isAssignableFrom(propertyClass))
			{
				iconPath = TEXT_ICON;
			}
		}
		else
		{
			iconPath = TEXT_ICON;
		}

		if (iconPath != null)
		{
			return AbstractUIPlugin.imageDescriptorFromPlugin(CoreUIActivator.PLUGIN_ID, iconPath);
		}

		return null;
	}

	/**
	 * Probes frame 1, 2, 3 and so on, stopping at the first index whose lookup returns null.
	 * Frames must therefore be numbered contiguously from 1, since a gap ends the list.
	 */
	private List<ImageDescriptor> getSpinnerIcons()
	{
		List<ImageDescriptor> result = new ArrayList<ImageDescriptor>();

		ImageDescriptor spinnerIcon;
		int i = 1;

		while ((spinnerIcon = AbstractUIPlugin.imageDescriptorFromPlugin(
				CoreUIActivator.PLUGIN_ID,
				SPINNER_ICON.replace("#", Integer.toString(i))))
				!= null)
		{
			result.add(spinnerIcon);
			i++;
		}

		return result;
	}

	protected GridData getControlLayout()
	{
		GridData layout = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// widthHint 0 together with horizontal grab means the control asks for no width of its
		// own: long text does not widen the layout, and the control takes the space left over.
		layout.widthHint = 0;
		return layout;
	}

	protected GridData getLabelLayout()
	{
		return new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	}

	protected GridData getIconLayout()
	{
		GridData iconLayout = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// A fixed 16x16 cell keeps the column stable even before any image is loaded.
		iconLayout.heightHint = 16;
		iconLayout.widthHint = 16;

		return iconLayout;
	}

	protected void selectOnFocus(final Text textControl)
	{
		textControl.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Selecting is deferred until the focus event has been fully processed, so it
				// happens after that event's own handling.
				e.display.asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// The control may be disposed before the deferred runnable runs.
						if (!textControl.isDisposed())
						{
							textControl.setSelection(0, textControl.getText().length());
						}
					}
				});
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				textControl.clearSelection();
			}
		});
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public T getControl()
	{
		return control;
	}

	/**
	 * Subclasses whose tinted widget differs from the main control override this. Tinting, the
	 * background capture and the display lookup all go through it.
	 */
	public Control getValidationControl()
	{
		return control;
	}

	/**
	 * The indicator is created on the first setRequired(true); later calls only toggle its
	 * visibility. The required flag is also read on each validation.
	 */
	public void setRequired(boolean required)
	{
		this.required = required;

		if (requiredIndicator == null && required)
		{
			requiredIndicator = new Label(label.getParent(), SWT.NONE);
			requiredIndicator.setText("* ");
			requiredIndicator.setToolTipText("Required field");

			// compute size to account for lack of layout hint
			requiredIndicator.setSize(requiredIndicator.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			// Places the indicator before the label in the parent's child order.
			requiredIndicator.moveAbove(label);

			GridData requiredIndicatorLayout = new GridData();
			// exclude keeps the indicator out of the grid, so it takes no cell and is positioned
			// only by the listener below.
			requiredIndicatorLayout.exclude = true;
			requiredIndicator.setLayoutData(requiredIndicatorLayout);

			// keep the indicator just left of the label when the label moves
			label.addControlListener(new ControlAdapter()
			{
				@Override
				public void controlMoved(ControlEvent e)
				{
					Point location = label.getLocation();
					// Example: a label at x=100 and an indicator 10 px wide put the indicator at
					// x=90, at the label's y.
					location.x -= requiredIndicator.getSize().x;
					requiredIndicator.setLocation(location);
				}
			});
		}
		else if (requiredIndicator != null)
		{
			requiredIndicator.setVisible(required);
		}
	}

	public void setPropertyClass(Class<?> propertyClass)
	{
		this.propertyClass = propertyClass;
	}

	public Class<?> getPropertyClass()
	{
		return propertyClass;
	}

	/**
	 * Runs from the control's dispose listener. The null checks cover images that were never
	 * created because showIcon was false or the canvas was never painted.
	 */
	protected void dispose()
	{
		if (iconImage != null)
		{
			iconImage.dispose();
		}

		if (invalidImage != null)
		{
			invalidImage.dispose();
		}

		if (validatingImage != null)
		{
			validatingImage.dispose();
		}

		if (spinnerImages != null)
		{
			for (Image image : spinnerImages)
			{
				image.dispose();
			}
		}

		this.colourCache.dispose();
	}

	public void setHelpMessage(DialogPage page, String message)
	{
		PropertyEditor.setHelpMessage(page, message, this.control);
	}

	/**
	 * Shows message in the wizard's help area while any of the given controls has focus and clears
	 * it on focus loss. When the page has no WizardDialogWithHelp, nothing is registered.
	 */
	protected static void setHelpMessage(DialogPage page, final String message, Control... controls)
	{
		final WizardDialogWithHelp helpDialog = WizardDialogWithHelp.getDialogForPage(page);
		if (helpDialog != null)
		{
			for (Control control : controls)
			{
				control.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusGained(FocusEvent e)
					{
						helpDialog.setHelpMessage(message);
					}

					@Override
					public void focusLost(FocusEvent e)
					{
						helpDialog.setHelpMessage(null);
					}
				});
			}
		}
	}

	/**
	 * The width hint is the larger of 61 horizontal dialog units in the dialog font and the
	 * button's preferred width. The GC is disposed once both widths are measured.
	 */
	protected static GridData createButtonLayout(Control button)
	{
		GC gc = new GC(button);
		gc.setFont(JFaceResources.getDialogFont());
		int defaultWidth = Dialog.convertHorizontalDLUsToPixels(gc.getFontMetrics(), 61);

		int computedWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		gc.dispose();

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = Math.max(defaultWidth, computedWidth);
		return data;
	}

	/**
	 * Animation step that reschedules itself through timerExec every FRAME_LENGTH ms while
	 * visible, advancing the frame index and repainting the icon canvas.
	 */
	private class SpinnerAnimator implements Runnable
	{
		private static final int FRAME_LENGTH = 125; // milliseconds

		private int currentFrameIndex = 0;

		private Display display;
		private boolean visible;

		public SpinnerAnimator()
		{
			display = control.getDisplay();
		}

		public boolean isVisible()
		{
			return visible;
		}

		public Image getCurrentFrame()
		{
			// Returns null until initImages has loaded the frames on the first paint.
			return (spinnerImages == null || spinnerImages.isEmpty())
					? null
					: spinnerImages.get(currentFrameIndex % spinnerImages.size());
		}

		public void setVisible(boolean visible)
		{
			// Repeated calls with the same value return early, so only a hidden-to-visible change
			// starts a timer chain and chains never run in parallel.
			if (this.visible == visible)
			{
				return;
			}

			this.visible = visible;

			// Runs one step at once on the UI thread. When hiding, that step repaints without
			// scheduling another, which ends the chain.
			this.display.syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					display.syncExec(SpinnerAnimator.this);
				}
			});
		}

		@Override
		public void run()
		{
			// Wraps the frame index. spinnerImages stays null until the first paint.
			if (spinnerImages != null)
			{
				currentFrameIndex = (currentFrameIndex + 1) % spinnerImages.size();
			}

			if (iconCanvas != null && !iconCanvas.isDisposed())
			{
				iconCanvas.redraw();
			}

			// The chain stops once the spinner is hidden or the control is disposed.
			if (visible && !control.isDisposed())
			{
				display.timerExec(FRAME_LENGTH, this);
			}
		}
	}

	/**
	 * Posted to the UI thread by enableValidation, so it can read the value and background before
	 * handing the check to background threads.
	 */
	private class PropertyEditorValidator implements Runnable
	{
		@Override
		public void run()
		{
			if (defaultBackgroundColour == null)
			{
				defaultBackgroundColour = getValidationControl().getBackground();
			}

			asyncValidate(getValue());
		}

		private void asyncValidate(final String value)
		{
			// Incrementing before the new worker starts makes the id held by every older worker
			// stale.
			final long validationThreadId = ++currentValidationThreadId;

			if (currentValidationThread != null)
			{
				// interrupt only signals the old worker. It may still finish, but the id check
				// then drops its result.
				currentValidationThread.interrupt();
			}

			validating = true;

			// A leading '=' forces expression mode and is stripped before checking. Example:
			// "=x+1" is checked as the expression "x+1", while "abc" with expression false goes to
			// the parameter validator.
			final boolean treatAsExpression = expression || value.startsWith("=");
			final String validationValue = value.startsWith("=") ? value.substring(1) : value;

			final Thread validationThread = currentValidationThread = new Thread()
			{
				@Override
				public void run()
				{
					// Validators are called on this worker thread, not on the UI thread.
					String message = getValidationMessage(validationValue, treatAsExpression);
					// Only the newest request publishes. Example: typing "a" then "ab" quickly
					// gives ids 1 and 2; if the "a" check ends last, id 1 no longer matches 2 and
					// is dropped.
					if (validationThreadId == currentValidationThreadId)
					{
						validating = false;
						validationMessage = message;
						updateValidationLabels(treatAsExpression);
					}
				}
			};

			validationThread.start();

			// spawn new thread to show the validating state if the validation
			// thread does not finish quickly
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Waits at most 150 ms. A worker that finishes sooner has already
						// published, so quick checks never show the validating tint.
						validationThread.join(150);
						if (validationThread.isAlive())
						{
							updateValidationLabels(treatAsExpression);
						}
					}
					catch (InterruptedException e)
					{
					}
				}
			}.start();
		}

		/**
		 * Validators report failure by throwing, and the exception's localized message becomes the
		 * error; null means valid. Blank input is an error only when required; otherwise it is
		 * valid without calling any validator.
		 */
		private String getValidationMessage(String value, boolean treatAsExpression)
		{
			try
			{
				if (value.trim().isEmpty())
				{
					if (required)
					{
						return REQUIRED_PROPERTY_ERROR;
					}
				}
				else
				{
					// validate expression if supported
					if (treatAsExpression)
					{
						if (expressionValidator != null)
						{
							Object expressionResult = expressionValidator.validate(parameterName, value);
							// A String result of the expression is checked again by the parameter
							// validator, and other results skip that step. Without an
							// expressionValidator, expressions pass unchecked.
							if (expressionResult instanceof String && parameterValidator != null)
							{
								parameterValidator.validate(parameterName, (String) expressionResult);
							}
						}
					}
					else if (parameterValidator != null)
					{
						parameterValidator.validate(parameterName, value);
					}
					else
					{
						// validate is reached only when no parameterValidator is set.
						return validate(value);
					}
				}

				return null;
			}
			catch (Exception e)
			{
				return e.getLocalizedMessage();
			}
		}
	}
}
