package org.nordador.orqa.task.maven;

import java.util.Objects;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.nordador.orqa.core.execution.dependencies.IDependencyCoordinates;

/**
 * The coordinates of one Maven artifact: groupId, artifactId, version, classifier and extension.
 */
public class MavenCoordinates implements IDependencyCoordinates {

	private final Artifact artifact;

	public MavenCoordinates(Artifact artifact) {
		this.artifact = artifact;
	}

	public MavenCoordinates(String groupId, String artifactId, String classifier, String extension, String version) {
		this(new DefaultArtifact(nonNull(groupId), nonNull(artifactId), nonNull(classifier),
				extension == null || extension.isEmpty() ? MavenDependencyProvider.DEFAULT_EXTENSION : extension, nonNull(version)));
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public Artifact getArtifact() {
		return artifact;
	}

	@Override
	public String getDisplayName() {
		return artifact.toString();
	}

	@Override
	public String getProperty(String propertyName) {
		switch (propertyName) {
		case MavenDependencyProvider.GROUP_ID:
			return artifact.getGroupId();
		case MavenDependencyProvider.ARTIFACT_ID:
			return artifact.getArtifactId();
		case MavenDependencyProvider.VERSION:
			return artifact.getVersion();
		case MavenDependencyProvider.CLASSIFIER:
			return artifact.getClassifier().isEmpty() ? null : artifact.getClassifier();
		case MavenDependencyProvider.EXTENSION:
			return artifact.getExtension();
		default:
			return null;
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MavenCoordinates && getDisplayName().equals(((MavenCoordinates) other).getDisplayName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getDisplayName());
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
