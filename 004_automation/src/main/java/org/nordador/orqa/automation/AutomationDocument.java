package org.nordador.orqa.automation;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.nordador.orqa.xpath.XPathDocument;
import org.w3c.dom.Node;

/**
 * Represents the document object for the internal representation 
 * of the application under test. Implements {@link IAdaptable} in order to provide 
 * the {@link AutomationSession} on behalf of which this document was created.
 *
 * @param <S> The type of {@link AutomationSession} for which this {@link AutomationDocument} is returned.
 * 
 * @see AutomationSession#getAdapter(Class)
 * @see AutomationSession#getSessionDocument()
 * @see AutomationElement
 * @see IAdaptable
 */
public abstract class AutomationDocument<S extends AutomationSession> extends XPathDocument implements IAdaptable {
	/**
	 * Set at construction and returned both by getSession and as the AutomationSession adapter.
	 */
	protected final S session;
	
	public AutomationDocument(S session) {
		this.session = session;
	}
	
	public S getSession() {
		return session;
	}
	public String getXmlVersion() {
		return "1.0";
	}
	
	/**
	 * Throws UnsupportedOperationException unless a subclass overrides this method.
	 */
	public List<Node[]> getElementPaths(String xpath) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only the exact AutomationSession class matches. Asking for a subclass type returns null.
		if (adapter == AutomationSession.class) {
			return adapter.cast(session);
		}
		return null;
	}
}
