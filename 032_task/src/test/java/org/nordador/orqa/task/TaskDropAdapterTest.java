package org.nordador.orqa.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.URI;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.junit.jupiter.api.Test;

/**
 * Where pasted and dropped steps go, and that they are copies.
 */
class TaskDropAdapterTest {

	private static TaskStep step(String name) {
		TaskStep step = new TaskStep(URI.create("op://core.group"));
		step.setName(name);
		return step;
	}

	private static List<String> names(TaskStepParent parent) {
		return parent.getChildren().stream().map(TaskStep::getName).toList();
	}

	@Test
	void copiesGoBeforeOrAfterTheTargetOrAtTheEnd() {
		TaskModel model = new TaskModel();
		TaskStep a = step("a");
		TaskStep b = step("b");
		model.addChild(a);
		model.addChild(b);

		TaskDropAdapter.insertData(model, null, new StructuredSelection(a), ViewerDropAdapter.LOCATION_BEFORE, b, false);
		TaskDropAdapter.insertData(model, null, new StructuredSelection(b), ViewerDropAdapter.LOCATION_AFTER, a, false);
		TaskDropAdapter.insertData(model, null, new StructuredSelection(a), ViewerDropAdapter.LOCATION_NONE, null, false);

		assertEquals(List.of("a", "b", "a", "b", "a"), names(model));
		assertNotEquals(a.getId(), model.getChildren().get(2).getId());
	}

	@Test
	void aStepWhoseParentIsDroppedTooComesOnlyWithIt() {
		TaskModel model = new TaskModel();
		TaskStep parent = step("parent");
		TaskStep child = step("child");
		parent.addChild(child);
		model.addChild(parent);

		TaskDropAdapter.insertData(model, null, new StructuredSelection(List.of(parent, child)), ViewerDropAdapter.LOCATION_NONE, null, false);

		assertEquals(List.of("parent", "parent"), names(model));
		assertEquals(List.of("child"), names(model.getChildren().get(1)));
	}
}
