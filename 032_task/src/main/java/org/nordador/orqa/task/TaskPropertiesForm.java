/*
 * Builds an SWT form for editing a task model's description and its parameter list, each section
 * created only when its constructor flag is set. Edits flow from the description editor and from
 * the parameter table's cell setters and reorder callback into descriptionChanged and
 * parametersChanged. Those methods write to the model only when the widget state differs from it.
 * refresh works the other way, reloading the widgets from the model when they differ. The model
 * holds parameters as a list of names plus a name-keyed metadata map, and the two static helpers
 * convert between that form and the table's list of TaskParameter copies.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;

public class TaskPropertiesForm extends Composite {

    /**
     * Null unless includeDescription was set, so every use is guarded by that flag or reached only
     * through the editor's own listener.
     */
    private PropertyEditor<Text> descriptionEditor;
    /**
     * Null unless includeParameters was set; parametersChanged and haveParametersChanged use it
     * unguarded because only the table's own callbacks reach them.
     */
    private TableControl<TaskParameter> parameterTable;
    private TaskModel model;

    /**
     * Fixed at construction; these flags decide which widgets exist and guard refresh and both
     * public getters.
     */
    private boolean includeParameters;
    private boolean includeDescription;

    public TaskPropertiesForm(Composite parent, TaskModel model, boolean includeParameters, boolean includeDescription) {
        super(parent, SWT.NONE);
        
        this.model = model;
        this.includeParameters = includeParameters;
        this.includeDescription = includeDescription;
        
        // Single column with zero margins, so the form lies flush inside its parent and the
        // sections stack vertically.
        GridLayout rootLayout = new GridLayout(1, false);
        rootLayout.marginWidth = 0;
        rootLayout.marginHeight = 0;
        
        setLayout(rootLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setFont(parent.getFont());
        
        if (includeDescription) {
            descriptionEditor = new StringPropertyEditor("Description", this, false, SWT.MULTI);
            // A null model description is shown as an empty string, and hasDescriptionChanged
            // treats null and "" as equal, so this initial value never counts as an edit.
            descriptionEditor.setValue(model.getDescription() != null ? model.getDescription() : "");
            descriptionEditor.addChangeListener(new PropertyEditor.PropertyChangeListener() {
                @Override
                public void propertyChanged(String newValue) {
                    descriptionChanged();
                }
            });
            
            GridData descriptionEditorLayout = (GridData)descriptionEditor.getControl().getLayoutData();
            // The description box takes spare height only when no parameter table follows to take
            // it instead.
            descriptionEditorLayout.grabExcessVerticalSpace = !includeParameters;
            descriptionEditorLayout.heightHint = 100;
        }
        
        if (includeParameters) {
            Label tableLabel = new Label(this, SWT.NONE);
            tableLabel.setText("Parameters:");
            
            parameterTable = new TableControl<TaskParameter>(this, SWT.BORDER, false);
            parameterTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
            
            GridData paramaterTableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
            paramaterTableLayoutData.heightHint = 200;
            parameterTable.setLayoutData(paramaterTableLayoutData);
            
            parameterTable.enableEditingSupport(TaskParameter.class);
            parameterTable.enableReordering();
            parameterTable.addReorderListener(new TableControl.IReorderListener<TaskParameter>() {
                
                @Override
                public boolean tableAboutToBeReordered(List<TaskParameter> selection, TaskParameter insertionParent, int insertionIndex) {
                    return true;
                }
                
                @Override
                public void tableReordered(List<TaskParameter> newOrder) {
                    parametersChanged();
                }
            });
            
            // Each column's setText writes into the row object and then calls parametersChanged,
            // so every cell edit is pushed to the model straight away.
            parameterTable.new Column("Name", SWT.LEFT, 1, 150) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getName();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    element.setName(value);
                    parametersChanged();
                }
                
            };
            
            parameterTable.new Column("Description", SWT.LEFT, 2, 150) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getDescription();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    element.setDescription(value);
                    parametersChanged();
                }
                
            };
            
            parameterTable.new Column("Default", SWT.LEFT, 2, 150) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getDefaultValue();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    element.setDefaultValue(value);
                    parametersChanged();
                }
                
                @Override
                protected boolean isPassword(TaskParameter element) {
                    // The default value is masked only when both name and default are set and
                    // PasswordUtils recognises the name as a password parameter.
                    if (element.getName() != null && element.getDefaultValue() != null && PasswordUtils.isPasswordParameter(element.getName())) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                
            };
            
            parameterTable.new Column("Choice List", SWT.LEFT, 2, 150) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getChoiceList();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    element.setChoiceList(value);
                    parametersChanged();
                }
                
            };
            
            parameterTable.new Column("Validation Regex", SWT.LEFT, 2, 150) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getValidator();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    element.setValidator(value);
                    parametersChanged();
                }
                
            };
            
            // The Type column is given the display names of TaskParameterType, and edits are
            // mapped back through fromDisplayName.
            parameterTable.new Column("Type", SWT.LEFT, 2, 150, TaskParameter.TaskParameterType.displayValues(), false) {
                @Override
                protected String getText(TaskParameter element) {
                    return element.getType().getDisplayName();
                }
                
                @Override
                protected void setText(TaskParameter element, String value) {
                    try {
                        // A display name that maps to null leaves the type unchanged. Any
                        // exception thrown here is discarded, which also skips parametersChanged.
                        TaskParameter.TaskParameterType newType = TaskParameter.TaskParameterType.fromDisplayName(value);
                        if (newType != null) {
                            element.setType(newType);
                        }
                        
                        parametersChanged();
                    } catch (Exception ex) { }
                }
                
            };
            
            // The table works on copies from getTaskParameters, so cell edits don't touch the
            // model's metadata objects until setTaskParameters copies them back.
            parameterTable.setInput(getTaskParameters(model));
        }

        // Runs after all child widgets exist, so mnemonics cover every label and avoid characters
        // already used elsewhere in the shell.
        MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(this);
        mnemonicGenerator.identifyUsedCharacters(getShell());
        mnemonicGenerator.generateMnemonics();
    }

    public TableControl<TaskParameter> getParameterTable() {
        return parameterTable;
    }

    public void refresh() {
        // setInput runs only when the model really differs, so an unchanged table is not reloaded.
        if (includeParameters && haveParametersChanged()) {
            parameterTable.setInput(getTaskParameters(model));
            parameterTable.refresh();
        }
        
        if (includeDescription && hasDescriptionChanged()) {
            descriptionEditor.setValue(model.getDescription() != null ? model.getDescription() : "");
        }
    }
    
    private boolean hasDescriptionChanged() {
        // Null on either side is treated as "", so a null model description and an empty editor
        // compare as equal.
        String modelDescription = model.getDescription();
        String editorDescription = descriptionEditor.getValue();
        
        if (modelDescription == null) {
            modelDescription = "";
        }
        
        if (editorDescription == null) {
            editorDescription = "";
        }
        
        return !modelDescription.equals(editorDescription);
    }
    
    final void descriptionChanged() {
        // The model receives the editor's value unchanged, and only when it differs from the
        // model's.
        if (hasDescriptionChanged()) {
            model.setDescription(descriptionEditor.getValue());
        }
    }
    
    final void parametersChanged() {
        if (haveParametersChanged()) {
            setTaskParameters(parameterTable.getInput(), model);
        }
    }
    
    private boolean haveParametersChanged() {
        // The table's live list is compared with a freshly built model list. Order counts: [x, y]
        // against [y, x] reports a change.
        List<TaskParameter> a = parameterTable.getInput();
        List<TaskParameter> b = getTaskParameters(model);
        
        if (a != null && b != null) {
            // remove all parameters with < null > name
            a = removeBlankParameters(a);
            b = removeBlankParameters(b);
            
            // A different count after filtering means a parameter was added or removed. For
            // example, table [a, unnamed, b] against model [a, b] leaves two on each side, and the
            // pairs are then compared with parametersAreEqual.
            if (a.size() != b.size()) {
                return true;
            }
            
            for (int i = 0; i < a.size(); i++) {
                TaskParameter paramA = a.get(i);
                TaskParameter paramB = b.get(i);
                
                if (!TaskParameter.parametersAreEqual(paramA, paramB)) {
                    return true;
                }
            }
            
            return false;
        }
        else if (a == null && b == null) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Drops null entries and entries without a name, returning a new list and leaving the input
     * untouched.
     */
    private static List<TaskParameter> removeBlankParameters(List<TaskParameter> taskParameters) {
        List<TaskParameter> result = new ArrayList<TaskParameter>();
        
        for (TaskParameter entry : taskParameters) {
            if (entry != null) {
                if (entry.getName() != null) {
                    result.add(entry);
                }
            }
        }
        
        return result;
    }

    /**
     * Follows the model's name order. Each name yields a copy of its metadata entry, or a bare
     * TaskParameter(name) when none exists. For example, names [x, y] with metadata {y} gives [new
     * x, copy of y]. Null names yield an empty list, never null.
     */
    private static List<TaskParameter> getTaskParameters(TaskModel model) {
        List<TaskParameter> parameters = new ArrayList<TaskParameter>();
        
        List<String> names = model.getParameters();
        Map<String, TaskParameter> metadata = model.getMetadata();
        
        if (names != null) {
            for (String name : names) {
                TaskParameter parameter = metadata != null ? metadata.get(name) : null;
                TaskParameter parameterCopy = parameter != null ? parameter.copy() : new TaskParameter(name);
                parameters.add(parameterCopy);
            }
        }
        
        return parameters;
    }
    
    /**
     * Inverse of getTaskParameters; the list and its elements must be non-null. Rows without a
     * name are skipped. A duplicate name is listed twice, but only its last row's metadata is
     * kept.
     */
    public static void setTaskParameters(List<TaskParameter> parameters, TaskModel model) {
        
        List<String> names = new ArrayList<String>();
        Map<String, TaskParameter> metadata = new HashMap<String, TaskParameter>();
        
        for (TaskParameter parameter : parameters) {
            if (parameter.getName() != null) {
                names.add(parameter.getName());
                
                // Metadata is stored only when some field differs from a bare parameter, so a
                // named AUTOMATIC parameter with no other values appears in names alone.
                if (parameter.getDescription() != null || parameter.getDefaultValue() != null || parameter.getChoiceList() != null || parameter.getValidator() != null || parameter.getType() != TaskParameter.TaskParameterType.AUTOMATIC) {
                    metadata.put(parameter.getName(), parameter.copy());
                }
            }
        }

        // An empty list or map is stored as null rather than as an empty collection.
        model.setParameters(names.isEmpty() ? null : names);
        model.setMetadata(metadata.isEmpty() ? null : metadata);
    }
    
    public String getTaskDescription() {
        // Returns null when the description section was not built.
        return includeDescription ? descriptionEditor.getValue() : null;
    }
    
    public List<TaskParameter> getTaskParameters() {
        // Returns the table's live input list rather than a copy, or null when the parameter
        // section was not built.
        return includeParameters ? parameterTable.getInput() : null;
    }

}
