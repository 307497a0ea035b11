/*
 * Abstract session for an application under automation, exposing its process details, window
 * names, a DOM of its contents, and start and stop hooks for event and element capture that
 * deliver to IEventReceiver and IElementReceiver. Its getAdapter only answers Document, by
 * returning getSessionDocument; any other type gives null.
 */
package org.nordador.orqa.automation;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.nordador.orqa.session.Session;
import org.w3c.dom.Document;

public abstract class AutomationSession extends Session implements IAdaptable {
	public abstract List<String> getWindowNames() throws IOException;
	public abstract String getOpIdPrefix();
	public abstract String getCommandLine() throws IOException;
	public abstract String getWorkingDirectory() throws IOException;
	public abstract Integer getProcessId() throws IOException;
	public abstract Document getSessionDocument();
	public abstract void bringToFront() throws Exception;
	public abstract boolean isAlive();
	
	public abstract String getSessionTypeDisplayName();
	public abstract ImageDescriptor getIcon();
	public abstract void startEventCapture(IEventReceiver eventReceiver, boolean recordMouseMoves, boolean recordMouseClicks) throws Exception;
	public abstract void stopEventCapture();
	public abstract void startElementCapture(IElementReceiver elementReceiver) throws Exception;
	public abstract void stopElementCapture();

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Compared by identity, so a request for a subtype or supertype of Document falls through
		// to null.
		if (adapter == Document.class) {
			return adapter.cast(getSessionDocument());
		}
		return null;
	}
}
