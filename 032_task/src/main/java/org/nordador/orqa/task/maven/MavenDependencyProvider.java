package org.nordador.orqa.task.maven;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession.CloseableSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.graph.Exclusion;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactDescriptorRequest;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.DependencyRequest;
import org.eclipse.aether.resolution.VersionRangeRequest;
import org.eclipse.aether.resolution.VersionRangeResult;
import org.eclipse.aether.resolution.VersionRequest;
import org.eclipse.aether.supplier.RepositorySystemSupplier;
import org.eclipse.aether.supplier.SessionBuilderSupplier;
import org.eclipse.aether.version.Version;
import org.nordador.orqa.core.execution.dependencies.DependencyManager;
import org.nordador.orqa.core.execution.dependencies.DependencyNotFoundException;
import org.nordador.orqa.core.execution.dependencies.DependencyTreeNode;
import org.nordador.orqa.core.execution.dependencies.IDependencyCoordinates;
import org.nordador.orqa.core.execution.dependencies.IDependencyProvider;

/**
 * Task dependencies from Maven repositories, resolved with Maven Resolver. Artifacts are looked up in the orqa
 * cache (lib/maven under the working directory, where downloads go) and the user's local Maven repository, and
 * downloaded from Maven Central. The "cached" queries work offline on those two local repositories.
 */
public class MavenDependencyProvider implements IDependencyProvider {

	private static final String TYPE = "maven";
	public static final String GROUP_ID = "groupId";
	public static final String ARTIFACT_ID = "artifactId";
	public static final String VERSION = "version";
	public static final String CLASSIFIER = "classifier";
	public static final String EXTENSION = "extension";
	public static final String DEFAULT_EXTENSION = "jar";

	private static final String CENTRAL_URL = "https://repo.maven.apache.org/maven2/";
	private static final String SCOPE = "runtime";

	private static final List<String> PROPERTY_NAMES = Arrays.asList(GROUP_ID, ARTIFACT_ID, VERSION, CLASSIFIER, EXTENSION);
	private static final List<String> MANDATORY_PROPERTY_NAMES = Arrays.asList(GROUP_ID, ARTIFACT_ID, VERSION);

	private RepositorySystem repositorySystem;

	private synchronized RepositorySystem getRepositorySystem() {
		if (repositorySystem == null) {
			repositorySystem = new RepositorySystemSupplier().get();
		}
		return repositorySystem;
	}

	private CloseableSession newSession(boolean offline) {
		String userLocalRepository = System.getProperty("maven.repo.local",
				Paths.get(System.getProperty("user.home"), ".m2", "repository").toString());
		Path cache = DependencyManager.getInstanceCacheLocation(TYPE).toPath();
		// The first local repository receives downloads; the second is only read.
		return new SessionBuilderSupplier(getRepositorySystem()).get()
				.withLocalRepositoryBaseDirectories(cache, Paths.get(userLocalRepository))
				.setSystemProperties(System.getProperties())
				.setOffline(offline)
				.build();
	}

