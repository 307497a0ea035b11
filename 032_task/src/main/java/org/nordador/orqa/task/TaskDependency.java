/*
 * A JAXB-mapped dependency of a task, made of a type, a transitive flag, free-form coordinate
 * attributes and a list of exclusions, each exclusion holding free-form attributes of its own.
 * Both classes keep their attributes in a QName-keyed map filled by @XmlAnyAttribute and reach it
 * through shared static helpers that key by local name only. Equality, hashing and blankness are
 * defined over these local-name views and treat a missing map or list like an empty one. The
 * dependency provider registered for the type decides which attributes count as coordinates and
 * which are mandatory. toDependencyDefinition converts the result into the core execution model.
 */
package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.nordador.orqa.core.execution.dependencies.DependencyDefinition;
import org.nordador.orqa.core.execution.dependencies.DependencyDefinition.DependencyExclusion;
import org.nordador.orqa.core.execution.dependencies.DependencyManager;
import org.nordador.orqa.core.execution.dependencies.IDependencyProvider;

/**
 * With access type NONE, JAXB binds only the annotated fields; getters and setters play no part in
 * the XML form.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class TaskDependency {

    @XmlAccessorType(XmlAccessType.NONE)
    public static class TaskDependencyExclusion {

        /**
         * Receives every attribute of an exclusion element; keys created by setProperty carry a
         * local name and no namespace.
         */
        @XmlAnyAttribute
        private Map<QName, String> properties;

        public Map<String, String> getPropertyMap() {
            return TaskDependency.getPropertyMap(properties);
        }

        public String getProperty(String id) {
            return TaskDependency.getProperty(properties, id);
        }

        public void setProperty(String id, String value) {
            properties = TaskDependency.setProperty(properties, id, value);
        }

        public boolean isBlank(String type) {
            return TaskDependency.isBlank(type, properties);
        }

        /**
         * Rebuilds the map through setProperty, so keys lose any namespace and entries whose value
         * is null are not carried over.
         */
        public TaskDependencyExclusion copy() {
            TaskDependencyExclusion copy = new TaskDependencyExclusion();

            if(properties != null) {
                for(Entry<QName, String> entry : properties.entrySet()) {
                    copy.setProperty(entry.getKey().getLocalPart(), entry.getValue());
                }
            }

            return copy;
        }

        /**
         * Null equals only null. A null map and an empty map count as equal; otherwise the QName
         * keys and the values must match.
         */
        public static boolean exclusionsAreEqual(TaskDependencyExclusion a, TaskDependencyExclusion b) {
            if(a == null || b == null) {
                return (a == null && b == null);
            }

            boolean aIsEmpty = (a.properties == null || a.properties.isEmpty());
            boolean bIsEmpty = (b.properties == null || b.properties.isEmpty());

            if(aIsEmpty != bIsEmpty) {
                return false;
            }

            if(!aIsEmpty && !Objects.equals(a.properties, b.properties)) {
                return false;
            }

            return true;
        }

        /**
         * A null list equals a null or empty one, so a dependency without exclusions matches one
         * with an empty list; two lists compare element by element in order.
         */
        public static boolean exclusionsAreEqual(final List<TaskDependencyExclusion> a, final List<TaskDependencyExclusion> b) {
            if(a == null) {
                return b == null || b.isEmpty();
            } else if(b == null) {
                return a == null || a.isEmpty();
            } else {
                return Objects.equals(a, b);
            }
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();

            if(properties != null) {
                for(Entry<QName, String> property : properties.entrySet()) {
                    result.append(", ").append(property.getKey().getLocalPart())
                          .append(":").append(property.getValue() != null ? property.getValue() : "");
                }
            }

            return result.toString();
        }

        @Override
        public boolean equals(Object other) {
            if (! (other instanceof TaskDependencyExclusion)) {
                return false;
            }

            return exclusionsAreEqual(this, (TaskDependencyExclusion) other);
        }

        @Override
        public int hashCode() {
            // Built from local names and values, independent of map iteration order.
            List<Object> hashObjects = new ArrayList<Object>();

            // Keys are reduced to local names and map hashes ignore entry order, so equal
            // exclusions hash alike however their attributes were read.
            hashObjects.add(getPropertyMap());

            return Objects.hash(hashObjects.toArray());
        }

        public DependencyExclusion toDependencyExclusion() {
            return new DependencyExclusion(getPropertyMap());
        }
    }

    @XmlAttribute
    private String type;

    @XmlAttribute
    private boolean includeTransitiveDependencies;

    /**
     * Written as an exclusions wrapper element with one exclusion element per entry; it stays null
     * until the first exclusion is added.
     */
    @XmlElementWrapper(name="exclusions")
    @XmlElement(name="exclusion")
    private List<TaskDependencyExclusion> exclusions;

    /**
     * Catches every XML attribute not bound to a field, in document order; null until the first
     * non-null value is set.
     */
    @XmlAnyAttribute
    private Map<QName, String> properties;

    public TaskDependency() {}

    public TaskDependency(String type, boolean includeTransitiveDependencies) {
        this.type = type;
        this.includeTransitiveDependencies = includeTransitiveDependencies;
    }

    /**
     * Collapses keys to their local part, so two attributes that differ only in namespace leave
     * just the later one.
     */
    private static Map<String, String> getPropertyMap(Map<QName, String> properties) {
        Map<String, String> result = new LinkedHashMap<String, String>();

        if(properties == null) {
            return result;
        }

        for(Entry<QName, String> entry : properties.entrySet()) {
            result.put(entry.getKey().getLocalPart(), entry.getValue());
        }

        return result;
    }

    private static String getProperty(Map<QName, String> properties, String id) {
        if(properties == null) {
            return null;
        }

        // The key has no namespace, so the lookup matches only attributes stored without one.
        QName qname = new QName(id);
        return properties.get(qname);
    }

    /**
     * Returns the map the caller must store. setProperty(null, "k", null) gives null without
     * creating a map; setProperty(null, "k", "v") creates a new map {k=v}; a null value on an
     * existing map removes the key.
     */
    private static Map<QName, String> setProperty(Map<QName, String> properties, String id, String value) {
        if(properties == null) {
            if(value == null) {
                return null;
            }

            properties = new LinkedHashMap<QName, String>();
        }

        QName qname = new QName(id);

        if(value == null) {
            properties.remove(qname);
        } else {
            properties.put(qname, value);
        }

        return properties;
    }

    public Map<String, String> getPropertyMap() {
        return getPropertyMap(this.properties);
    }

    public String getProperty(String id) {
        return getProperty(this.properties, id);
    }

    public void setProperty(String id, String value) {
        this.properties = setProperty(this.properties, id, value);
    }

    public void addExclusion(TaskDependencyExclusion exclusion) {
        if(this.exclusions == null) {
            this.exclusions = new ArrayList<TaskDependencyExclusion>();
        }

        this.exclusions.add(exclusion);
    }

    public void addExclusion(TaskDependencyExclusion exclusion, int insertionIndex) {
        if(this.exclusions == null) {
            this.exclusions = new ArrayList<TaskDependencyExclusion>();
        }

        // The index is clamped to 0..size, so with two exclusions an index of 5 appends and -1
        // inserts at the front.
        insertionIndex = Math.min(Math.max(0, insertionIndex), exclusions.size());
        this.exclusions.add(insertionIndex, exclusion);
    }

    public void removeExclusion(TaskDependencyExclusion exclusion) {
        if(this.exclusions == null) {
            return;
        }

        this.exclusions.remove(exclusion);
    }

    public List<TaskDependencyExclusion> getExclusions() {
        // A new list each call, so changes to it do not alter this dependency, though the
        // exclusion objects are shared.
        List<TaskDependencyExclusion> result = new ArrayList<TaskDependencyExclusion>();
        if(this.exclusions != null) {
            result.addAll(this.exclusions);
        }
        return result;
    }

    /**
     * When the type has a registered provider, only its coordinate attributes are checked and
     * other attributes are ignored; an unknown type checks every attribute. For example, if only
     * "a" is a coordinate, {a=" ", b="x"} is blank.
     */
    public static boolean isBlank(String type, Map<QName, String> properties) {
        if(properties == null) {
            return true;
        }

        IDependencyProvider provider = DependencyManager.getDependencyProviders().get(type);

        for(Entry<QName, String> property : properties.entrySet()) {
            if(provider != null && !provider.getCoordinatePropertyNames().contains(property.getKey().getLocalPart())) {
                continue;
            }

            String value = property.getValue();
            if(value != null && !value.trim().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public boolean isBlank() {
        if(!isBlank(this.type, this.properties)) {
            return false;
        }

        if(this.exclusions != null) {
            for(TaskDependencyExclusion exclusion : exclusions) {
                // Each exclusion is judged against this dependency's type, so the same provider
                // decides which of its attributes are coordinates.
                if(!exclusion.isBlank(this.type)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * False when there are no attributes or no provider for the type; otherwise every mandatory
     * name needs a non-blank value. A provider that lists no mandatory names therefore yields
     * true, even for an empty map.
     */
    public boolean hasMandatoryProperties() {
        if(properties == null) {
            return false;
        }

        IDependencyProvider provider = DependencyManager.getDependencyProviders().get(type);

        if(provider == null) {
            return false;
        }

        for(String id : provider.getMandatoryCoordinatePropertyNames()) {
            String value = properties.get(new QName(id));
            if(value == null || value.trim().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIncludeTransitiveDependencies() {
        return includeTransitiveDependencies;
    }

    public void setIncludeTransitiveDependencies(boolean includeTransitiveDependencies) {
        this.includeTransitiveDependencies = includeTransitiveDependencies;
    }

    public TaskDependency copy() {
        TaskDependency copy = new TaskDependency(getType(), getIncludeTransitiveDependencies());

        // Attributes are copied by local name through setProperty, so namespaces and null values
        // are dropped and the copy gets its own map.
        if(properties != null) {
            for(Entry<QName, String> entry : properties.entrySet()) {
                copy.setProperty(entry.getKey().getLocalPart(), entry.getValue());
            }
        }

        if(exclusions != null) {
            for(TaskDependencyExclusion exclusion : exclusions) {
                copy.addExclusion(exclusion.copy());
            }
        }

        return copy;
    }

    public static boolean dependenciesAreEqual(TaskDependency a, TaskDependency b) {
        if(a == null || b == null) {
            return (a == null && b == null);
        }

        if(!Objects.equals(a.type ,  b.type)) {
            return false;
        }

        if(a.includeTransitiveDependencies != b.includeTransitiveDependencies) {
            return false;
        }

        // Attributes are compared as local-name maps, so null and empty attribute maps are equal.
        if(!a.getPropertyMap().equals(b.getPropertyMap())) {
            return false;
        }

        if(!TaskDependencyExclusion.exclusionsAreEqual(a.exclusions, b.exclusions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("type:" + (type != null ? type : ""));
        result.append(", includeTransitives:" + includeTransitiveDependencies);

        if(properties != null) {
            for(Entry<QName, String> property : properties.entrySet()) {
                result.append(", ").append(property.getKey().getLocalPart())
                      .append(":").append(property.getValue() != null ? property.getValue() : "");
            }
        }

        if(exclusions != null && !exclusions.isEmpty()) {
            result.append(", exclusions:[");

            for(int i = 0; i < exclusions.size(); i++) {
                if(i > 0) {
                    result.append(", ");
                }
                result.append("(").append(exclusions.get(i).toString()).append(")");
            }

            result.append("]");
        }

        return result.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TaskDependency)) {
            return false;
        }

        return TaskDependency.dependenciesAreEqual(this, (TaskDependency) other);
    }

    @Override
    public int hashCode() {
        // getExclusions turns a null list into an empty one, which keeps the hash in line with
        // equality's view that missing and empty exclusions are equal.
        List<Object> hashObjects = new ArrayList<Object>();
        hashObjects.add(type);
        hashObjects.add(includeTransitiveDependencies);
        hashObjects.add(getExclusions());

        hashObjects.add(getPropertyMap());

        return Objects.hash(hashObjects.toArray());
    }

    /**
     * A null exclusion list stays null and an empty one stays empty in the resulting definition.
     */
    public DependencyDefinition toDependencyDefinition() {
        List<DependencyExclusion> exclusions = null;
        if(this.exclusions != null) {
            exclusions = new ArrayList<DependencyExclusion>();
            for(TaskDependencyExclusion exclusion : this.exclusions) {
                exclusions.add(exclusion.toDependencyExclusion());
            }
        }

        return new DependencyDefinition(this.type, this.includeTransitiveDependencies, getPropertyMap(), exclusions);
    }
}
