/*
 * Builds the property editor for one executor parameter. The editor kind is picked from the
 * parameter's declared extensions, types and name, and the editor is then given validators, the
 * property class and the icon. Declaring a custom editor factory or value picker replaces all
 * type-based choices. When validation is disabled, no validators are created or attached.
 */
package org.nordador.orqa.core.execution.registry;

import java.io.File;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.ChoiceList;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.GroovyExpressionValidator;
import org.nordador.orqa.core.execution.StringParameterValidator;
import org.nordador.orqa.core.execution.dependencies.DependencyDefinition;
import org.nordador.orqa.core.execution.enums.EvaluateAs;
import org.nordador.orqa.core.ui.editors.BooleanPropertyEditor;
import org.nordador.orqa.core.ui.editors.ChoicePropertyEditor;
import org.nordador.orqa.core.ui.editors.EnumPropertyEditor;
import org.nordador.orqa.core.ui.editors.ExtendedPropertyEditor;
import org.nordador.orqa.core.ui.editors.FilePropertyEditor;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.IEditorValidator;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;

public class ParameterEditorFactory {

    public static PropertyEditor<?> createEditor(
            IExecutorParameter parameter,
            Composite parent,
            boolean enableValidation,
            boolean showIcon,
            List<DependencyDefinition> dependencies) {

        final String label = parameter.getLabel();

        final IEditorFactory editorFactory = parameter.createEditorFactory();

        final IEditorValuePicker valuePicker = parameter.createValuePicker();
        
        IEditorValidator parameterValidator = null;
        
        // Declared validators are created only when validation is on; a Groovy validator also gets
        // the dependency list so it can resolve referenced values.
        if (enableValidation) {
            
            parameterValidator = parameter.createValidator();

            if (parameterValidator instanceof GroovyExpressionValidator) {

                ((GroovyExpressionValidator) parameterValidator).setDependencies(dependencies);
            }
            
            // A string-typed parameter without its own validator falls back to the generic string
            // validator.
            if (parameterValidator == null && ExecutionShell.isStringType(parameter.getMainType(), parameter.getEvaluateAs())) {

                parameterValidator = new StringParameterValidator(parameter);
            }
        }
        
        final Class<?> type = parameter.getMainType();
        
        final Class[] allTypes = parameter.getTypes();
        
        final ImageDescriptor iconDescriptor = parameter.getIcon();

        final ChoiceList choiceList = parameter.getChoiceList();

        PropertyEditor<?> editor;

        // First match wins in this order: custom factory, value picker, file type, Boolean, enum,
        // password name, non-empty choice list, plain string. An enum parameter with a
        // password-like name therefore still gets the enum editor.
        if (editorFactory != null) {

            editor = editorFactory.createEditor(label, parent, showIcon);

        } else if (valuePicker != null) {

            editor = new ExtendedPropertyEditor(label, parent, valuePicker, showIcon);

        } else if (isFileType(type)) {

            editor = new FilePropertyEditor(label, parent, showIcon, parameter.getStyle());

            ((FilePropertyEditor) editor).useRelativePath();

        } else if (type == Boolean.class) {

            editor = new BooleanPropertyEditor(label, parent, showIcon);

            editor.setExpression(true);

        } else if (type != null && type.isEnum()) {

            // A free-text value is allowed besides the constants when String is among the declared
            // types, as in "MyEnum,java.lang.String".
            editor = new EnumPropertyEditor(label, parent, (Class) type, showIcon, allowsCustomEnumValue(allTypes));
            
        } else if (PasswordUtils.isPasswordParameter(parameter.getName())) {
            
            editor = new StringPropertyEditor(label, parent, showIcon, SWT.PASSWORD);
            
        } else if (choiceList != null && !choiceList.isEmpty()) {

            editor = new ChoicePropertyEditor(label, parent, choiceList, showIcon);

        } else {

            editor = new StringPropertyEditor(label, parent, showIcon, parameter.getStyle());

            // Non-text types such as Integer are entered as expressions, unless the parameter is
            // evaluated as a string; a parameter with no loadable type stays plain text.
            if (type != String.class && type != Character.class && type != null && parameter.getEvaluateAs() != EvaluateAs.STRING) {

                editor.setExpression(true);
            }
        }
        
        if (enableValidation) {
            
            // Every validated editor gets the Groovy expression validator, while the parameter
            // validator set next may still be null.
            editor.setExpressionValidator(new GroovyExpressionValidator(parameter, dependencies));
            
            editor.setParameterValidator(parameterValidator);
            
            editor.enableValidation();
        }

        // The main type may be null when no declared type could be loaded.
        editor.setPropertyClass(type);

        editor.setIcon(iconDescriptor);
        
        return editor;
    }

    private static boolean isFileType(Class<?> type) {

        // Exact class match only; subclasses of File are not treated as files.
        if (type == File.class || type == IFileStore.class) {

            return true;
        }

        return false;
    }
    
    private static boolean allowsCustomEnumValue(Class[] allTypes) {
        
        // True as soon as any declared type is exactly String.
        for (Class<?> alternative: allTypes) {
            
            if (alternative == String.class) {
                
                return true;
            }
        }
        
        return false;
    }
}
