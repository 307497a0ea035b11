package org.nordador.orqa.core.execution.dependencies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A library a task depends on: the provider type (e.g. maven), the properties that identify it, whether its own
 * dependencies come too, and the dependencies to leave out.
 */
public class DependencyDefinition {

	private final String type;
	private final boolean includeTransitiveDependencies;
	private final Map<String, String> properties;
	private final List<DependencyExclusion> exclusions;

	public DependencyDefinition(String type, boolean includeTransitiveDependencies, Map<String, String> properties,
			List<DependencyExclusion> exclusions) {
		this.type = type;
		this.includeTransitiveDependencies = includeTransitiveDependencies;
		this.properties = properties != null ? new LinkedHashMap<>(properties) : new LinkedHashMap<>();
		this.exclusions = exclusions != null ? new ArrayList<>(exclusions) : new ArrayList<>();
	}

	public String getType() {
		return type;
	}

	public boolean getIncludeTransitiveDependencies() {
		return includeTransitiveDependencies;
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	public List<Map<String, String>> getExclusionsAsMaps() {
		List<Map<String, String>> result = new ArrayList<>();
		for (DependencyExclusion exclusion : exclusions) {
			result.add(exclusion.getProperties());
		}
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DependencyDefinition)) {
			return false;
		}
		DependencyDefinition definition = (DependencyDefinition) other;
		return Objects.equals(type, definition.type)
				&& includeTransitiveDependencies == definition.includeTransitiveDependencies
				&& properties.equals(definition.properties) && exclusions.equals(definition.exclusions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, includeTransitiveDependencies, properties, exclusions);
	}

	@Override
	public String toString() {
		return type + properties;
	}

	/**
	 * A dependency to leave out, identified by properties (e.g. groupId and artifactId).
	 */
	public static class DependencyExclusion {

		private final Map<String, String> properties;

		public DependencyExclusion(Map<String, String> properties) {
			this.properties = properties != null ? new LinkedHashMap<>(properties) : new LinkedHashMap<>();
		}

		public Map<String, String> getProperties() {
			return Collections.unmodifiableMap(properties);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof DependencyExclusion && properties.equals(((DependencyExclusion) other).properties);
		}

		@Override
		public int hashCode() {
			return properties.hashCode();
		}
	}
}
