/*
 * Resolves declared dependencies into local files through providers found in the Eclipse extension
 * registry, keyed by provider type. For each dependency, fetchDependencies first asks the provider
 * for an artifact already in the cache and otherwise fetches it there, then flattens the returned
 * tree into files. Coordinate queries remember, per execution thread, which definitions were
 * already resolved, so repeats within one execution try the provider's cached lookup first.
 * Failures are logged and turned into DependencyNotFoundException or reported to the
 * ExecutionContext, so one bad dependency does not stop the others.
 */
package org.nordador.orqa.core.execution.dependencies;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.FileUtils;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionThreadLocalManager;
import org.nordador.orqa.core.execution.results.ExceptionMessages;

public class DependencyManager
{

  private static final Logger LOG = Logger.getLogger(DependencyManager.class);
  
  /**
   * Null until the first getDependencyProviders call, then an unmodifiable map that is never
   * reloaded.
   */
  private static Map<String, IDependencyProvider> dependencyProviders;
  
  /**
   * Root of the cache; each provider type gets a subfolder, for example type "x" maps to <working
   * directory>/lib/x.
   */
  private static final File APP_DEPENDENCY_CACHE = new File(FileUtils.getOrqaWorkingDirectory(), "lib");
  
  /**
   * Dependencies already queried within the current execution, allows more efficient dependency fetching
   */
  private static final ExecutionThreadLocalManager.ExecutionInheritableThreadLocal<Set<DependencyDefinition>> currentExecutionCachedArtifactQueries = new ExecutionThreadLocalManager.ExecutionInheritableThreadLocal<Set<DependencyDefinition>>()
      {
        @Override
        protected java.util.Set<DependencyDefinition> initValue()
        {
          // Execution threads get a fresh set and others get null; queryArtifact uses that null to
          // switch per-execution caching off.
          return isExecutionThread() ? new HashSet<DependencyDefinition>() : null;
        };
      };

  /**
   * Synchronized so that concurrent first calls scan the registry only once. A provider that fails
   * to instantiate is logged and skipped, and a later provider with the same type replaces an
   * earlier one. Without a registry, the empty map is kept for good.
   */
  public synchronized static Map<String, IDependencyProvider> getDependencyProviders()
  {
    if (dependencyProviders == null)
      {
        Map<String, IDependencyProvider> result = new LinkedHashMap<>();

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry != null)
          {
            IConfigurationElement[] configElements = registry.getConfigurationElementsFor("org.nordador.orqa.core.execution.dependencies");
            for (IConfigurationElement configElement : configElements)
              {
                try
                  {
                    IDependencyProvider dependencyProvider = (IDependencyProvider) configElement.createExecutableExtension("class");
                    result.put(dependencyProvider.getType(), dependencyProvider);
                  }
                catch (CoreException e)
                  {
                    LOG.error(e.getClass().getSimpleName(), e);
                  }
              }
          }

        dependencyProviders = Collections.unmodifiableMap(result);
      }

