package org.nordador.orqa.core.execution.dependencies;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IDependencyProvider
{

  /**
   * Key in the provider map and name of the cache folder under lib.
   */
  public String getType();

  /**
   * Used in not-found error messages.
   */
  public String getTypeDisplayName();

  /**
   * @return the list of property names for querying dependencies
   */
  public List<String> getCoordinatePropertyNames();

  /**
   * @return a map with each inner map mapping short names to long names (display values)
   */
  public Map<String, LinkedHashMap<String,String>> getMultiChoiceProperties();

  /**
   * @return the list of property names that have to be filled for dependency queries
   */
  public List<String> getMandatoryCoordinatePropertyNames();

  public String getCoordinatePropertyDisplayName(String propertyName);

  public String getCoordinatePropertyDefault(String propertyName);

  /**
   * Used to describe the missing artifact when DependencyManager throws
   * DependencyNotFoundException.
   */
  public IDependencyCoordinates propertiesToQueryCoordinates(Map<String, String> properties);

  /**
   * Tries to identify a dependency within a repository
   * @param properties Properties of the requested artifact
   * @return  Coordinates to an artifact using the passed properties
   */
  public IDependencyCoordinates queryArtifact(Map<String, String> properties) throws DependencyNotFoundException, Exception;

  /**
   * Tries to identify a given dependency within a repository knowing that dependency to be already cached
   * @param properties Properties of the requested artifact
   * @return  Coordinates to an artifact using the passed properties
   */
  public IDependencyCoordinates queryCachedArtifact(Map<String, String> properties) throws DependencyNotFoundException, Exception;

  /**
   * @see queryArtifact
   * @param limit  maximum number of results to be included in the result
   */
  public List<? extends IDependencyCoordinates> queryArtifacts(Map<String, String> properties, Integer limit, List<Map<String, String>> exclusions) throws DependencyNotFoundException, Exception;

  /**
   * Tries to identify a dependency within Orqa artifact cache
   * @param properties Properties of the requested artifact
   * @return  Coordinates to all artifacts matching the passed properties
   */
  public List<? extends IDependencyCoordinates> queryCachedArtifacts(Map<String, String> properties, Integer limit, List<Map<String, String>> exclusions) throws DependencyNotFoundException, Exception;

  /**
   * Returns a list of dependencies transitively referenced by the passed dependency
   * @return A list of all dependencies referenced by the passed dependency including transitively referenced ones
   */
  public DependencyTreeNode getDependencyTreeForArtifact(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions) throws Exception;

  /**
   * Returns a list of dependencies transitively referenced by the passed dependency, assuming that the dependency has been fetched into the local Orqa cache already
   * @return A list of all dependencies referenced by the passed dependency including transitively referenced ones
   */
  public DependencyTreeNode getDependencyTreeForCachedArtifact(IDependencyCoordinates coordinates, List<Map<String, String>> exclusions) throws Exception;

  /**
   * Downloads a given artifact into a local FS folder
   */
  public DependencyTreeNode fetchArtifact(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions) throws Exception;

  /**
   * Returns the dependency tree node of an artifact which has already been fetched to the local Orqa cache
   */
  public DependencyTreeNode fetchCachedArtifact(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions) throws Exception;

  /**
   * Downloads a given artifact into local FS cache
   */
  public DependencyTreeNode fetchArtifactToCache(IDependencyCoordinates coordinates, boolean includeTransitiveDependencies, List<Map<String, String>> exclusions) throws Exception;
}
