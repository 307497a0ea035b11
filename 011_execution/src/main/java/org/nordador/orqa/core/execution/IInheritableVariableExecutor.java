package org.nordador.orqa.core.execution;

/**
 * An executor whose result, when assigned to a plain variable name, is also made inheritable by child contexts.
 */
public interface IInheritableVariableExecutor {

	boolean isResultInheritable();
}
