package org.nordador.orqa.core.execution;

import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.ui.editors.IEditorValidator;

/**
 * Checks a plain text parameter value against the parameter's validation regex and maximum length, as the run does.
 */
public class StringParameterValidator implements IEditorValidator {

	private final IExecutorParameter parameter;

	public StringParameterValidator(IExecutorParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public Object validate(String name, String value) throws Exception {
		if (value == null || value.isEmpty()) {
			return value;
		}
		String regex = parameter.getValidationRegex();
		if (regex != null && !RegexUtils.compile(regex).matches(value)) {
			throw new Exception(String.format(ExecutionShell.INVALID_PARAMETER_FORMAT_MESSAGE, name));
		}
		Integer maxLength = parameter.getMaxLength();
		if (maxLength != null && value.length() > maxLength) {
			throw new Exception(String.format(ExecutionShell.MAX_LENGTH_ERROR, name, maxLength));
		}
		return value;
	}

	@Override
	public ImageDescriptor getIcon() {
		return null;
	}

	@Override
	public boolean isExpression() {
		return false;
	}
}
