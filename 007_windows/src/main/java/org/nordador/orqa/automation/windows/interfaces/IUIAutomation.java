package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;
import com4j.VTID;

/** UIAutomationCore IUIAutomation (the members Orqa calls, at their vtable slots). */
@IID("{30CBE57D-D9D0-452A-AB13-7AC5AC4825EE}")
public interface IUIAutomation extends Com4jObject {
	@VTID(3)
	int compareElements(IUIAutomationElement el1, IUIAutomationElement el2);

	@VTID(5)
	IUIAutomationElement getRootElement();

	@VTID(8)
	IUIAutomationElement getFocusedElement();

	@VTID(10)
	IUIAutomationElement elementFromHandleBuildCache(int hwnd, IUIAutomationCacheRequest cacheRequest);

	@VTID(11)
	IUIAutomationElement elementFromPointBuildCache(long pt, IUIAutomationCacheRequest cacheRequest);

	@VTID(13)
	IUIAutomationTreeWalker createTreeWalker(IUIAutomationCondition pCondition);

	@VTID(20)
	IUIAutomationCacheRequest createCacheRequest();

	@VTID(21)
	IUIAutomationCondition createTrueCondition();

	@VTID(23)
	IUIAutomationCondition createPropertyCondition(int propertyId, Object value);

	@VTID(28)
	IUIAutomationCondition createOrCondition(IUIAutomationCondition condition1, IUIAutomationCondition condition2);
}
