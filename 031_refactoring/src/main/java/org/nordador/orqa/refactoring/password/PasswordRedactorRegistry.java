/*
 * Looks up the password redactor for a file extension. The single registry instance reads each
 * contribution to the redactor extension point once, in its constructor, and keys it by its
 * lowercased extension attribute. Each entry is a reference that creates the contributed class
 * only on its first lookup and then keeps that object. Callers go through INSTANCE and
 * getPasswordRedactorForExtension, which returns the shared redactor or null.
 */
package org.nordador.orqa.refactoring.password;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

/**
 * Maps lowercased file extensions to redactors contributed to the
 * "org.nordador.orqa.refactoring.password.redactor" extension point, filled once when INSTANCE is
 * built.
 */
public class PasswordRedactorRegistry
{
    public static final PasswordRedactorRegistry INSTANCE =
        new PasswordRedactorRegistry();
    
    private static final Logger LOG = Logger.getLogger(PasswordRedactorRegistry.class);
    
    
    /**
     * Stores references rather than redactors, so no contributed class is loaded until its
     * extension is first requested.
     */
    private final Map<String, PasswordRedactorReference> extensionMap =
        new HashMap<>();
    
    
    protected PasswordRedactorRegistry()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] configElements = registry.getConfigurationElementsFor(
            "org.nordador.orqa.refactoring.password.redactor");

        for(IConfigurationElement configElement : configElements)
        {
            PasswordRedactorReference passwordRedactorReference =
                new PasswordRedactorReference(configElement);

            // An element without an extension attribute is dropped. When two elements give the
            // same extension in any case, such as "XML" and "xml", both map to the key "xml", and
            // the one later in the array wins.
            String extension = configElement.getAttribute("extension");
            
            if(extension != null)
            	extensionMap.put(extension.toLowerCase(), passwordRedactorReference);
        }	
    }
    
    
    /**
     * Return the appropriate redactor for a file extension.
     * @return <code>null</code> when no specific redactor can be found for the given
     *  extension
     */
    public IPasswordRedactor getPasswordRedactorForExtension(String extension)
    {
        // Keys are lowercased, so the extension is too; a null extension finds nothing.
        extension = extension == null ? null : extension.toLowerCase();
        if(!extensionMap.containsKey(extension))
            return null;
        else
            return extensionMap.get(extension).getPasswordRedactor(); 
    }
    
    
    private static class PasswordRedactorReference
    {
        private final IConfigurationElement configElement;
        /**
         * Stays null until a creation succeeds. A failed creation leaves it null, so that lookup
         * returns null and the next lookup tries again.
         */
        private IPasswordRedactor passwordRedactor;

        private PasswordRedactorReference(IConfigurationElement configElement)
        {
            this.configElement = configElement;
        }

        private IPasswordRedactor getPasswordRedactor()
        {
            if(passwordRedactor == null)
            {
                try
                {
                    // Creates an instance of the class named by the element's "class" attribute.
                    // If that class does not implement the interface, the cast throws an unchecked
                    // ClassCastException, which this catch does not handle.
                    passwordRedactor =
                        (IPasswordRedactor)configElement.createExecutableExtension("class");
                }
                catch(CoreException e)
                {
                    LOG.error(e.getClass().getSimpleName(), e);
                }
            }
            return passwordRedactor;
        }
    }
}
