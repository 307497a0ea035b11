package org.nordador.orqa.core.execution;

import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;

/**
 * Interface for executors that handle files directly.
 */
public interface IFileExecutor extends IExecutor {

    /**
     * Initialize the executor.
     * @param script Test executor to execute
     * @param project Project corresponding to the text executor
     */
    public void init(IFileStore script, IFileStore project) throws Exception;

    /**
     * Get the description of the executor.
     * @return Description of the executor
     */
    public String getDescription();

    /**
     * Parameters the executor accepts, each with its name, default and validation settings.
     */
    public List<IExecutorParameter> getParameters();
}
