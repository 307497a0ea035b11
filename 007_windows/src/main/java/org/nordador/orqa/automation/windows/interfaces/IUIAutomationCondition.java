package org.nordador.orqa.automation.windows.interfaces;

import com4j.Com4jObject;
import com4j.IID;

/** UIAutomationCore IUIAutomationCondition. */
@IID("{352FFBA8-0973-437C-A61F-F64CAFD81DF9}")
public interface IUIAutomationCondition extends Com4jObject {
}
