package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationTreeWalker. */
@IID("{4042C624-389C-4AFC-A630-9DF854A541FC}")
public interface IUIAutomationTreeWalker extends Com4jObject {
	@VTID(3)
	IUIAutomationElement getParentElement(IUIAutomationElement element);
}
