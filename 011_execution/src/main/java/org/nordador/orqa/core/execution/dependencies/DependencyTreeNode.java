package org.nordador.orqa.core.execution.dependencies;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A resolved dependency: its coordinates, its local file (null if it has none) and its own dependencies.
 */
public class DependencyTreeNode {

	private final IDependencyCoordinates dependencyCoordinates;
	private final File dependencyFile;
	private final List<DependencyTreeNode> transitiveDependencies = new ArrayList<>();

	public DependencyTreeNode(IDependencyCoordinates dependencyCoordinates, File dependencyFile) {
		this.dependencyCoordinates = dependencyCoordinates;
		this.dependencyFile = dependencyFile;
	}

	public IDependencyCoordinates getDependencyCoordinates() {
		return dependencyCoordinates;
	}

	public File getDependencyFile() {
		return dependencyFile;
	}

	/**
	 * Gets the (modifiable) list of the node's own dependencies.
	 */
	public List<DependencyTreeNode> getTransitiveDependencies() {
		return transitiveDependencies;
	}
}
