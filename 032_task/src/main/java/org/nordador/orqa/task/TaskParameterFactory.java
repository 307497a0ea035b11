/*
 * Builds executor parameters for a task's declared parameter names by finding, in the task's step
 * tree, the step argument bound to each name and borrowing that argument's descriptor parameter
 * for type and editor details. The constructor walks the steps once, depth first, and each name is
 * resolved at most once, by its first bound argument. `createParameter` then wraps the borrowed
 * parameter, or null, together with the user's metadata. Metadata supplies description, default,
 * choices, validator and any explicit type. The borrowed parameter supplies the type when the
 * metadata type is AUTOMATIC, plus style, value picker and editor factory.
 */
package org.nordador.orqa.task;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordador.orqa.core.Choice;
import org.nordador.orqa.core.ChoiceList;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.registry.ExecutorParameter;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;

public class TaskParameterFactory {

	/**
	 * Task parameter name to the descriptor parameter of the first step argument bound to it;
	 * names with no binding have no entry, so lookups give null.
	 */
	private final Map<String, IExecutorParameter> parameterMap = new HashMap<>();

	public TaskParameterFactory(TaskModel task) {
		// A working copy, so removing resolved names leaves the task's own list untouched;
		// duplicate names collapse into one.
		Set<String> names = new HashSet<>(task.getParameters());
		calculateTypesForNames(names, task);
	}

	public IExecutorParameter createParameter(String name, TaskParameter metadata) {

		// Null when no step binds this name; the wrapper checks for a null parameter in each
		// delegating method.
		IExecutorParameter parameter = parameterMap.get(name);
		return new TaskExecutorParameter(name, parameter, metadata);

	}

	/**
	 * Pre-order walk: a step's own arguments are checked before its children, and resolved names
	 * leave the set, so the first binding found wins; returns as soon as nothing is left to
	 * resolve.
	 */
	private void calculateTypesForNames(Set<String> names, TaskStepParent root) {

		for (TaskStep step : root.getChildren()) {

			// A cheap substring filter on the decoded query; false hits such as name "host" inside
			// "hostname" are harmless because the exact check follows.
			if (uriIsPossibleMatch(step.getUri(), names)) {
				calculateTypesForStepArgs(step, names);
				if (names.isEmpty()) return;
			}

			calculateTypesForNames(names, step);
			if (names.isEmpty()) return;
		}
	}

	/**
	 * An argument value of the form "=name" binds the argument to a task parameter, e.g. argument
	 * "timeout" with value "= wait" trims to "wait" and maps "wait" to the descriptor parameter
	 * named "timeout".
	 */
	private void calculateTypesForStepArgs(TaskStep step, Set<String> names) {

		// Built lazily, so the descriptor's parameters are read only for steps that actually
		// contain a binding.
		Map<String, IExecutorParameter> argParameterMap = null;
		Map<String, String> args = URIUtils.mapFromQueryString(step.getUri().getRawQuery());

		for (Map.Entry<String, String> arg : args.entrySet()) {

			String argName = arg.getKey();
			String argValue = arg.getValue();
			if (!argValue.startsWith("=")) continue;

			argValue = argValue.substring(1).trim();
			if (!names.contains(argValue)) continue;

			if (argParameterMap == null) {
				argParameterMap = new HashMap<>();
				for (IExecutorParameter parameter : step.getDescriptor().getParameters()) {
					argParameterMap.put(parameter.getName(), parameter);
				}
			}

			// If the descriptor has no parameter of this argument's name, null is stored, and the
			// name is still removed, so later steps are not tried for it.
			parameterMap.put(argValue, argParameterMap.get(argName));
			names.remove(argValue);
			if (names.isEmpty()) return;
		}
	}

	private static boolean uriIsPossibleMatch(URI uri, Set<String> names) {

		// Steps with a "file" URI scheme are never searched for bindings.
		if (uri.getScheme().equalsIgnoreCase("file")) return false;
		String queryString = uri.getQuery();
		if (queryString == null) return false;

		for (String name : names) {
			if (queryString.contains(name)) return true;
		}

		return false;
	}

	private static class TaskExecutorParameter extends ExecutorParameter {

		private final IExecutorParameter parameter;
		private final TaskParameter metadata;

		public TaskExecutorParameter(String name, IExecutorParameter parameter, TaskParameter metadata) {
			super(name);
			this.parameter = parameter;
			this.metadata = metadata;
		}

		@Override
		public String getDescription() {
			return metadata == null ? null : metadata.getDescription();
		}

		@Override
		public String getDefault() {
			return metadata == null ? null : metadata.getDefaultValue();
		}

		@Override
		public ChoiceList getChoiceList() {

			// Without metadata, or when its choice text yields an empty list, the inherited choice
			// list is used.
			if (metadata == null) return super.getChoiceList();

			List<String> list = StringUtils.textToList(metadata.getChoiceList());
			if (list.isEmpty()) return super.getChoiceList();

			return new TaskParameterChoiceList(list);
		}

		public String getValidationRegex() {
			return metadata == null ? null : metadata.getValidator();
		}

		@Override
		public Class<?> getMainType() {

			// An explicit metadata type overrides the type borrowed from the step argument.
			if (metadata != null && metadata.getType() != TaskParameter.TaskParameterType.AUTOMATIC) {
				return metadata.getType().getTypeClass();
			}

			return parameter == null ? null : parameter.getMainType();
		}

		@Override
		public String getStyle() {
			return parameter == null ? null : parameter.getStyle();
		}

		@Override
		public IEditorValuePicker createValuePicker() {
			return parameter == null ? null : parameter.createValuePicker();
		}

		@Override
		public IEditorFactory createEditorFactory() {
			return parameter == null ? null : parameter.createEditorFactory();
		}
	}

	private static class TaskParameterChoiceList extends ChoiceList {

		private final Set<Choice> choices;

		public TaskParameterChoiceList(List<String> choices) {

			// Keeps the choices in their given order while dropping repeats, as judged by Choice
			// equality.
			Set<Choice> result = new LinkedHashSet<Choice>();

			for (String choice : choices) {
				result.add(new TaskParameterChoice(choice));
			}

			this.choices = Collections.unmodifiableSet(result);
		}

		public Set<Choice> getChoices() {
			return choices;
		}
	}

	public static class TaskParameterChoice extends Choice {

		public TaskParameterChoice(String name) {
			super(name);
		}

		public Class<? extends ChoiceList> getChoiceListType() {
			return null;
		}
	}
}
