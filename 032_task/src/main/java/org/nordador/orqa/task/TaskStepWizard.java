/*
 * Shows a wizard for editing one task step's parameters and, when the executor returns a result,
 * the name the result is assigned to. open skips the dialog entirely when there is nothing to
 * edit; otherwise it shows a single ParameterPage and applies a minimum page size remembered in
 * task preferences. When its control is created, the page copies the step's current property
 * values into a string map. The editors then write every edit into that map, and on finish the
 * changed values are written back through the step's property source. When the step belongs to a
 * model, that write-back is run as one model action. Each time the page is resized, the new size
 * is saved as the minimum for the next wizard.
 */
package org.nordador.orqa.task;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.help.IContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.GroovyExpressionValidator;
import org.nordador.orqa.core.execution.dependencies.DependencyDefinition;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.registry.ParameterEditorFactory;
import org.nordador.orqa.core.ui.HelpUtils;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.UIPreferences;
import org.nordador.orqa.core.ui.WizardDialogWithHelp;
import org.nordador.orqa.core.ui.editors.ExtendedPropertyEditor;
import org.nordador.orqa.core.ui.editors.OutputNamePropertyEditor;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

public class TaskStepWizard extends Wizard {

	private final IExecutorDescriptor descriptor;
	private final IContext helpContext;
	private final IPropertySource propertySource;
	private final TaskStep step;
	private final List<DependencyDefinition> dependencies;

	/**
	 * Help is offered when the descriptor has a help context or can be adapted to a URI;
	 * performHelp tries these in the same order.
	 */
	public TaskStepWizard(TaskStep step, List<DependencyDefinition> dependencies) {
		this.step = step;
		this.dependencies = dependencies;
		descriptor = step.getDescriptor();
		helpContext = descriptor.getHelpContext();
		propertySource = step.getAdapter(IPropertySource.class);
		setWindowTitle(descriptor.getName());

		URI contentPageUri = TypeAdapter.adapt(descriptor, URI.class);
		setHelpAvailable(helpContext != null || contentPageUri != null);

	}

	/**
	 * Returns null unless both stored values are positive, so the stored 0 pair written by
	 * setMinPageSize for an invalid size means no minimum.
	 */
	private static Point getMinPageSize() {
		Integer minWidth = TaskPreferences.getStore().getInt(TaskPreferences.MIN_TASK_STEP_WIZARD_WIDTH);
		Integer minHeight = TaskPreferences.getStore().getInt(TaskPreferences.MIN_TASK_STEP_WIZARD_HEIGHT);
		if (minWidth > 0 && minHeight > 0) {
			return new Point(minWidth, minHeight);
		}
		return null;
	}

	/**
	 * Invalid or missing sizes are stored as 0 by 0, and the store is saved right away when it is
	 * persistent and has changes; a failing save is ignored.
	 */
	private static void setMinPageSize(Point minPageSize) {
		if (minPageSize == null || minPageSize.x <= 0 || minPageSize.y <= 0) {
			minPageSize = new Point(0, 0);
		}
		IPreferenceStore taskPreferencesStore = TaskPreferences.getStore();
		taskPreferencesStore.setValue(TaskPreferences.MIN_TASK_STEP_WIZARD_WIDTH, minPageSize.x);
		taskPreferencesStore.setValue(TaskPreferences.MIN_TASK_STEP_WIZARD_HEIGHT, minPageSize.y);
		if (taskPreferencesStore != null && taskPreferencesStore.needsSaving() && taskPreferencesStore instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) taskPreferencesStore).save();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @return true if no dialog is required or ok was clicked, false if cancel
	 *         was clicked
	 */
	public static boolean open(TaskStep step, List<DependencyDefinition> dependencies, Shell shell) {
		IExecutorDescriptor descriptor = step.getDescriptor();
		// Returning true here lets callers treat a step with nothing to edit exactly as if OK had
		// been pressed.
		if (descriptor.getParameters().isEmpty() && !descriptor.hasResult()) {
			return true;
		}

		WizardDialog dialog = new WizardDialogWithHelp(shell, new TaskStepWizard(step, dependencies), true);
		Point minPageSize = getMinPageSize();
		if (minPageSize != null) {
			dialog.setMinimumPageSize(minPageSize);
		}
		if (dialog.open() == Dialog.OK) {
			return true;
		}
		return false;
	}

