/*
 * Read-only property-sheet source for a task model. The constructor records the task description
 * under Info, then, for each parameter name, six rows under Parameters plus an empty separator
 * row. Each row's id is its position in propertyValues, which keeps descriptors and values paired
 * by index. Setting and resetting do nothing, and every property reports itself as set.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class TaskModelPropertySource implements IPropertySource {

	private static final String PARAMETER_CATEGORY = "Parameters";
	private static final String INFO_CATEGORY = "Info";
	private static final String DESCRIPTION_LABEL = "Description";
	private static final String NAME_LABEL = "Name";
	private static final String DEFAULT_LABEL = "Default";
	private static final String VALIDATION_REGEX_LABEL = "Validation Regex";
	private static final String CHOICE_LIST_LABEL = "Choice List";
	private static final String TYPE_LABEL = "Type";

	/**
	 * String values indexed by property id; a null value is stored as "".
	 */
	private List<String> propertyValues;
	private List<IPropertyDescriptor> propertyDescriptors;

	public TaskModelPropertySource(TaskModel model) {
		propertyValues = new ArrayList<>();
		propertyDescriptors = new ArrayList<>();
		
		//Add the Info properties
		addProperty(INFO_CATEGORY, DESCRIPTION_LABEL, model.getDescription());
		
		//Add the Parameter properties
		List<String> names = model.getParameters();
		Map<String, TaskParameter> metadata = model.getMetadata();
		// With no parameter names only the description row exists, because that row is added
		// before this check.
		if (names == null)
			return;
		for (String name : names) {
			addProperty(PARAMETER_CATEGORY, NAME_LABEL, name);
			// A name missing from the metadata, or null metadata, gets empty details, so every
			// parameter still yields seven rows; two parameters give 1 + 2 × 7 = 15 rows with ids
			// 0 to 14.
			TaskParameter parameter = metadata != null ? metadata.get(name) : null;
			addProperty(PARAMETER_CATEGORY, DESCRIPTION_LABEL, parameter != null ? parameter.getDescription() : "");
			addProperty(PARAMETER_CATEGORY, DEFAULT_LABEL, parameter != null ? parameter.getDefaultValue() : "");
			addProperty(PARAMETER_CATEGORY, CHOICE_LIST_LABEL,
					parameter != null ? parameter.getChoiceList() : "");
			addProperty(PARAMETER_CATEGORY, VALIDATION_REGEX_LABEL,
					parameter != null ? parameter.getValidator() : "");
			// getType falls back to Automatic, so a parameter without a type shows "Automatic"
			// here.
			addProperty(PARAMETER_CATEGORY, TYPE_LABEL, parameter != null ? parameter.getType().getDisplayName() : "");
			// A blank label and value act as a visual separator between parameters.
			addProperty(PARAMETER_CATEGORY, "", "");
		}

	}

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors.toArray(new IPropertyDescriptor[propertyDescriptors.size()]);
	}

	private void addProperty(String category, String label, Object value) {
		// The id is the list size before the add, so it equals the index the value lands at.
		Integer id = propertyValues.size();
		propertyValues.add(value == null ? "" : value.toString());
		PropertyDescriptor pd = new PropertyDescriptor(id, label);
		pd.setCategory(category);
		propertyDescriptors.add(pd);
	}

	public Object getPropertyValue(Object id) {
		if (propertyValues == null)
			return "";
		// The cast unboxes the Integer id made by addProperty; an id of any other type throws
		// ClassCastException.
		int index = (int) id;
		return propertyValues.get(index);
	}

	public boolean isPropertySet(Object id) {
		return true;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

}
