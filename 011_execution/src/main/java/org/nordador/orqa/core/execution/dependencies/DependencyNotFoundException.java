package org.nordador.orqa.core.execution.dependencies;

/**
 * A dependency that the provider cannot find.
 */
public class DependencyNotFoundException extends Exception {

	private static final long serialVersionUID = -1772903536468370527L;

	public DependencyNotFoundException(String typeDisplayName, IDependencyCoordinates coordinates, Throwable cause) {
		super(String.format("%s dependency not found: %s", typeDisplayName,
				coordinates != null ? coordinates.getDisplayName() : null), cause);
	}
}
