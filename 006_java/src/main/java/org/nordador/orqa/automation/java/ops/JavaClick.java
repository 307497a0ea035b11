package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.java.common.IAutomationProxy;

/** Clicks a node of a Java application (target, clickType). */
public class JavaClick extends JavaTargetExecutor {

	@Override
	protected void execute(IAutomationProxy remote, String target, Map<String, Object> arguments) throws Exception {
		remote.click(target, (AutomatableClick) arguments.get("clickType"));
	}
}
