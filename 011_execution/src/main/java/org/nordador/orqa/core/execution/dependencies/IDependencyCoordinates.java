package org.nordador.orqa.core.execution.dependencies;

/**
 * Identifies one artifact of a dependency provider.
 */
public interface IDependencyCoordinates {

	String getDisplayName();

	/**
	 * Gets a coordinate property (e.g. "groupId"), or null.
	 */
	String getProperty(String propertyName);
}
