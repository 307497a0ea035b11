/*
 * Finds the usage scanner for a file extension. The single registry instance walks the
 * contributions to the usages extension point once, in its constructor. It indexes each
 * contribution by its lowercased extension attribute, wrapped in a reference that defers creating
 * the scanner class until it is first needed. getResourceUsageScannerForExtension returns that
 * cached scanner, or null when no contribution matches or the scanner could not be created.
 */
package org.nordador.orqa.refactoring.usages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

/**
 * Maps lowercased file extensions to scanners contributed to the
 * "org.nordador.orqa.refactoring.usages" extension point, filled once when INSTANCE is built.
 */
public class UsageScannerRegistry
{
    public static final UsageScannerRegistry INSTANCE =
        new UsageScannerRegistry();
    
    private static final Logger LOG = Logger.getLogger(UsageScannerRegistry.class);
    
    
    /**
     * Holds lazy references, so scanner classes stay unloaded until a lookup for their extension
     * arrives.
     */
    private final Map<String, UsageScannerReference> extensionMap =
        new HashMap<>();
    
    
    protected UsageScannerRegistry()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] configElements = registry.getConfigurationElementsFor(
            "org.nordador.orqa.refactoring.usages");

        for(IConfigurationElement configElement : configElements)
        {
            UsageScannerReference usageScannerReference =
                new UsageScannerReference(configElement);

            // Contributions lacking the attribute are ignored. For duplicates such as "Java" and
            // "JAVA", the one later in the array replaces the earlier one under the key "java".
            String extension = configElement.getAttribute("extension");
            if(extension != null)
            	extensionMap.put(extension.toLowerCase(), usageScannerReference);


        }	
    }
    
    
    /**
     * Return the appropriate scanner for a file extension.
     * @return <code>null</code> when no specific scanner can be found for the given
     *  extension
     */
    public IResourceUsageScanner getResourceUsageScannerForExtension(String extension)
    {
        // Keys are lowercased, so the extension is too; a null extension finds nothing.
        extension = extension == null ? null : extension.toLowerCase();
        if(!extensionMap.containsKey(extension))
            return null;
        else
            return extensionMap.get(extension).getUsageScanner(); 
    }
    
    
    private static class UsageScannerReference
    {
        private final IConfigurationElement configElement;
        /**
         * Remains null after a CoreException, so a later call repeats the creation attempt instead
         * of remembering the failure.
         */
        private IResourceUsageScanner resourceUsageScanner;

        private UsageScannerReference(IConfigurationElement configElement)
        {
            this.configElement = configElement;
        }

        private IResourceUsageScanner getUsageScanner()
        {
            if(resourceUsageScanner == null)
            {
                try
                {
                    // The object built from the "class" attribute is cached for the registry's
                    // lifetime, so every caller of this extension shares one scanner.
                    resourceUsageScanner =
                        (IResourceUsageScanner)configElement.createExecutableExtension("class");
                }
                catch(CoreException e)
                {
                    LOG.error(e.getClass().getSimpleName(), e);
                }
            }
            return resourceUsageScanner;
        }
    }
}
