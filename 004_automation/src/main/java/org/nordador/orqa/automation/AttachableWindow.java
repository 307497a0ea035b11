/*
 * A listable window that can be attached to or named by URI.
 */
package org.nordador.orqa.automation;

import java.net.URI;

public interface AttachableWindow {
	String getTitle();
	AutomationSession attach() throws Exception;
	URI toOperationUri();
}
