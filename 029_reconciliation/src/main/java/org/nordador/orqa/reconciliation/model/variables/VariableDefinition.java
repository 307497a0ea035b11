package org.nordador.orqa.reconciliation.model.variables;

import java.util.Arrays;
import java.util.List;

import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;

import groovy.lang.Binding;

/**
 * A variable a reconciliation defines for its expressions, e.g. a substitution map. The name may
 * itself be an "=" expression. Its other settings are the {@link EditorSetting} fields of the
 * subclass.
 */
public abstract class VariableDefinition<T> implements Cloneable {

	@EditorSetting(description = "Name", required = true, titular = true)
	private String name = "";

	/**
	 * The kinds of variable definition, each with a public no-arg constructor.
	 */
	public static List<Class<? extends VariableDefinition<?>>> getVariableDefinitionTypes() {
		return Arrays.asList(MapFile.class);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name of the kind of variable, as shown to the user.
	 */
	public abstract String getDisplayName();

	/**
	 * The type of the variable's value.
	 */
	public abstract Class<?> getType();

	/**
	 * Gets the value of the variable; the binding holds the arguments and the variables defined
	 * before it.
	 */
	public abstract T load(Binding binding) throws Exception;

	@SuppressWarnings("unchecked")
	@Override
	public VariableDefinition<T> clone() {
		return (VariableDefinition<T>) EditorSettings.clone(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
