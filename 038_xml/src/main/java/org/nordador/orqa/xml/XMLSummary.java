package org.nordador.orqa.xml;

import java.io.Serializable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.nordador.orqa.core.XMLUtils;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.w3c.dom.Node;

/**
 * Holds the node's serialized text, computed once at construction, so the summary needs no live
 * DOM later.
 */
public class XMLSummary implements ISummary, Serializable {
	
	private static final long serialVersionUID = 7657851270016892785L;
	
	private String summaryString;
	
	public XMLSummary(Node node) {
		try {
			summaryString = XMLUtils.xmlToString(node, true, true);
		} catch (Exception e) {
			// A failed serialization shows the exception text instead, so building a summary does
			// not throw.
			summaryString = e.toString();
		}
	}
	
	public Control createViewer(Composite parent) {
		Text textControl = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		textControl.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		textControl.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		textControl.setText(summaryString);
		
		return textControl;
	}
	
	/**
	 * Adapter factory that turns any DOM Node into an XMLSummary. Every other request returns
	 * null.
	 */
	public static class NodeAdapterFactory implements IAdapterFactory {
		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			if (adaptableObject instanceof Node && adapterType == ISummary.class) {
				return adapterType.cast(new XMLSummary((Node) adaptableObject));
			}
			
			return null;
		}

		@Override
		public Class<?>[] getAdapterList() {
			return new Class<?>[]{ ISummary.class };
		}
		
	}
	
}
