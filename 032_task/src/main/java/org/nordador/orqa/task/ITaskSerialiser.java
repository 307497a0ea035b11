/*
 * Converts task models to and from bytes or text for a given task file, and maps a character
 * offset in a stream to a step number.
 */
package org.nordador.orqa.task;

import java.io.InputStream;

import org.eclipse.core.filesystem.IFileStore;

public interface ITaskSerialiser {
    TaskModel deserialize(InputStream inputStream, IFileStore taskFile) throws Exception;
    TaskModel deserialize(String input, IFileStore taskFile) throws Exception;
    byte[] serialize(TaskModel task, IFileStore taskFile) throws Exception;
    int fileOffsetToStepNumber(int fileOffset, InputStream inputStream) throws Exception;
}
