package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationValuePattern. */
@IID("{A94CD8B1-0844-4CD6-9D2D-640537AB39E9}")
public interface IUIAutomationValuePattern extends Com4jObject {
	@VTID(3)
	void setValue(String val);

	@VTID(4)
	String currentValue();
}
