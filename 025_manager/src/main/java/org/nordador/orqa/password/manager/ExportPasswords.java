/*
 * Writes a set of passwords into a new file-based password store secured by a caller-supplied
 * password, then records the target as an execution artifact. execute resolves the target to a
 * local file, or falls back to a temp file that is copied to the target afterward and always
 * deleted. exportStore builds the store, taking the named store's passwords when no map was
 * passed.
 */
package org.nordador.orqa.password.manager;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ExportPasswords implements IExecutor {

	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore fileStore = (IFileStore) arguments.get("filePath");
		String filePassword = (String) arguments.get("filepassword");
		
		String storeName =  (String) arguments.get("store");
		
		@SuppressWarnings("unchecked")
		Map<String, String> passwords = (Map<String, String>) arguments.get("passwords");
		
		// A null result means the target has no local file form, so the store is written to a temp
		// file first.
		File file = fileStore.toLocalFile(EFS.NONE, null);
		File tempFile = null;
		if (file == null) {
			file = tempFile = File.createTempFile("export", null);
		}
		try {
			exportStore(file, filePassword, storeName, passwords);
			
			// Only the temp-file path needs copying; a local target was already written in place.
			if (tempFile != null) {
				try (OutputStream out = fileStore.openOutputStream(EFS.NONE, null)) {
					Files.copy(tempFile.toPath(), out);
				}
			}
		} finally {
			if (tempFile != null) tempFile.delete();
		}
		
		context.addArtifact(fileStore);
		
		return null;
	}

	static void exportStore(File file, String filePassword,	String storeName, Map<String, String> passwords) throws Exception {
		// Removing an old file makes the new store start empty, since loading a missing file
		// yields an empty map, so old entries are not kept.
		if (file.exists()) file.delete();
		FilePasswordStore externalStore = new FilePasswordStore(file, filePassword);
		
		//If passwords is provided then use it instead of the stored one
		if (passwords == null) passwords = PasswordStoreManager.getPasswordStore(storeName);
		externalStore.putAll(passwords);
	}
}
