package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.java.common.IAutomationProxy;

/** Sets the text of a node of a Java application, or appends to it (target, value, append). */
public class JavaSetText extends JavaTargetExecutor {

	@Override
	protected void execute(IAutomationProxy remote, String target, Map<String, Object> arguments) throws Exception {
		String value = (String) arguments.get("value");
		remote.setTextValue(target, value != null ? value : "", (Boolean) arguments.get("append"));
	}
}
