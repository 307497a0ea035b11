package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.java.common.IAutomationProxy;

/** Selects a node of a Java application: a list entry, a tab, ... (target, replace). */
public class JavaSelect extends JavaTargetExecutor {

	@Override
	protected void execute(IAutomationProxy remote, String target, Map<String, Object> arguments) throws Exception {
		remote.select(target, (Boolean) arguments.get("replace"));
	}
}
