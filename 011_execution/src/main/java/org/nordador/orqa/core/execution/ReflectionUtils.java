package org.nordador.orqa.core.execution;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Reads and writes object properties by name.
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * Gets a property the way a Groovy script would read it (map entry, bean property or field).
	 *
	 * @return the value, or null when the object is null or has no such readable property
	 */
	public static Object getProperty(Object object, String propertyName) {
		if (object == null || propertyName == null) {
			return null;
		}
		try {
			return InvokerHelper.getProperty(object, propertyName);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Gets the readable bean properties of an object as strings, e.g. "statusCode" of an HTTP response exception.
	 * Properties whose getter fails are left out.
	 */
	public static Map<String, String> getPropertyMap(Object object) {
		Map<String, String> result = new LinkedHashMap<>();
		if (object == null) {
			return result;
		}
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass(), Object.class);
			for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
				Method getter = property.getReadMethod();
				if (getter == null || getter.getParameterCount() != 0) {
					continue;
				}
				try {
					Object value = getter.invoke(object);
					result.put(property.getName(), value != null ? value.toString() : null);
				} catch (ReflectiveOperationException | RuntimeException e) {
					// left out
				}
			}
		} catch (IntrospectionException e) {
			// no properties
		}
		return result;
	}

	/**
	 * Sets properties through their one-argument setters (<code>setName</code>), converting each value to the
	 * setter's parameter type.
	 *
	 * @throws NoSuchMethodException when the object has no setter for a property
	 */
	public static void setObjectProperties(Object object, Map<String, Object> properties)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			Method setter = findSetter(object.getClass(), property.getKey());
			if (setter == null) {
				throw new NoSuchMethodException(String.format("%s has no property '%s'", object.getClass().getName(),
						property.getKey()));
			}
			setter.invoke(object, TypeCoercion.coerce(property.getValue(), setter.getParameterTypes()[0]));
		}
	}

	private static Method findSetter(Class<?> type, String propertyName) {
		if (propertyName == null || propertyName.isEmpty()) {
			return null;
		}
		String setterName = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
				Method writer = descriptor.getWriteMethod();
				if (writer != null && writer.getName().equals(setterName) && writer.getParameterCount() == 1) {
					return writer;
				}
			}
		} catch (IntrospectionException e) {
			// fall back to the public methods
		}
		for (Method method : type.getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterCount() == 1 && !method.isBridge()) {
				return method;
			}
		}
		return null;
	}
}
