/*
 * Builds a text dump of a class: its name, its superclass chain, its directly implemented
 * interfaces, and the sorted declared fields and methods of the class and each ancestor, with
 * inherited members prefixed by their declaring class name. Declared members come from the
 * Reflection helper. When superClasses is true, the outer loop repeats the whole dump for each
 * superclass in turn, with entries separated by line separators.
 */
package org.nordador.orqa.automation.java.proxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.nordador.orqa.automation.java.common.Reflection;

/** Tools for debugging java classes */
public class DebugTools {

    /**
     * Gets the class heirarchy
     *
     * @param c The class to start traversing from
     * @param superClasses True to include superclasses
     * @return Formatted string of the class heirarchy including methods and fields
     */
    public static String getClassHeirarchy(Class<?> c, boolean superClasses) {
        StringBuilder result = new StringBuilder();
        // The loop stops before Object, so a null class or Object itself gives an empty string;
        // each entry after the first is preceded by a line separator.
        while(c != null && c != Object.class) {
            if(result.length() > 0) {
                result.append(System.getProperty("line.separator", "\n"));
            }
            StringBuilder entry = new StringBuilder();
            entry.append(c.getName());
            Class<?> superClass = c.getSuperclass();
            // Every ancestor below Object gets its own "extends" line; e.g. for C extends B
            // extends A the lines read "extends class B" then "extends class A".
            if(superClass != null && superClass != Object.class) {
                while(superClass != null && superClass != Object.class) {
                    entry.append(System.getProperty("line.separator", "\n")).append("\textends " + superClass);
                    superClass = superClass.getSuperclass();
                }
                entry.append(System.getProperty("line.separator", "\n"));
            }
            Class<?>[] interfaces = c.getInterfaces();
            if(interfaces.length > 0) {
                for(Class<?> implementedInterface : interfaces) {
                    entry.append(System.getProperty("line.separator", "\n")).append("\t");
                    Class<?> interfaceClass = implementedInterface;
                    while(interfaceClass != null) {
                        if(interfaceClass != implementedInterface) {
                            entry.append(" ");
                        }
                        entry.append("implements ").append(interfaceClass);
                        // getSuperclass returns null for an interface, so this inner loop runs
                        // once per interface and lists only the direct interfaces of c.
                        interfaceClass = implementedInterface.getSuperclass();
                    }
                }
                entry.append(System.getProperty("line.separator", "\n"));
            }

            StringBuilder fieldInfoBuilder = new StringBuilder();
            Class<?> current = c;
            // Unlike the outer loop, this walk goes on to include Object, so Object's declared
            // fields are listed with a "(java.lang.Object) " prefix.
            while(current != null) {
                String classPrefix = current == c ? "" : "(" + current.getName() + ") ";
                Field[] declaredFields = Reflection.getDeclaredFields(current);
                if(declaredFields.length > 0) {
                    List<String> fieldStrings = new ArrayList<String>();
                    for(Field field : declaredFields) {
                        fieldStrings.add(field.toString());
                    }
                    // The toString forms are sorted as text within each class only, so classes
                    // stay in subclass-to-ancestor order.
                    Collections.sort(fieldStrings);
                    for(String fieldString : fieldStrings) {
                        fieldInfoBuilder.append(System.getProperty("line.separator", "\n") + "\t\t" + classPrefix + fieldString);
                    }
                    fieldInfoBuilder.append(System.getProperty("line.separator", "\n"));
                }
                current = current.getSuperclass();
            }
            if(fieldInfoBuilder.length() > 0) {
                entry.append(System.getProperty("line.separator", "\n") + "\tFields:");
                entry.append(fieldInfoBuilder);
            }

            StringBuilder methodInfoBuilder = new StringBuilder();
            current = c;
            while(current != null) {
                String classPrefix = current == c ? "" : "(" + current.getName() + ") ";
                Method[] declaredMethods = Reflection.getDeclaredMethods(current);
                if(declaredMethods.length > 0) {
                    List<String> methodStrings = new ArrayList<String>();
                    for(Method method : declaredMethods) {
                        methodStrings.add(method.toString());
                    }
                    Collections.sort(methodStrings);
                    for(String methodString : methodStrings) {
                        methodInfoBuilder.append(System.getProperty("line.separator", "\n") + "\t\t" + classPrefix + methodString);
                    }
                }
                // A separator is appended for every class in the chain, even one without methods,
                // so the length check below always passes and the Methods header is always
                // written.
                methodInfoBuilder.append(System.getProperty("line.separator", "\n"));
                current = current.getSuperclass();
            }
            if(methodInfoBuilder.length() > 0) {
                entry.append(System.getProperty("line.separator", "\n") + "\tMethods:");
                entry.append(methodInfoBuilder);
            }

            result.append(entry);
            // With superClasses true, the next entry dumps the superclass, so its members are
            // listed again there without the class prefix.
            if(!superClasses) {
                break;
            } else {
                c = c.getSuperclass();
            }
        }
        return result.toString();
    }

}