    return dependencyProviders;
  }

  public static IDependencyProvider getDependencyProvider(DependencyDefinition dependency)
  {
    // A null definition yields null here, while an unknown type throws
    // UnsupportedOperationException below.
    if (dependency == null)
      return null;
    return getDependencyProvider(dependency.getType());
  }

  public static IDependencyProvider getDependencyProvider(String type) throws UnsupportedOperationException
  {
    IDependencyProvider provider = getDependencyProviders().get(type);
    if (provider == null)
      throw new UnsupportedOperationException(String.format("%s dependency provider unavailable", type));
    return provider;
  }

  public static File getInstanceCacheLocation(String dependencyType)
  {
    if (dependencyType == null)
      return null;
    return new File(APP_DEPENDENCY_CACHE,dependencyType);
  }

  /**
   * Tries to detect whether a given dependency is cached within the global Orqa cache.
   * @param dependency The dependency definition to check whether it is cached within Orqa
   * @return the resulting DependencyTreeNode if there was a hit, null otherwise
   * @throws Exception
   */
  private static DependencyTreeNode findArtifactInInstanceCache(DependencyDefinition dependency) throws Exception
  {
    // The provider lookup sits outside the try, so an unknown type propagates; any failure inside
    // returns null, which makes the caller fall back to fetching.
    IDependencyProvider provider = getDependencyProvider(dependency);
    try
      {
        IDependencyCoordinates queryResult = queryArtifact(dependency);
        return provider.fetchCachedArtifact(queryResult, dependency.getIncludeTransitiveDependencies(), dependency.getExclusionsAsMaps());
      }
    catch (Exception e)
      {
        // Restores the interrupt flag; a not-found result is an expected cache miss and is not
        // logged.
        if (e instanceof InterruptedException)
          Thread.currentThread().interrupt();
        else if (!(e instanceof DependencyNotFoundException))
          LOG.error(e.getLocalizedMessage(), e);
      }

    return null;
  }

  /**
   * Fetches a given dependency into the global Orqa cache
   * @param dependency The dependency definition to be fetched into the Orqa cache
   * @return The resulting DependencyTreeNode
   * @throws Exception
   */
  private static DependencyTreeNode fetchArtifactToInstanceCache(DependencyDefinition dependency) throws Exception
  {
    IDependencyProvider provider = getDependencyProvider(dependency);
    // Queries the provider directly, bypassing the per-execution query cache that queryArtifact
    // keeps.
    IDependencyCoordinates coordinates = provider.queryArtifact(dependency.getProperties());
    return provider.fetchArtifactToCache(coordinates, dependency.getIncludeTransitiveDependencies(), dependency.getExclusionsAsMaps());
  }

  /**
   * Retrieves a list of all files forming part of a given DependencyTreeNode
   * @param dependencyNode The root node of the dependency tree
   */
  private static List<File> getDependencyFiles(DependencyTreeNode dependencyNode)
  {
    // Depth-first, with the node's own file before its children's; a node without a file
    // contributes only its children, and duplicates are left for the caller to remove.
    List<File> result = new ArrayList<>();
    if (dependencyNode.getDependencyFile() != null)
      result.add(dependencyNode.getDependencyFile());

    for (DependencyTreeNode transitive : dependencyNode.getTransitiveDependencies())
      result.addAll(getDependencyFiles(transitive));

    return result;
  }

  /**
   * Queries the dependency provider for the coordinates of a given dependency
   */
  public static IDependencyCoordinates queryArtifact(DependencyDefinition dependency) throws DependencyNotFoundException
  {
    // Within an execution, a definition seen before is tried against the provider's cache first,
    // and a miss falls through to the live query, which records success. Outside an execution, a
    // live not-found is retried against the local cache. Set membership relies on
    // DependencyDefinition's equals and hashCode.
    IDependencyProvider provider = getDependencyProvider(dependency);
    // When run inside an execution context, queries are cached
    Set<DependencyDefinition> cachedArtifactQueries = currentExecutionCachedArtifactQueries.get();
    boolean isExecutionThread = cachedArtifactQueries != null;
    try
      {
        if (isExecutionThread && cachedArtifactQueries.contains(dependency))
          {
            try
              {
                // Return cached coordinates
                return provider.queryCachedArtifact(dependency.getProperties());
              }
            catch (DependencyNotFoundException e)
              {
                // Proceed with query
              }
          }
        try
          {
            IDependencyCoordinates result = provider.queryArtifact(dependency.getProperties());
            if (isExecutionThread)
              cachedArtifactQueries.add(dependency);
            return result;
          }
        catch (DependencyNotFoundException e)
          {
            // Inside an execution, a live miss is not retried against the local cache.
            if (!isExecutionThread)
              {
                // Try to query for local cached artifacts
                try
                  {
                    return provider.queryCachedArtifact(dependency.getProperties());
                  }
                catch (DependencyNotFoundException e1)
                  {
                  }
              }
          }
      }
    catch (Exception e)
      {
        if (e instanceof InterruptedException)
          Thread.currentThread().interrupt();
        else
          LOG.error(e.getLocalizedMessage(), e);
      }
    // Reached on any failure, including logged errors, so callers see one exception type built
    // from the provider's display name and coordinates.
    throw new DependencyNotFoundException(provider.getTypeDisplayName(), provider.propertiesToQueryCoordinates(dependency.getProperties()), null);
  }

  /**
   * Returns a list of dependencies transitively referenced by a given dependency definition
   * @param dependency The dependency definition for which to query all referenced dependencies
   * @return A list of dependencies referenced by the specified dependency
   */
  public static List<DependencyTreeNode> getDependencyTreeForArtifact(DependencyDefinition dependency) throws DependencyNotFoundException, Exception
  {
    // Tries the cached tree first and falls back to the remote one. Only the root's transitive
    // children are returned, not the root itself.
    IDependencyCoordinates coordinates = queryArtifact(dependency);
    List<Map<String, String>> exclusions = dependency.getExclusionsAsMaps();

    try
      {
        return getDependencyProvider(dependency).getDependencyTreeForCachedArtifact(coordinates, exclusions).getTransitiveDependencies();
      }
    catch (Exception e)
      {
        if (e instanceof InterruptedException)
          Thread.currentThread().interrupt();
        else if (!(e instanceof DependencyNotFoundException))
          LOG.error(e.getLocalizedMessage(), e);
      }
    return getDependencyProvider(dependency).getDependencyTreeForArtifact(coordinates, exclusions).getTransitiveDependencies();
  }

  public static Set<File> fetchDependencies(List<DependencyDefinition> dependencies, ExecutionContext context)
  {
    Set<File> result = new LinkedHashSet<>();
    // Uses a LinkedHashSet, so the file order is the order first seen and a file shared by several
    // dependencies appears once.
    if (dependencies == null || dependencies.isEmpty())
      return result;

    for (DependencyDefinition dependency : dependencies)
      {
        IDependencyProvider dependencyProvider = dependency == null ? null : getDependencyProviders().get(dependency.getType());
        if (dependencyProvider == null)
          {
            // Reached for a null definition or a type with no registered provider.
            context.reportError(String.format("Dependency provider for dependency type '%s' is not available", dependency));
            continue;
          }

        try
          {
            // Uses the cache first; a null result means a miss or a logged error, and only then is
            // the artifact fetched.
            DependencyTreeNode fetchResult = findArtifactInInstanceCache(dependency);
            if (fetchResult == null)
              fetchResult = fetchArtifactToInstanceCache(dependency);
            result.addAll(getDependencyFiles(fetchResult));
          }
        catch (Exception e)
          {
            // Reports the failure and continues with the next dependency, so the returned set may
            // be partial.
            context.reportError("Unable to fetch dependencies: " + ExceptionMessages.getExceptionMessage(e), e, true);
          }
      }

    return result;
  }

}
