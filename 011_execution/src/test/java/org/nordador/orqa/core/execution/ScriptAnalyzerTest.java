package org.nordador.orqa.core.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScriptAnalyzerTest {

	@Test
	void reportsReadsAndAssignmentsOfVariablesPropertiesAndElements() {
		List<String> events = new ArrayList<>();
		new ScriptAnalyzer() {
			@Override
			public void onVariableReference(String variableName, boolean isAssignment) {
				events.add((isAssignment ? "set " : "") + variableName);
			}

			@Override
			public void onPropertyReference(String objectName, String propertyName, boolean isAssignment) {
				events.add((isAssignment ? "set " : "") + objectName + "." + propertyName);
			}

			@Override
			public void onArrayReference(String arrayName, Object indexValue, boolean isAssignment) {
				events.add((isAssignment ? "set " : "") + arrayName + "[" + indexValue + "]");
			}
		}.parse("a = b.c + d[0]; e.f = 1");

		assertEquals(Arrays.asList("set a", "b.c", "b", "d[0]", "d", "set e.f", "e"), events);
	}

	@Test
	void collectsOnlyReadVariablesUnlessAssignmentsAreAsked() {
		assertEquals(Arrays.asList("b", "c"), new ArrayList<>(ScriptAnalyzer.collectVariableReferences("a = b + c", false)));
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(ScriptAnalyzer.collectVariableReferences("a = b + c", true)));
	}
}
