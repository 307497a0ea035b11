package org.nordador.orqa.core.execution;

import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.CodeVisitorSupport;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.PropertyExpression;
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.syntax.Types;

/**
 * Walks the syntax tree of a Groovy script and reports the variables, properties of variables and indexed elements
 * of variables it reads or assigns. Subclasses override the callbacks they need.
 */
public class ScriptAnalyzer {

	/**
	 * Parses the script and calls the callbacks in source order. Syntax errors are thrown as Groovy's
	 * (unchecked) compilation exceptions.
	 */
	public void parse(String script) {
		CompilationUnit compilationUnit = new CompilationUnit();
		compilationUnit.addSource("AnalyzedScript", script);
		compilationUnit.compile(Phases.CONVERSION);

		Visitor visitor = new Visitor();
		for (ModuleNode module : compilationUnit.getAST().getModules()) {
			module.getStatementBlock().visit(visitor);
			for (ClassNode classNode : module.getClasses()) {
				for (MethodNode method : classNode.getMethods()) {
					// The script class's generated main and run methods hold no code of the script.
					if (method.getCode() != null && !(classNode.isScript()
							&& (method.getName().equals("main") || method.getName().equals("run")))) {
						method.getCode().visit(visitor);
					}
				}
			}
		}
	}

	/**
	 * Called for each reference to a variable.
	 *
	 * @param isAssignment true when the variable is assigned rather than read
	 */
	public void onVariableReference(String variableName, boolean isAssignment) {
	}

	/**
	 * Called for each reference to a property of a variable, e.g. <code>a.b</code>.
	 */
	public void onPropertyReference(String objectName, String propertyName, boolean isAssignment) {
	}

	/**
	 * Called for each reference to an element of a variable with a constant index, e.g. <code>a[0]</code> or
	 * <code>a['key']</code>.
	 */
	public void onArrayReference(String arrayName, Object indexValue, boolean isAssignment) {
	}

	/**
	 * Collects the names of the variables a script refers to.
	 *
	 * @param includeAssignments true to include variables that are only assigned
	 * @return a modifiable set, in order of first reference
	 */
	public static Set<String> collectVariableReferences(String script, final boolean includeAssignments) {
		final Set<String> result = new LinkedHashSet<>();
		new ScriptAnalyzer() {
			@Override
			public void onVariableReference(String variableName, boolean isAssignment) {
				if (includeAssignments || !isAssignment) {
					result.add(variableName);
				}
			}
		}.parse(script);
		return result;
	}

	private class Visitor extends CodeVisitorSupport {

		@Override
		public void visitVariableExpression(VariableExpression expression) {
			onVariableReference(expression.getName(), false);
		}

		@Override
		public void visitPropertyExpression(PropertyExpression expression) {
			reportProperty(expression, false);
			super.visitPropertyExpression(expression);
		}

		@Override
		public void visitBinaryExpression(BinaryExpression expression) {
			int operation = expression.getOperation().getType();
			if (Types.isAssignment(operation)) {
				Expression target = expression.getLeftExpression();
				boolean compound = operation != Types.ASSIGN && operation != Types.EQUAL;
				if (target instanceof VariableExpression) {
					onVariableReference(((VariableExpression) target).getName(), true);
					if (compound) {
						onVariableReference(((VariableExpression) target).getName(), false);
					}
				} else if (target instanceof PropertyExpression) {
					PropertyExpression property = (PropertyExpression) target;
					reportProperty(property, true);
					if (compound) {
						reportProperty(property, false);
					}
					property.getObjectExpression().visit(this);
					property.getProperty().visit(this);
				} else if (target instanceof BinaryExpression
						&& ((BinaryExpression) target).getOperation().getType() == Types.LEFT_SQUARE_BRACKET) {
					BinaryExpression element = (BinaryExpression) target;
					reportElement(element, true);
					if (compound) {
						reportElement(element, false);
					}
					element.getLeftExpression().visit(this);
					element.getRightExpression().visit(this);
				} else {
					target.visit(this);
				}
				expression.getRightExpression().visit(this);
			} else {
				if (operation == Types.LEFT_SQUARE_BRACKET) {
					reportElement(expression, false);
				}
				super.visitBinaryExpression(expression);
			}
		}

		private void reportProperty(PropertyExpression expression, boolean isAssignment) {
			if (expression.getObjectExpression() instanceof VariableExpression
					&& expression.getProperty() instanceof ConstantExpression) {
				onPropertyReference(((VariableExpression) expression.getObjectExpression()).getName(),
						expression.getPropertyAsString(), isAssignment);
			}
		}

		private void reportElement(BinaryExpression expression, boolean isAssignment) {
			if (expression.getLeftExpression() instanceof VariableExpression
					&& expression.getRightExpression() instanceof ConstantExpression) {
				onArrayReference(((VariableExpression) expression.getLeftExpression()).getName(),
						((ConstantExpression) expression.getRightExpression()).getValue(), isAssignment);
			}
		}
	}
}
