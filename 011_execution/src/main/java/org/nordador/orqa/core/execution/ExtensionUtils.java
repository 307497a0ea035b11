package org.nordador.orqa.core.execution;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

/**
 * Builds the objects contributed to an Eclipse extension point and copies each element's
 * attributes into same-named fields by reflection.
 */
public class ExtensionUtils {
    private static final Logger LOG = Logger.getLogger(ExtensionUtils.class);

    /**
     * Parses the extension registry for a specified extension id and returns the
     * parsed instances of the extensions as the required type.
     * @param id Extension point id
     * @param type Type the created extensions are cast to
     * @return All the extensions that could be created and cast to the required type.
     */
    public static <T> List<T> getExtensionObjects(String id, Class<T> type) {
        List<T> result = new ArrayList<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        if (registry != null) {
            for (IConfigurationElement configElement : registry.getConfigurationElementsFor(id)) {
                try {
                    // Every element must declare a "class" attribute. A created object that is not
                    // a T throws ClassCastException, which the catch below logs before skipping it.
                    T entry = type.cast(configElement.createExecutableExtension("class"));
                    // A field named pluginId anywhere in the hierarchy receives the contributing
                    // bundle's name, so extension classes need not set it themselves.
                    Field pluginIdField = safeGetField(entry.getClass(), "pluginId");

                    if (pluginIdField != null) {
                        pluginIdField.set(entry, configElement.getContributor().getName());
                    }

                    for (String attribute : configElement.getAttributeNames()) {
                        // Class has been already evaluated in the previous step.
                        if (attribute.equals("class")) {
                            continue;
                        }

                        String attributeValue = configElement.getAttribute(attribute);

                        // Attribute does not have a value, so proceed to the next attribute.
                        if (attributeValue == null || attributeValue.isEmpty()) {
                            continue;
                        }

                        Field field = safeGetField(entry.getClass(), attribute);

                        // Attributes with no matching field are ignored. Values are converted from
                        // their string form to the field's declared type.
                        if (field != null) {
                            field.set(entry,
                                    TypeCoercion.coerce(configElement.getAttribute(attribute), field.getType()));
                        }
                    }

                    result.add(entry);
                } catch (CoreException | IllegalAccessException | InvalidRegistryObjectException
                        | ClassCastException ex) {
                    LOG.error(ex.getClass().getSimpleName(), ex);
                }
            }
        }

        return result;
    }

    /**
     * Finds a declared field of any visibility in the class or its superclasses and returns null
     * when none exists. Classes are ordered from Object downwards, so a superclass field wins over
     * a same-named subclass field.
     */
    private static Field safeGetField(Class<?> clazz, String fieldName) {
        LinkedList<Class<?>> classes = new LinkedList<>();

        while (clazz != null) {
            classes.add(0, clazz);
            clazz = clazz.getSuperclass();
        }

        for (Class<?> current : classes) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);

                return field;
            } catch (NoSuchFieldException | SecurityException ex) {
                // Swallow
            }
        }

        return null;
    }
}
