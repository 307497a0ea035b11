/*
 * Reads and writes bean settings marked with the nested EditorSetting annotation. Reflection finds
 * the annotated fields up the superclass chain, and JavaBeans property descriptors call their
 * getters and setters, with values converted by TypeCoercion. A setting counts as set when its
 * current value differs from the value a freshly constructed instance holds. A value starting with
 * "=" is run as a Groovy script against a Binding, and map-typed settings are parsed from text
 * with each key and value evaluated separately.
 */
package org.nordador.orqa.reconciliation;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.beans.PropertyDescriptor;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.VariableScope;

public class EditorSettings {

	/**
	 * Runtime retention is what lets getField(...).getAnnotation find these flags; only fields can
	 * carry it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	public @interface EditorSetting {
		String description();

		boolean required() default false;

		boolean advanced() default false;

		boolean multiLine() default false;

		boolean titular() default false;

		boolean modelRelative() default false;

		// whether changing this setting forces the comparison form to refresh
		boolean forcesComparisonFormRefresh() default false;

		// use Object.class for no editor type
		Class<?> editorType() default Object.class;
	}

	/**
	 * This accessor and the flag accessors below need the named field to exist and carry
	 * EditorSetting, since neither getField nor getEditorSetting result is null-checked.
	 */
	public static String getSettingDescription(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).description();
	}

	public static boolean isSettingRequired(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).required();
	}

	public static boolean isSettingAdvanced(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).advanced();
	}

	public static boolean isSettingMultiLine(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).multiLine();
	}

	public static boolean isSettingTitular(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).titular();
	}

	public static boolean isSettingModelRelative(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).modelRelative();
	}

	public static boolean isForcesComparisonFormRefresh(Class<?> bean, String settingName) {
		return getEditorSetting(bean, settingName).forcesComparisonFormRefresh();
	}

	public static Class<?> getSettingClass(Class<?> bean, String settingName) {
		return getField(bean, settingName).getType();
	}

	/**
	 * The annotation's editorType wins unless it is Object.class; a null bean or name
	 * short-circuits to null.
	 */
	public static Class<?> getSettingEditorType(Class<?> bean, String settingName) {
		if (bean == null || settingName == null) return null;

		try {
			Class<?> editorType = getEditorSetting(bean, settingName).editorType();
			if (editorType != Object.class) return editorType;
		} catch (Throwable t) {} // no usable annotation on the field, so fall back to the field's type
		return getField(bean, settingName).getType();
	}

	/**
	 * The default is whatever a fresh instance from the public no-arg constructor returns; any
	 * failure, including a missing constructor, yields null.
	 */
	public static Object getSettingDefault(Class<?> bean, String settingName) {
		try {
			return getSettingValue(bean.getConstructor().newInstance(), settingName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With a binding the current value is evaluated, so Groovy errors propagate; e.g. a String
	 * setting with default "" holding "=''" evaluates to "" and is not set, while without a
	 * binding the raw "=''" differs and counts as set.
	 */
	public static boolean isSettingSet(Object beanInstance, String settingName, Binding variableBinding)
		throws Exception {
		Class<?> beanClass = beanInstance.getClass();
		Object defaultValue = getSettingDefault(beanClass, settingName);
		Object currentValue;
		if (variableBinding != null) {
			Class<?> settingClass = getSettingClass(beanClass, settingName);
			currentValue = evaluateSetting(beanInstance, settingName, settingClass, variableBinding);
		} else {
			currentValue = getSettingValue(beanInstance, settingName);
		}

		return !Objects.equals(defaultValue, currentValue);
	}

	/**
	 * Every setting is evaluated before the required flag is checked, so a failing expression in
	 * an optional setting still throws here.
	 */
	public static List<String> getUnsetSettingDescriptions(Object beanInstance, Binding variableBinding)
		throws Exception {
		List<String> unsetSettings = new ArrayList<String>();
		Class<?> beanClass = beanInstance.getClass();
		for (String settingName : EditorSettings.getSettingNames(beanClass)) {
			if (!isSettingSet(beanInstance, settingName, variableBinding) && isSettingRequired(beanClass, settingName)) {
				unsetSettings.add(getSettingDescription(beanClass, settingName));
			}
		}
		return unsetSettings;
	}

	private static EditorSetting getEditorSetting(Class<?> bean, String settingName) {
		return getField(bean, settingName).getAnnotation(EditorSetting.class);
	}

	/**
	 * Searches the class first, then each superclass, so a subclass field hides an inherited one
	 * of the same name; null when none matches.
	 */
	private static Field getField(Class<?> bean, String settingName) {
		while (bean != null) {
			try {
				return bean.getDeclaredField(settingName);
			} catch (NoSuchFieldException e) {
				bean = bean.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * Fields are gathered subclass first, so inherited settings follow the class's own, and a name
	 * declared at two levels is listed twice; private fields count too.
	 */
	public static String[] getSettingNames(Class<?> bean) {
		List<String> settings = new ArrayList<>();
		try {
			List<Field> fields = new ArrayList<Field>();
			while (bean != null) {
				fields.addAll(Arrays.asList(bean.getDeclaredFields()));
				bean = bean.getSuperclass();
			}
			for (Field field : fields) {
				if (field.getAnnotation(EditorSetting.class) != null) {
					settings.add(field.getName());
				}
			}
		} catch (Exception ignored) {
		}
		return settings.toArray(new String[settings.size()]);
	}

	/**
	 * Reads through the bean getter that PropertyDescriptor resolves; a missing getter or any
	 * thrown exception gives null.
	 */
	public static Object getSettingValue(Object beanInstance, String settingName) {
		try {
			PropertyDescriptor descriptor = new PropertyDescriptor(settingName, beanInstance.getClass());
			return descriptor.getReadMethod().invoke(beanInstance);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The LinkedHashMap keeps getSettingNames order, and a duplicated name collapses to one entry.
	 */
	public static Map<String, Object> getSettingValues(Object beanInstance) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		try {
			for (String settingName : getSettingNames(beanInstance.getClass())) {
				result.put(settingName, getSettingValue(beanInstance, settingName));
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	public static void setSettingValues(Object beanInstance, Map<String, Object> settingValues) {
		for (Entry<String, Object> entry : settingValues.entrySet()) {
			setSettingValue(beanInstance, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Needs both a getter and a setter for the name; any failure leaves the bean unchanged without
	 * reporting it.
	 */
	public static void setSettingValue(Object beanInstance, String settingName, Object value) {
		try {
			Class<? extends Object> beanClass = beanInstance.getClass();
			PropertyDescriptor descriptor = new PropertyDescriptor(settingName, beanInstance.getClass());
			Class<?> settingClass = getSettingClass(beanInstance.getClass(), settingName);
			Object coercedValue;
			// if input is empty and setting is not a string, use the default
			if (settingClass != String.class && value instanceof String && ((String)value).isEmpty()) {
				// E.g. "" given for an int setting whose fresh instance holds 5 stores 5.
				coercedValue = getSettingDefault(beanClass, settingName);
			} else {
				coercedValue = TypeCoercion.coerce(value, settingClass);
			}
			descriptor.getWriteMethod().invoke(beanInstance, coercedValue);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The candidate is coerced to the field type first, so a candidate that is or coerces to null
	 * never matches, even when the current value is null.
	 */
	public static boolean doesValueMatchCurrentSettingValue(Object beanInstance, String settingName, Object value) {
		value = TypeCoercion.coerce(value, getSettingClass(beanInstance.getClass(), settingName));
		if (value == null) return false;
		Object currentValue = getSettingValue(beanInstance, settingName);
		return value.equals(currentValue);
	}

	public static <T> T evaluateSetting(
		Object beanInstance,
		String settingName,
		Class<T> outputClass,
		Binding variableBinding
	) throws Exception {
		String description = EditorSettings.getSettingDescription(beanInstance.getClass(), settingName);
		// Uses the setting's description as the script name and rethrows any evaluation error.
		return evaluateSetting(beanInstance, settingName, outputClass, variableBinding, description, true);
	}

	public static <T> T evaluateSetting(
		Object beanInstance,
		String settingName,
		Class<T> outputClass,
		Binding variableBinding,
		String scriptName,
		boolean haltOnError
	) throws Exception {
		Object propertyValue = getSettingValue(beanInstance, settingName);
		Class<?> beanClass = beanInstance != null ? beanInstance.getClass() : null;
		// The editor type, not the field type, decides whether the text is treated as a map.
		Class<?> editorType = getSettingEditorType(beanClass, settingName);

		try {
			if (editorType != null && Map.class.isAssignableFrom(editorType)) {
				Map<String, Object> map = new LinkedHashMap<>();
				if (!(propertyValue == null || propertyValue.toString().trim().isEmpty())) {
					// Single quotes act as the quoting character while splitting the stored text
					// into entries.
					Map<String, String> parsedMap = MapUtils.mapFromReparsableString(propertyValue.toString(), new char[] { '\'' });
					for (Entry<String, String> entry : parsedMap.entrySet()) {
						// Each key is evaluated as its own expression under its own text as script
						// name; the value then runs under the evaluated key as its name.
						String key = evaluateGroovyExpression(entry.getKey(), entry.getKey(), String.class, variableBinding);
						Object value = evaluateGroovyExpression(entry.getValue(), key, Object.class, variableBinding);
						map.put(key, value);
					}
				}
				// A null or blank value yields an empty map rather than null before coercion.
				return TypeCoercion.coerce(map, outputClass);
			} else {
				return evaluateGroovyExpression(propertyValue, scriptName, outputClass, variableBinding);
			}
		} catch(Exception e) {
			if (haltOnError) throw e;
			// This fallback reads beanInstance.getClass(), so the bean must be non-null on this
			// path.
			Object defaultVaue = EditorSettings.getSettingDefault(beanInstance.getClass(), settingName);
			return TypeCoercion.coerce(defaultVaue, outputClass);
		}
	}

	public static <T> T evaluateGroovyExpression(
		Object value,
		String scriptName,
		Class<T> outputClass,
		Binding variableBinding,
		T defaultValue
	) throws Exception {
		try {
			return EditorSettings.evaluateGroovyExpression(value, scriptName, outputClass, variableBinding);
		} catch (Exception e) {
			// A null default means the exception is rethrown, matching the four-argument overload.
			if (defaultValue != null) return defaultValue;
			throw e;
		}
	}

	public static <T> T evaluateGroovyExpression(
		Object value,
		String scriptName,
		Class<T> outputClass,
		Binding variableBinding
	) throws Exception {
		// Only text beginning with "=" is a script; anything else, including null, goes straight
		// to coercion.
		if (value != null && value.toString().startsWith("=")) {
			// E.g. script name "Timeout" becomes "(Timeout)" for the parsed script.
			scriptName = new StringBuilder("(").append(scriptName).append(")").toString();
			// A new GroovyShell parses each call, with the leading "=" stripped from the source.
			Script script = new GroovyShell().parse(value.toString().substring(1), scriptName);
			// Without a binding the script runs with its own empty one, so free variables fail.
			if (variableBinding != null) script.setBinding(variableBinding);
			value = script.run();
			// GStrings in the result are turned into plain values before coercion.
			value = VariableScope.unboxGStrings(value, null);
		}
		return TypeCoercion.coerce(value, outputClass);
	}

	public static <T> T safeEvaluateGroovyExpression(
		Object value,
		String scriptName,
		Class<T> outputClass,
		Binding variableBinding,
		T defaultValue) throws Exception {
		try {
			return EditorSettings.evaluateGroovyExpression(
				value, scriptName, outputClass, variableBinding
			);
		} catch (Exception e) {
			// Unlike the five-argument evaluateGroovyExpression, any failure returns defaultValue
			// even when it is null.
			return defaultValue;
		}
	}

	/**
	 * Only annotated settings are carried over, each passed through getSettingValue and
	 * setSettingValue, so setter coercion applies; any failure to instantiate returns null.
	 */
	public static Object clone(Object beanInstance) {
		try {
			Object newBeanInstance = beanInstance.getClass().newInstance();
			for (String settingName : getSettingNames(beanInstance.getClass())) {
				setSettingValue(newBeanInstance, settingName, getSettingValue(beanInstance, settingName));
			}
			return newBeanInstance;
		} catch (Exception e) {}
		return null;
	}

}
