package org.nordador.orqa.refactoring.usages;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Finds usages of data and action resources in other resources.
 *
 */
public interface IResourceUsageScanner
{
    /**
     * @param resourceInStream the input stream for the resource file that
     *  is to be searched for usages
     * @param resourcePath the source path of the resource whose usages are searched for
     * @param oldResourcePath the old path of that resource
     * @return the offsets in the stream where the resource is used
     */
    List<Integer> findResourceUsages(InputStream resourceInStream, IPath resourcePath,
        IPath oldResourcePath) throws Exception;
    
    
    /**
     * @param resourceInStream the input stream for the resource file that
     *  is to be searched for usages
     * @param fullSourcePath the full source path for the model resource on which
     *  <code>operationName</code> is defined
     * @param operationName the name of the operation to search for
     * @return the offsets in the stream where <code>operationName</code> is used
     */
    List<Integer> findOperationUsages(InputStream resourceInStream, IPath fullSourcePath,
        String operationName) throws Exception;
    
    
    /**
     * Return the paths of all model files that are referenced in this resource
     * file.
     * @param resourceInStream the input stream for the resource file
     * @param resourcePath the path of the resource file
     */
    List<IPath> getReferencedModelFiles(InputStream resourceInStream, IPath resourcePath)
        throws Exception; 
}
