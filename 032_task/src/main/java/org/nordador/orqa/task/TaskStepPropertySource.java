/*
 * Presents a task step in the Eclipse properties view: its name and resource under Info, one
 * property for each executor parameter, and the output name when the executor has a result.
 * Parameter values live in the step's URI query string. Reads try the parsed query map first, then
 * the parameter default, then an empty string. Writes rebuild the query from the map and give the
 * step a new URI. The parsed map is cached for as long as the step holds the same URI instance.
 */
package org.nordador.orqa.task;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;

public class TaskStepPropertySource implements IPropertySource {
	public final static String
		NAME_PROPERTY = "orqa.name",
		RESOURCE_PROPERTY = "orqa.resource",
		ASSIGNTO_PROPERTY = "orqa.assignto";
	private final TaskStep step;
	/**
	 * Keyed by parameter name; filled here and refreshed each time the descriptors are built.
	 */
	private final Map<String, String> parameterDefaults;
	private Map<String, String> cachedArguments;
	private URI cachedURI;

	/**
	 * The step's descriptor is read at once, so the URI must resolve before the property source
	 * can be created.
	 */
	public TaskStepPropertySource(TaskStep step){
		this.step = step;
		parameterDefaults = new HashMap<>();
		for(IExecutorParameter parameter : step.getDescriptor().getParameters())
			parameterDefaults.put(parameter.getName(), parameter.getDefault());
	}

	public Object getEditableValue() {
		return step;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] descriptors;
		IExecutorDescriptor descriptor = step.getDescriptor();
		List<IExecutorParameter> parameters = descriptor.getParameters();
		// For example, three parameters and an executor with a result give 3 + 2 + 1 = 6 slots,
		// filled in the order Name, Resource, the parameters, then Output Name.
		int descriptorCount = parameters.size() + 2; // Task step name, resource name
		if(descriptor.hasResult())
			++descriptorCount; // Assign to
		descriptors = new IPropertyDescriptor[descriptorCount];
		int i = 0;
		PropertyDescriptor pd = new PropertyDescriptor(NAME_PROPERTY, "Name");
		pd.setCategory("Info");
		descriptors[i++] = pd;
		pd = new PropertyDescriptor(RESOURCE_PROPERTY, "Resource");
		pd.setCategory("Info");
		descriptors[i++] = pd;
		for(IExecutorParameter parameter : parameters){
			String parameterName = parameter.getName();
			String parameterLabel = parameter.getLabel();
			parameterDefaults.put(parameterName, parameter.getDefault());

			pd = new PropertyDescriptor(parameterName, parameterLabel);
			pd.setCategory("Parameters");
			// Only the displayed text is masked; the value stays as it is in the URI query.
			if(PasswordUtils.isPasswordParameter(parameterName))
				pd.setLabelProvider(new LabelProvider(){
					@Override
					public String getText(Object element){
						return PasswordUtils.replaceWithStars(element.toString());
					}
				});
			descriptors[i++] = pd;
		}
		if(descriptor.hasResult()){
			pd = new PropertyDescriptor(ASSIGNTO_PROPERTY, "Output Name");
			pd.setCategory("Result");
			descriptors[i++] = pd;
		}
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		if(id.equals(NAME_PROPERTY)){
			return step.hasName() ? step.getName() : step.getDescriptor().getName();
		} else if (id.equals(RESOURCE_PROPERTY)){
			return step.getDescriptor().getResourceName();
		} else {
			String value;
			if(id.equals(ASSIGNTO_PROPERTY))
				value = step.getAssignTo();
			else {
				// For example, a parameter missing from the query whose default is "10" shows
				// "10"; with no default either, the result is "".
				value = getArguments().get(id);
				if(value == null)
					value = parameterDefaults.get(id);
			}
			return value == null ? "" : value;
		}
	}

	/**
	 * Always true, so the view always offers reset, which stores an empty string and so clears the
	 * value.
	 */
	public boolean isPropertySet(Object property) {
		return true;
	}

	public void resetPropertyValue(Object id) {
		setPropertyValue(id, "");
	}

	public void setPropertyValue(Object id, Object setToObj){
		String setTo = (String)setToObj;
		// An empty string becomes null, which clears the name or output name and removes a
		// parameter argument from the query.
		if(setTo.isEmpty())
			setTo = null;
		if(id.equals(ASSIGNTO_PROPERTY))
			step.setAssignTo(setTo);
		else if(id.equals(NAME_PROPERTY))
			step.setName(setTo);
		else {
			// This edits the cached map in place; the new URI set below then forces a fresh parse
			// on the next read.
			Map<String, String> arguments = getArguments();
			if(setTo == null)
				arguments.remove(id);
			else
				arguments.put((String)id, setTo);
			String query = URIUtils.queryStringFromMap(arguments);
			step.setUri(URIUtils.uriWithNewQuery(step.getUri(), query));
		}
	}

	/** Cache the map! */
	private Map<String, String> getArguments(){
		// Compared by reference, not equals, so any new URI instance set on the step causes a
		// re-parse, even one with the same text.
		if(cachedURI != step.getUri()){
			cachedURI = step.getUri();
			cachedArguments = URIUtils.mapFromQueryString(cachedURI.getRawQuery());
		}
		return cachedArguments;
	}
}
