package org.nordador.orqa.core.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VariableScopeTest {

	private final ExecutionShell shell = new ExecutionShell();
	private final VariableScope scope = new VariableScope(shell);

	@AfterEach
	void closeShell() {
		shell.close();
	}

	@Test
	void evaluatesGroovyWithScopeVariablesAndLastReturnValue() {
		scope.setVariable("price", 20);
		shell.setLastReturnValue(Arrays.asList(1, 2));
		assertEquals(42, scope.evaluate("price * 2 + $lastReturnValue.size()", false));
		// GStrings come back as plain strings, also inside collections
		assertEquals(Arrays.asList("p20"), (List<?>) scope.evaluate("[\"p${price}\"]", false));
	}

	@Test
	void onlyTheReadWriteBindingAssigns() {
		assertThrows(RuntimeException.class, () -> scope.evaluate("total = 5", false));
		scope.evaluate("total = 5", "Assign", true);
		assertEquals(5, scope.getVariable("total"));
	}

	@Test
	void substitutesReferencesOutsideStringLiterals() {
		scope.setVariable("name", "orqa");
		assertEquals("hello orqa", scope.evaulateString("hello ${name}", false));
		assertEquals("f('${name}') + orqa", scope.evaulateString("f('${name}') + ${name}", true));
	}
}
