package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationWindowPattern. */
@IID("{0FAEF453-9208-43EF-BBB2-3B485177864F}")
public interface IUIAutomationWindowPattern extends Com4jObject {
	@VTID(3)
	void close();

	@VTID(5)
	void setWindowVisualState(WindowVisualState state);

	@VTID(10)
	WindowVisualState currentWindowVisualState();
}
