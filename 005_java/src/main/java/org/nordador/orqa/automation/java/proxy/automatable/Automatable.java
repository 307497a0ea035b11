package org.nordador.orqa.automation.java.proxy.automatable;

import java.util.List;

import org.nordador.orqa.automation.java.common.JavaAppException;

/**
 * One node of the application's UI tree as the target-side document shows it: an element name,
 * attributes, children and an optional text value.
 */
public interface Automatable {
	String getName();

	String[] getAttributeNames();

	String getAttributeValue(String name) throws JavaAppException;

	List<? extends Automatable> getChildren() throws JavaAppException;

	/** Whether the node has a text child holding getValue(). */
	boolean hasStringValue();

	Object getValue() throws JavaAppException;
}
