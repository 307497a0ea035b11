package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.Holder;
import com4j.IID;
import com4j.ReturnValue;
import com4j.VTID;

/** UIAutomationCore IUIAutomationElement (the members Orqa calls, at their vtable slots). */
@IID("{D22108AA-8AC5-49A5-837B-37BBB3D7591E}")
public interface IUIAutomationElement extends Com4jObject {
	@VTID(3)
	void setFocus();

	@VTID(4)
	int[] getRuntimeId();

	@VTID(8)
	IUIAutomationElementArray findAllBuildCache(TreeScope scope, IUIAutomationCondition condition, IUIAutomationCacheRequest cacheRequest);

	@VTID(9)
	IUIAutomationElement buildUpdatedCache(IUIAutomationCacheRequest cacheRequest);

	@VTID(10)
	Object getCurrentPropertyValue(int propertyId);

	@VTID(12)
	Object getCachedPropertyValue(int propertyId);

	@VTID(16)
	Com4jObject getCurrentPattern(int patternId);

	@VTID(20)
	int currentProcessId();

	@VTID(21)
	int currentControlType();

	@VTID(23)
	String currentName();

	@VTID(26)
	int currentHasKeyboardFocus();

	@VTID(27)
	int currentIsKeyboardFocusable();

	@VTID(29)
	String currentAutomationId();

	@VTID(36)
	int currentNativeWindowHandle();

	/** A RECT; its coordinates are read from the wrapper's packed long[] field "v". */
	@VTID(43)
	Object currentBoundingRectangle();

	/** The POINT packed in a long (x low, y high); gotClickable receives the BOOL. */
	@VTID(84)
	@ReturnValue(index = 0)
	long getClickablePoint(Holder<Integer> gotClickable);
}
