package org.nordador.orqa.core.execution.registry;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.ChoiceList;
import org.nordador.orqa.core.execution.enums.EvaluateAs;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.IEditorValidator;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;

/**
 * A parameter for an executor.
 */
public interface IExecutorParameter {

	/**
	 * Gets the parameter name.
	 */
	String getName();

	/**
	 * Gets the parameter label (optional).
	 */
	String getLabel();

	/**
	 * Gets a parameter description.
	 */
	String getDescription();

	/**
	 * Gets a parameter detailed description.
	 */
	String getDetailedDescription();

	/**
	 * Gets a parameter detailed description format.
	 * 
	 * @return preferred format to interpret the detailed description. For example: text, asciidoc, html
	 */
	String getDetailedDescriptionFormat();

	/**
	 * Gets a map of related documentation topics, key: topic name, value: topic url
	 */
	Map<String, URI> getRelatedTopics();

	/**
	 * Gets the first (or primary) parameter type.
	 */
	Class<?> getMainType();

	/**
	 * Gets the parameter types. The types array contains all values that are possible for this parameter. If the type is
	 * a class, this class type is contained in the types array. If it is the result of a Groovy expression, all types
	 * are contained in the array. If parameters are defined with @ParameterTypes, multiple types are contained in the
	 * array. For @ParameterTypes the first entry in the array defines the main type.
	 */
	Class<?>[] getTypes();

	/**
	 * Gets how the value should be evaluated.
	 */
	EvaluateAs getEvaluateAs();

	/**
	 * Gets the choice list for this parameter (may be an empty list);
	 */
	ChoiceList getChoiceList();

	/**
	 * Gets a style which defines an appearance of the parameter (optional).
	 */
	String getStyle();

	/**
	 * Gets the parameter default value.
	 */
	String getDefault();

	/**
	 * Gets a value that specifies whether this parameter can be ommitted.
	 */
	boolean isOptional();

	/**
	 * Gets a value that specifies whether this parameter should be shown only in advanced mode.
	 */
	boolean isAdvanced();

	/**
	 * Gets the minimum value allowed (may be null/unset).
	 */
	BigDecimal getMinValue();

	/**
	 * Gets the maximum value allowed (may be null/unset).
	 */
	BigDecimal getMaxValue();

	/**
	 * Gets the maximum string length allowed (may be null/unset).
	 */
	Integer getMaxLength();

	/**
	 * Gets the regular expression used to validate the parameter value.
	 */
	String getValidationRegex();

	/**
	 * Gets if the parameter value is a Groovy expression that must be evaluated before.
	 */
	boolean isGroovyExpression();

	/**
	 * Gets the parameter icon.
	 */
	ImageDescriptor getIcon();

	/**
	 * Gets if this parameter should be shown in a short summary.
	 */
	boolean allowShortSummary();

	/**
	 * Gets if this parameter is not even appended when executing the executor.
	 */
	boolean isExcludedFromRunArguments();

	/**
	 * Creates a validator for this parameter.
	 */
	IEditorValidator createValidator();

	/**
	 * Creates a value picker for this parameter.
	 */
	IEditorValuePicker createValuePicker();

	/**
	 * Creates the custom editor of this parameter. If no editor is defined, returns null.
	 */
	IEditorFactory createEditorFactory();
}
