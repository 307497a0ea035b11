package org.nordador.orqa.core.execution.registry;

import java.math.BigDecimal;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.ChoiceList;
import org.nordador.orqa.core.execution.enums.EvaluateAs;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.IEditorValidator;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;

/**
 * A parameter known only by its name, for executors that read their parameters from a file: a required text
 * parameter labelled with its name. Subclasses override what they know more about.
 */
public class ExecutorParameter implements IExecutorParameter {

	private final String name;

	public ExecutorParameter(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getDetailedDescription() {
		return null;
	}

	@Override
	public String getDetailedDescriptionFormat() {
		return null;
	}

	@Override
	public Map<String, URI> getRelatedTopics() {
		return Collections.emptyMap();
	}

	@Override
	public Class<?> getMainType() {
		return String.class;
	}

	@Override
	public Class<?>[] getTypes() {
		Class<?> mainType = getMainType();
		return mainType == null ? new Class<?>[0] : new Class<?>[] { mainType };
	}

	@Override
	public EvaluateAs getEvaluateAs() {
		return null;
	}

	@Override
	public ChoiceList getChoiceList() {
		return ChoiceList.fromChoiceClass(getMainType());
	}

	@Override
	public String getStyle() {
		return null;
	}

	@Override
	public String getDefault() {
		return null;
	}

	@Override
	public boolean isOptional() {
		return false;
	}

	@Override
	public boolean isAdvanced() {
		return false;
	}

	@Override
	public BigDecimal getMinValue() {
		return null;
	}

	@Override
	public BigDecimal getMaxValue() {
		return null;
	}

	@Override
	public Integer getMaxLength() {
		return null;
	}

	@Override
	public String getValidationRegex() {
		return null;
	}

	@Override
	public boolean isGroovyExpression() {
		return false;
	}

	@Override
	public ImageDescriptor getIcon() {
		return null;
	}

	@Override
	public boolean allowShortSummary() {
		return true;
	}

	@Override
	public boolean isExcludedFromRunArguments() {
		return false;
	}

	@Override
	public IEditorValidator createValidator() {
		return null;
	}

	@Override
	public IEditorValuePicker createValuePicker() {
		return null;
	}

	@Override
	public IEditorFactory createEditorFactory() {
		return null;
	}
}