	private static List<RemoteRepository> getRemoteRepositories() {
		return Collections.singletonList(new RemoteRepository.Builder("central", "default", CENTRAL_URL).build());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getTypeDisplayName() {
		return "Maven";
	}

	@Override
	public List<String> getCoordinatePropertyNames() {
		return PROPERTY_NAMES;
	}

	@Override
	public Map<String, LinkedHashMap<String, String>> getMultiChoiceProperties() {
		return Collections.emptyMap();
	}

	@Override
	public List<String> getMandatoryCoordinatePropertyNames() {
		return MANDATORY_PROPERTY_NAMES;
	}

	@Override
	public String getCoordinatePropertyDisplayName(String propertyName) {
		switch (propertyName) {
		case GROUP_ID:
			return "Group Id";
		case ARTIFACT_ID:
			return "Artifact Id";
		case VERSION:
			return "Version";
		case CLASSIFIER:
			return "Classifier";
		case EXTENSION:
			return "Type";
		default:
			return propertyName;
		}
	}

	@Override
	public String getCoordinatePropertyDefault(String propertyName) {
		return EXTENSION.equals(propertyName) ? DEFAULT_EXTENSION : null;
	}

	@Override
	public IDependencyCoordinates propertiesToQueryCoordinates(Map<String, String> properties) {
		return new MavenCoordinates(properties.get(GROUP_ID), properties.get(ARTIFACT_ID), properties.get(CLASSIFIER),
				properties.get(EXTENSION), properties.get(VERSION));
	}

	@Override
	public IDependencyCoordinates queryArtifact(Map<String, String> properties) throws DependencyNotFoundException, Exception {
		return queryArtifact(properties, false);
	}

	@Override
	public IDependencyCoordinates queryCachedArtifact(Map<String, String> properties) throws DependencyNotFoundException, Exception {
		return queryArtifact(properties, true);
	}

	/**
	 * Resolves the version (a range, LATEST or RELEASE gives one version) and checks that the artifact's descriptor
	 * can be read.
	 */
	private IDependencyCoordinates queryArtifact(Map<String, String> properties, boolean offline) throws Exception {
		MavenCoordinates query = (MavenCoordinates) propertiesToQueryCoordinates(properties);
		Artifact artifact = query.getArtifact();
		try (CloseableSession session = newSession(offline)) {
			String version = artifact.getVersion();
			if ("LATEST".equals(version) || "RELEASE".equals(version)) {
				version = getRepositorySystem().resolveVersion(session, new VersionRequest(artifact, getRemoteRepositories(), null)).getVersion();
			} else {
				Version highest = getRepositorySystem()
						.resolveVersionRange(session, new VersionRangeRequest(artifact, getRemoteRepositories(), null)).getHighestVersion();
				if (highest == null) {
					throw new DependencyNotFoundException(getTypeDisplayName(), query, null);
				}
				version = highest.toString();
			}
			artifact = artifact.setVersion(version);
			getRepositorySystem().readArtifactDescriptor(session, new ArtifactDescriptorRequest(artifact, getRemoteRepositories(), null));
			return new MavenCoordinates(artifact);
		} catch (DependencyNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new DependencyNotFoundException(getTypeDisplayName(), query, e);
		}
	}

	@Override
	public List<? extends IDependencyCoordinates> queryArtifacts(Map<String, String> properties, Integer limit, List<Map<String, String>> exclusions)
			throws DependencyNotFoundException, Exception {
		return queryArtifacts(properties, limit, false);
	}

	@Override
	public List<? extends IDependencyCoordinates> queryCachedArtifacts(Map<String, String> properties, Integer limit, List<Map<String, String>> exclusions)
			throws DependencyNotFoundException, Exception {
		return queryArtifacts(properties, limit, true);
	}

	/**
	 * All versions in the (range) version, newest first; without a version all known versions.
	 */
	private List<MavenCoordinates> queryArtifacts(Map<String, String> properties, Integer limit, boolean offline) throws Exception {
		Map<String, String> rangeProperties = new LinkedHashMap<>(properties);
		if (rangeProperties.get(VERSION) == null || rangeProperties.get(VERSION).isEmpty()) {
			rangeProperties.put(VERSION, "[0,)");
		}
		MavenCoordinates query = (MavenCoordinates) propertiesToQueryCoordinates(rangeProperties);
		try (CloseableSession session = newSession(offline)) {
			VersionRangeResult range = getRepositorySystem()
					.resolveVersionRange(session, new VersionRangeRequest(query.getArtifact(), getRemoteRepositories(), null));
			List<MavenCoordinates> result = new ArrayList<>();
			List<Version> versions = new ArrayList<>(range.getVersions());
			Collections.reverse(versions);
			for (Version version : versions) {
				if (limit != null && result.size() >= limit) {
					break;
				}
				result.add(new MavenCoordinates(query.getArtifact().setVersion(version.toString())));
			}
			if (result.isEmpty()) {
				throw new DependencyNotFoundException(getTypeDisplayName(), query, null);
			}
			return result;
		} catch (DependencyNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new DependencyNotFoundException(getTypeDisplayName(), query, e);
		}
	}

	@Override
	public DependencyTreeNode getDependencyTreeForArtifact(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions) throws Exception {
		return collect(coordinates, exclusions, false);
	}

	@Override
	public DependencyTreeNode getDependencyTreeForCachedArtifact(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions) throws Exception {
		return collect(coordinates, exclusions, true);
	}

	private DependencyTreeNode collect(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions, boolean offline) throws Exception {
		try (CloseableSession session = newSession(offline)) {
			DependencyNode root = getRepositorySystem().collectDependencies(session, createCollectRequest(coordinates, exclusions)).getRoot();
			return toTreeNode(root, true);
		} catch (Exception e) {
			throw new DependencyNotFoundException(getTypeDisplayName(), coordinates, e);
		}
	}

	@Override
	public DependencyTreeNode fetchArtifact(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions)
			throws Exception {
		return fetch(coordinates, includeTransitiveDependencies, exclusions, false);
	}

	@Override
	public DependencyTreeNode fetchCachedArtifact(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions)
			throws Exception {
		return fetch(coordinates, includeTransitiveDependencies, exclusions, true);
	}

	@Override
	public DependencyTreeNode fetchArtifactToCache(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions)
			throws Exception {
		return fetch(coordinates, includeTransitiveDependencies, exclusions, false);
	}

	/**
	 * Resolves the artifact file (and, if asked, the files of its runtime dependencies less the exclusions).
	 */
	private DependencyTreeNode fetch(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions,
			boolean offline) throws Exception {
		try (CloseableSession session = newSession(offline)) {
			if (includeTransitiveDependencies) {
				DependencyNode root = getRepositorySystem()
						.resolveDependencies(session, new DependencyRequest(createCollectRequest(coordinates, exclusions), null)).getRoot();
				return toTreeNode(root, false);
			}
			Artifact artifact = getRepositorySystem()
					.resolveArtifact(session, new ArtifactRequest(toArtifact(coordinates), getRemoteRepositories(), null)).getArtifact();
			return new DependencyTreeNode(new MavenCoordinates(artifact), artifact.getPath().toFile());
		} catch (Exception e) {
			throw new DependencyNotFoundException(getTypeDisplayName(), coordinates, e);
		}
	}

	/**
	 * The coordinates handed to this provider are those it made.
	 */
	private static Artifact toArtifact(IDependencyCoordinates coordinates) {
		return ((MavenCoordinates) coordinates).getArtifact();
	}

	private CollectRequest createCollectRequest(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions) {
		List<Exclusion> mavenExclusions = new ArrayList<>();
		if (exclusions != null) {
			for (Map<String, String> exclusion : exclusions) {
				mavenExclusions.add(new Exclusion(wildcard(exclusion.get(GROUP_ID)), wildcard(exclusion.get(ARTIFACT_ID)),
						wildcard(exclusion.get(CLASSIFIER)), wildcard(exclusion.get(EXTENSION))));
			}
		}
		return new CollectRequest(new Dependency(toArtifact(coordinates), SCOPE, false, mavenExclusions), getRemoteRepositories());
	}

	private static String wildcard(String value) {
		return value == null || value.isEmpty() ? "*" : value;
	}

	/**
	 * @param collectedOnly whether the tree was only collected, so its artifacts have no files yet
	 */
	private static DependencyTreeNode toTreeNode(DependencyNode node, boolean collectedOnly) {
		Artifact artifact = node.getArtifact();
		File file = artifact.getPath() == null ? null : artifact.getPath().toFile();
		DependencyTreeNode treeNode = new DependencyTreeNode(new MavenCoordinates(artifact), collectedOnly ? null : file);
		for (DependencyNode child : node.getChildren()) {
			treeNode.getTransitiveDependencies().add(toTreeNode(child, collectedOnly));
		}
		return treeNode;
	}
}
