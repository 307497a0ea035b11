package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationTogglePattern. */
@IID("{94CF8058-9B8D-4AB9-8BFD-4CD0A33C8C70}")
public interface IUIAutomationTogglePattern extends Com4jObject {
	@VTID(4)
	ToggleState currentToggleState();
}