	@Override
	public void addPages() {
		List<IExecutorParameter> parameters = descriptor.getParameters();
		// One page holds all parameters, including the advanced ones.
		addPage(new ParameterPage("", parameters, dependencies));
	}

	@Override
	public boolean performFinish() {
		// Finishing is wrapped in a Runnable so that the same work can either run inside a model
		// action or run directly.
		Runnable finishAction = new Runnable() {

			@Override
			public void run() {
				for (IWizardPage page : getPages()) {
					if (page instanceof ParameterPage) {
						((ParameterPage) page).performFinish();
					}
				}
			}
		};

		TaskModel model = step.getModel();
		if (model != null) {
			// All parameter changes are applied inside one model action rather than as separate
			// changes.
			model.alterModelAsSingleAction(finishAction);
		} else {
			finishAction.run();
		}
		// Always reports success, so the dialog closes on finish.
		return true;
	}

	/**
	 * Builds the editors for the step's parameters, keeps the edited values as strings, shows
	 * validation messages for the focused editor and writes the changes back on finish.
	 */
	private class ParameterPage extends WizardPage {

		/**
		 * A LinkedHashMap keeps the descriptor's parameter order, which is the display and save
		 * order; a duplicate name keeps its first position but the last parameter.
		 */
		private final Map<String, IExecutorParameter> parameters;
		/**
		 * Holds the string value of every edited property, including the output name. Because
		 * editors are rebuilt from this map, values typed before the advanced section is toggled
		 * survive the rebuild.
		 */
		private final Map<String, String> parameterValues = new HashMap<>();
		private final List<DependencyDefinition> dependencies;
		private Composite parentComposite;
		private ScrolledComposite scrolledComposite;
		/**
		 * Shown or hidden state of the advanced section. It starts from the UI preference, is
		 * flipped locally by the toggle, and is never written back.
		 */
		private boolean showAdvanced = UIPreferences.getStore().getBoolean("core.ui.advanced.showparameters");

