/*
 * Wizard that asks the user for an executor descriptor's run parameters before it runs. Its single
 * ParameterPage builds one editor per parameter from RunHandler.getRunParameters. Each editor is
 * prefilled from an instance-scope preference kept per descriptor and parameter, or else from the
 * parameter default. Validation messages are kept per editor and shown for whichever editor has
 * focus. On finish the page collects the values into returnParameters and writes them back as
 * preferences. Until then, and after a cancel, getParameters returns null, which RunHandler takes
 * as a sign not to run.
 */
package org.nordador.orqa.core.execution;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.registry.ParameterEditorFactory;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.WizardDialogWithHelp;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

/**
 * Prompts the user for parameters required for task execution.
 */
public class RunDialog extends Wizard {
    private static final String WINDOW_TITLE = "Run Task %s";

    /**
     * Shared preference node; keys come from preferenceName, so the same parameter name is
     * remembered separately for each descriptor.
     */
    private final ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
            "org.nordador.orqa.execution");

    private static final Logger LOG = Logger.getLogger(RunDialog.class);

    private final IExecutorDescriptor descriptor;
    /**
     * Stays null unless the page's performFinish runs, which is how callers detect a cancelled
     * dialog.
     */
    private Map<String, String> returnParameters = null;

    /**
     * The descriptor's URI text, used as the prefix of every preference key.
     */
    String descriptorKey;

    public RunDialog(IExecutorDescriptor descriptor) {
        this.descriptor = descriptor;
        descriptorKey = descriptor.getURI(null).toString();
    }

    @Override
    public String getWindowTitle() {
        return String.format(WINDOW_TITLE, descriptor.getName());
    }

    /**
     * Open the wizard dialog.
     * 
     * @param parentShell
     *            Shell of the parent
     * @return True if the dialog finished, false otherwise
     */
    public boolean open(Shell parentShell) {
        // Blocks until the dialog closes; pressing Finish is what yields Window.OK.
        WizardDialog dialog = new WizardDialogWithHelp(parentShell, this);

        if (dialog.open() == Window.OK) {
            return true;
        }

        return false;
    }

    @Override
    public void addPages() {
        addPage(new ParameterPage(RunHandler.getRunParameters(descriptor)));
    }

    @Override
    public boolean performFinish() {
        // Finish copies the values out of each ParameterPage; returning true lets the dialog close
        // with OK.
        for (IWizardPage page : getPages()) {
            if (page instanceof ParameterPage) {
                ((ParameterPage) page).performFinish();
            }
        }

        return true;
    }

    public Map<String, String> getParameters() {
        return returnParameters;
    }

    private class ParameterPage extends WizardPage {
        private final List<IExecutorParameter> parameters;
        private final Map<String, PropertyEditor<?>> parameterEditors;

        /**
         * The description is set later through asyncExec on the display thread, after the
         * constructor has returned.
         */
        protected ParameterPage(List<IExecutorParameter> parameters) {
            super("");
            this.parameters = parameters;
            this.parameterEditors = new HashMap<>();
            setTitle(RunDialog.this.getWindowTitle());
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    setDescription(descriptor.getDescription());
                }
            });
        }

        @Override
        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            int marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            int marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);

            ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);

            // Three columns of unequal width; the editors created below add their controls to this
            // container, and the bottom margin gets an extra 15 dialog units.
            GridLayout parameterContainerLayout = new GridLayout(3, false);
            parameterContainerLayout.marginWidth = marginWidth;
            parameterContainerLayout.marginTop = marginHeight;
            parameterContainerLayout.marginBottom = marginHeight
                    + convertVerticalDLUsToPixels(15);

            Composite parameterContainer = new Composite(scrolledComposite, SWT.NONE);
            parameterContainer.setLayout(parameterContainerLayout);
            parameterContainer.setFont(parent.getFont());

            Map<PropertyEditor<?>, String> validationErrors = new HashMap<>(); //Validation messages per parameter
            Map<PropertyEditor<?>, String> validationInfo = new HashMap<>(); //Information hints for the parameters
            // Records every editor's latest messages but shows them only when that editor holds
            // focus. The required-property error is recorded as null, so an empty required field
            // shows no error on this page.
            PropertyEditor.PropertyEditorValidationListener propertyValidationListener = (errorMessage, infoMessage, source) -> {
                if ("This is a required property.".equals(errorMessage)) {
                    errorMessage = null;
                }

                validationErrors.put(source, errorMessage);
                validationInfo.put(source, infoMessage);

                // Only apply message change if the field having its message updated
                // is the one that's currently being edited.
                if (source.getValidationControl().isFocusControl()) {
                    setErrorMessage(errorMessage);
                    setMessage(infoMessage);
                }
            };

            for (IExecutorParameter parameter : parameters) {
                String parameterName = parameter.getName();

                // A stored preference comes first, then the parameter default, then an empty
                // string. An empty stored value counts as missing, e.g. a stored '' with default
                // '30' shows '30'.
                String parameterValue = store.getString(preferenceName(parameterName));
                if (parameterValue == null || "".equals(parameterValue)) {
                    parameterValue = parameter.getDefault();
                }
                if (parameterValue == null) {
                    parameterValue = "";
                }

                final PropertyEditor<?> parameterEditor = ParameterEditorFactory.createEditor(parameter,
                        parameterContainer, true, true, null);

                parameterEditor.setValue(parameterValue);
                parameterEditor.setHelpMessage(this, parameter.getDescription());
                parameterEditor.setValidationListener(propertyValidationListener);

                // Shows the editor's messages when its validation control gains focus
                parameterEditor.getValidationControl().addListener(SWT.FocusIn, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        setMessage(validationInfo.get(parameterEditor));
                        setErrorMessage(validationErrors.get(parameterEditor));
                    }
                });

                // Keyed by name, so if two parameters share a name, both read the later editor at
                // finish.
                parameterEditors.put(parameterName, parameterEditor);
            }

            MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(parameterContainer);
            // Avoid mnemonics already used elsewhere in the dialog.
            mnemonicGenerator.identifyUsedCharacters(this.getShell());
            mnemonicGenerator.generateMnemonics();

            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);

            // Compute and set minimum size
            parameterContainer.layout(true, true);
            // The preferred size, reduced in height, becomes the minimum size below which the
            // scrolled composite shows scroll bars.
            Point minSize = parameterContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            minSize.y -= 26;
            scrolledComposite.setMinSize(minSize);
            scrolledComposite.setContent(parameterContainer);
            setControl(scrolledComposite);
        }

        /**
         * Builds returnParameters sorted by name. An editor value of null skips the parameter and
         * leaves its preference unchanged, while an empty value falls back to the default. A value
         * equal to the default is left out of the map and its preference is reset, e.g. default
         * '30' entered as '30' is not returned. Any other value is returned and stored, except
         * password parameters, which are returned but not persisted.
         */
        public void performFinish() {
            returnParameters = new TreeMap<>();
            Object newParameterValue;

            for (IExecutorParameter parameter : parameters) {
                String parameterName = parameter.getName();
                Object defaultValue = parameter.getDefault();
                PropertyEditor<?> parameterEditor = parameterEditors.get(parameterName);
                newParameterValue = parameterEditor.getValue();

                if (newParameterValue != null && newParameterValue.toString().isEmpty() && defaultValue != null) {
                    // Property was left empty, but there's a default value for it, so use that.
                    newParameterValue = defaultValue;
                }

                if (newParameterValue != null) {
                    if (newParameterValue.equals(defaultValue)) {
                        store.setToDefault(preferenceName(parameterName));
                    } else {
                        returnParameters.put(parameterName, newParameterValue.toString());

                        if (!PasswordUtils.isPasswordParameter(parameterName)) {
                            store.setValue(preferenceName(parameterName), newParameterValue.toString());
                        }
                    }
                }
            }

            // A failed save is only logged; the collected parameters are still returned to the
            // caller.
            try {
                store.save();
            } catch (IOException ex) {
                LOG.error(ex.getClass().getSimpleName(), ex);
            }
        }
    }

    private String preferenceName(String parameter) {
        return String.format("%s - %s", descriptorKey, parameter);
    }
}
