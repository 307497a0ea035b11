package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationSelectionItemPattern. */
@IID("{A8EFA66A-0FDA-421A-9194-38021F3578EA}")
public interface IUIAutomationSelectionItemPattern extends Com4jObject {
	@VTID(6)
	int currentIsSelected();
}