		private ParameterPage(String pageName, List<IExecutorParameter> parameters,
				List<DependencyDefinition> dependencies) {
			super(pageName);

			this.parameters = new LinkedHashMap<>();
			for (IExecutorParameter parameter : parameters) {
				this.parameters.put(parameter.getName(), parameter);
			}

			setTitle(TaskStepWizard.this.getWindowTitle());
			this.dependencies = dependencies;

			// The description is set later on the UI thread rather than during construction.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					setDescription(descriptor.getDescription());
				}
			});
		}

		/**
		 * Initialises the editor from the value map and then mirrors each change back into it, so
		 * the map always holds the latest edit.
		 */
		private void linkEditorToValueMap(PropertyEditor<?> propertyEditor, final String propertyName) {
			propertyEditor.setValue(parameterValues.get(propertyName));
			propertyEditor.addChangeListener(new PropertyEditor.PropertyChangeListener() {

				@Override
				public void propertyChanged(String newValue) {
					parameterValues.put(propertyName, newValue);
				}

			});
		}

		private Map<String, PropertyEditor<?>> addParameters(Collection<IExecutorParameter> parameters,
				Composite parameterContainer) {
			Map<String, PropertyEditor<?>> propertyEditors = new LinkedHashMap<>();
			for (IExecutorParameter parameter : parameters) {
				final String parameterName = parameter.getName();
				PropertyEditor<?> parameterEditor = ParameterEditorFactory.createEditor(parameter,
						parameterContainer, true, true, dependencies);
				parameterEditor.setHelpMessage(this, parameter.getDescription());
				// A parameter counts as required only when it has no default and is not optional.
				parameterEditor.setRequired(
						parameter.getDefault() == null && !parameter.isOptional());

				linkEditorToValueMap(parameterEditor, parameterName);
				propertyEditors.put(parameterName, parameterEditor);
			}
			return propertyEditors;
		}

		/**
		 * Throws away the previous scrolled area and rebuilds every editor from parameterValues;
		 * createControl calls it once and each advanced toggle calls it again.
		 */
		private void redrawControls() {
			safeDisposeScrolledComposite();
			scrolledComposite = new ScrolledComposite(parentComposite, SWT.V_SCROLL | SWT.H_SCROLL);
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);

			int marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			int marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			// The three-column grid explains the filler labels below: one completes the Advanced
			// header row, and three form a blank row before the output name.
			GridLayout parameterContainerLayout = new GridLayout(3, false);
			parameterContainerLayout.marginWidth = marginWidth;
			parameterContainerLayout.marginTop = marginHeight;
			parameterContainerLayout.marginBottom = marginHeight + convertVerticalDLUsToPixels(15);

			final Composite parameterContainer = new Composite(scrolledComposite, SWT.NONE);
			parameterContainer.setLayout(parameterContainerLayout);
			parameterContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
			parameterContainer.setFont(scrolledComposite.getParent().getFont());

			// Splits the parameters while keeping their order, so normal parameters are always
			// laid out before advanced ones.
			ArrayList<IExecutorParameter> normalParameters = new ArrayList<>();
			ArrayList<IExecutorParameter> advancedParameters = new ArrayList<>();

			for (IExecutorParameter param : parameters.values()) {
				if (!param.isAdvanced()) {
					normalParameters.add(param);
				} else {
					advancedParameters.add(param);
				}
			}

			Map<String, PropertyEditor<?>> propertyEditors = new LinkedHashMap<>();
			propertyEditors.putAll(addParameters(normalParameters, parameterContainer));

			// The Advanced header appears only when advanced parameters exist, and their editors
			// are created only while showAdvanced is true.
			if (!advancedParameters.isEmpty()) {
				Label label = new Label(parameterContainer, SWT.NULL);
				label.setText("Advanced");
				GridData labelData = new GridData();
				labelData.verticalIndent = 5;
				label.setLayoutData(labelData);

				// The arrow points up while the section is open and down while it is closed; it is
				// recreated on each rebuild.
				final Button advancedButton = new Button(parameterContainer, SWT.ARROW | (showAdvanced ? SWT.UP : SWT.DOWN));
				GridData advancedButtonData = new GridData();
				advancedButtonData.verticalIndent = 5;
				advancedButton.setLayoutData(advancedButtonData);

				Cursor cursor = scrolledComposite.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
				label.setCursor(cursor);
				advancedButton.setCursor(cursor);
				new Label(parameterContainer, SWT.NULL);

				Listener selectionListener = new Listener() {

					@Override
					public void handleEvent(Event event) {
						// Clicking either the label or the arrow flips the state and rebuilds the
						// whole page.
						showAdvanced = !showAdvanced;
						redrawControls();
					}

				};
				advancedButton.addListener(SWT.Selection, selectionListener);
				label.addListener(SWT.MouseUp, selectionListener);

				if (showAdvanced) {
					propertyEditors.putAll(addParameters(advancedParameters, parameterContainer));
				}
			}

			if (descriptor.hasResult()) {
				if (!parameters.isEmpty()) {
					new Label(parameterContainer, SWT.NULL);
					new Label(parameterContainer, SWT.NULL);
					new Label(parameterContainer, SWT.NULL);
				}
				// The output name is stored under the assign-to property and validated as a
				// String-typed Groovy expression that can see the given dependencies.
				final String parameterName = TaskStepPropertySource.ASSIGNTO_PROPERTY;
				PropertyEditor<?> parameterEditor = new OutputNamePropertyEditor("Output Name", parameterContainer, true);
				parameterEditor.setExpressionValidator(new GroovyExpressionValidator(false, String.class, dependencies));
				parameterEditor.enableValidation();
				propertyEditors.put(parameterName, parameterEditor);
				linkEditorToValueMap(parameterEditor, parameterName);
			}

			// Registered after the output name editor is added, so that editor also reports its
			// messages to the page.
			addValidationListener(propertyEditors.values());

			// Extended editors receive the complete map of this page's editors.
			for (PropertyEditor<?> parameterEditor : propertyEditors.values()) {
				if (parameterEditor instanceof ExtendedPropertyEditor) {
					((ExtendedPropertyEditor) parameterEditor).setPropertyPageEditors(propertyEditors);
				}
			}

			// Mnemonics are generated only after all controls exist, and they avoid characters
			// already used elsewhere in the shell.
			MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(parameterContainer);
			mnemonicGenerator.identifyUsedCharacters(getShell());
			mnemonicGenerator.generateMnemonics();

			parameterContainer.layout(true, true);
			// The computed size becomes the scrolling minimum, so scroll bars appear only when the
			// visible area is smaller than it.
			Point minSize = parameterContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			minSize.y -= 26;
			scrolledComposite.setMinSize(minSize);
			scrolledComposite.setContent(parameterContainer);
			// The page control is replaced on every rebuild, so the wizard always refers to the
			// current scrolled area.
			setControl(scrolledComposite);
			parentComposite.layout(true, true);
		}

		private void safeDisposeScrolledComposite() {
			if (scrolledComposite != null) {
				scrolledComposite.dispose();
			}
		}

		/**
		 * Keeps the latest error and info message of each editor, so moving focus to an editor
		 * shows that editor's own messages.
		 */
		private void addValidationListener(Collection<PropertyEditor<?>> parameterEditors) {

			final Map<PropertyEditor<?>, String> validationErrors = new HashMap<>();
			final Map<PropertyEditor<?>, String> validationInfo = new HashMap<>();
			PropertyEditor.PropertyEditorValidationListener propertyValidationListener = (errorMessage, infoMessage, source) -> {
				// The required-property error is recorded as no error, so empty required fields do
				// not show an error message on the page.
				if ("This is a required property.".equals(errorMessage)) {
					errorMessage = null;
				}
				validationErrors.put(source, errorMessage);
				validationInfo.put(source, infoMessage);

				// A message arriving from an editor that does not have focus is only stored; it is
				// shown when that editor gains focus.
				if (source.getValidationControl().isFocusControl()) {
					setErrorMessage(errorMessage);
					setMessage(infoMessage);
				}

			};

			for (PropertyEditor<?> parameterEditor : parameterEditors) {
				parameterEditor.setValidationListener(propertyValidationListener);

				parameterEditor.getValidationControl().addListener(SWT.FocusIn, (event) -> {
					setErrorMessage(validationErrors.get(parameterEditor));
					setMessage(validationInfo.get(parameterEditor));
				});
			}

		}

		@Override
		public void createControl(Composite parent) {
			// Fills the value map before any editor exists, since linkEditorToValueMap reads its
			// initial values from it.
			for (IExecutorParameter parameter : parameters.values()) {
				String parameterName = parameter.getName();
				Object parameterValue = propertySource.getPropertyValue(parameterName);
				parameterValues.put(parameterName, String.valueOf(parameterValue));
			}

			if (descriptor.hasResult()) {
				final String parameterName = TaskStepPropertySource.ASSIGNTO_PROPERTY;
				String parameterValue = String.valueOf(propertySource.getPropertyValue(parameterName));
				parameterValues.put(parameterName, parameterValue);
			}

			initializeDialogUnits(parent);
			parentComposite = parent;

			redrawControls();
			// The first paint only records the size. After that, each paint with a different page
			// size stores that size, with height plus 2, as the new minimum in preferences.
			parent.addListener(SWT.Paint, new Listener() {

				private Point lastSize;

				@Override
				public void handleEvent(Event event) {
					final Composite page = parent.getParent();
					Point pageSize = page.getSize();
					pageSize.y += 2;
					if (lastSize != null && !lastSize.equals(pageSize)) {
						setMinPageSize(pageSize);
					}
					lastSize = pageSize;
				}
			});
		}

		@Override
		public void performHelp() {
			// Descriptor-specific help is tried first, and the help context is used only if that
			// shows nothing.
			if (!HelpUtils.displayHelp(descriptor)) {
				HelpUtils.displayHelp(helpContext);
			}
		}

		/**
		 * Performs processing to save the changes made in this {@link TaskStep} property page.
		 */
		public void performFinish() {
			for (String parameter : parameters.keySet()) {
				saveParameter(parameter);
			}
			if (descriptor.hasResult()) {
				saveParameter(TaskStepPropertySource.ASSIGNTO_PROPERTY);
			}
		}

		/**
		 * Writes only non-null values that differ from the current one. Example: with default "10"
		 * and current value "5", entering "10" stores "". The output name has no parameter entry,
		 * so it never gets this default substitution.
		 */
		private void saveParameter(String parameterName) {
			Object parameterValue = propertySource.getPropertyValue(parameterName);
			Object newParameterValue = parameterValues.get(parameterName);
			if (newParameterValue != null && !newParameterValue.equals(parameterValue)) {
				IExecutorParameter parameter = parameters.get(parameterName);
				String defaultValue = parameter != null ? parameter.getDefault() : null;
				if (defaultValue != null && defaultValue.equals(newParameterValue)) {
					/* a value equal to the default is stored as empty */
					newParameterValue = "";
				}
				propertySource.setPropertyValue(parameterName, newParameterValue);
			}
		}

	}

}
