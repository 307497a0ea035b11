package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationElementArray. */
@IID("{14314595-B4BC-4055-95F2-58F2E42C9855}")
public interface IUIAutomationElementArray extends Com4jObject {
	@VTID(3)
	int length();

	@VTID(4)
	IUIAutomationElement getElement(int index);
}
