package org.nordador.orqa.automation.java.common;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reflection helpers for reaching into the target application's classes, private members
 * included. Members that cannot be made accessible (closed JDK modules) are skipped.
 */
public class Reflection {

	private Reflection() {
	}

	/** The class's own fields, made accessible where the module system allows it. */
	public static Field[] getDeclaredFields(Class<?> type) {
		List<Field> result = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (makeAccessible(field)) {
				result.add(field);
			}
		}
		return result.toArray(new Field[result.size()]);
	}

	/** The class's own methods, made accessible where the module system allows it. */
	public static Method[] getDeclaredMethods(Class<?> type) {
		List<Method> result = new ArrayList<Method>();
		for (Method method : type.getDeclaredMethods()) {
			if (makeAccessible(method)) {
				result.add(method);
			}
		}
		return result.toArray(new Method[result.size()]);
	}

	private static boolean makeAccessible(AccessibleObject object) {
		try {
			object.setAccessible(true);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Calls a no-argument method, public or not, found on the object's class or a superclass.
	 *
	 * @throws Exception if there is no such method or the call throws
	 */
	public static Object call(Object target, String method) throws Exception {
		return findMethod(target.getClass(), method, new Class<?>[0]).invoke(target);
	}

	/**
	 * Calls a chain of no-argument methods, each on the result of the one before. Null when a link
	 * returns null or fails.
	 */
	public static Object callNestedMethod(Object target, String... methodChain) {
		Object current = target;
		for (String method : methodChain) {
			if (current == null) {
				return null;
			}
			try {
				current = call(current, method);
			} catch (Exception e) {
				return null;
			}
		}
		return current;
	}

	/**
	 * Calls a method with arguments given as type, value pairs, e.g.
	 * {@code safeCall(list, "select", int.class, 3)}. Any failure gives null.
	 */
	public static Object safeCall(Object target, String method, Object... typeValuePairs) {
		if (target == null) {
			return null;
		}
		try {
			Class<?>[] types = new Class<?>[typeValuePairs.length / 2];
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = (Class<?>) typeValuePairs[2 * i];
				values[i] = typeValuePairs[2 * i + 1];
			}
			return findMethod(target.getClass(), method, types).invoke(target, values);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads a property: with viaGetter through getName()/isName() (or a method of exactly that
	 * name), otherwise from the field of that name. The default is returned when neither is there,
	 * the read fails or the value is null.
	 */
	public static Object getPropertyWithReflection(Object target, String name, boolean viaGetter, Object defaultValue) {
		if (target == null) {
			return defaultValue;
		}
		Object value = null;
		try {
			if (viaGetter) {
				String capitalised = Character.toUpperCase(name.charAt(0)) + name.substring(1);
				for (String methodName : new String[] { "get" + capitalised, "is" + capitalised, name }) {
					Method method = findMethodOrNull(target.getClass(), methodName, new Class<?>[0]);
					if (method != null) {
						value = method.invoke(target);
						break;
					}
				}
			} else {
				Field field = findField(target.getClass(), name);
				if (field != null) {
					value = field.get(target);
				}
			}
		} catch (Exception e) {
			return defaultValue;
		}
		return value != null ? value : defaultValue;
	}

	/**
	 * Follows a path of properties, each read from the value of the one before. The default is
	 * returned as soon as a step yields nothing.
	 */
	public static Object getNestedPropertyWithReflection(Object target, boolean viaGetter, Object defaultValue, String... propertyPath) {
		Object current = target;
		for (String property : propertyPath) {
			current = getPropertyWithReflection(current, property, viaGetter, null);
			if (current == null) {
				return defaultValue;
			}
		}
		return current;
	}

	/** Class names from the object's class up to java.lang.Object; empty for null. */
	public static Collection<String> getClassHeirarchy(Object object) {
		List<String> result = new ArrayList<String>();
		if (object != null) {
			for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
				result.add(type.getName());
			}
		}
		return result;
	}

	/**
	 * The enclosing instance of an inner class object (its synthetic this$0 field).
	 *
	 * @throws NoSuchFieldException if the object has none
	 */
	public static Object getOuterObject(Object inner) throws Exception {
		for (Class<?> type = inner.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : getDeclaredFields(type)) {
				if (field.isSynthetic() && field.getName().startsWith("this$")) {
					return field.get(inner);
				}
			}
		}
		throw new NoSuchFieldException("this$0 of " + inner.getClass().getName());
	}

	private static Field findField(Class<?> type, String name) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			for (Field field : getDeclaredFields(current)) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

	private static Method findMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
		Method method = findMethodOrNull(type, name, parameterTypes);
		if (method == null) {
			throw new NoSuchMethodException(type.getName() + "." + name);
		}
		return method;
	}

	private static Method findMethodOrNull(Class<?> type, String name, Class<?>[] parameterTypes) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try {
				Method method = current.getDeclaredMethod(name, parameterTypes);
				if (makeAccessible(method)) {
					return method;
				}
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		try {
			// public methods of inaccessible classes, through their public declaration
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
