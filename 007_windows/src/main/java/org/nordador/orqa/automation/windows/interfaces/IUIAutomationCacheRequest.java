package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomationCacheRequest. */
@IID("{B32A92B5-BC25-4078-9C08-D7EE95C48E03}")
public interface IUIAutomationCacheRequest extends Com4jObject {
	@VTID(3)
	void addProperty(int propertyId);
}
