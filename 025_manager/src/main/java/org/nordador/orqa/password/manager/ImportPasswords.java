/*
 * Imports entries from a password file into a named store. The executor gets a local copy of the
 * file store, using a temporary cached copy when the resource is not local and deleting it
 * afterwards. importStore opens the file with its password, checks that it can be read, then
 * optionally clears the target store and copies every entry in, replacing entries with the same
 * name.
 */
package org.nordador.orqa.password.manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ImportPasswords implements IExecutor {

	private static final Logger LOG = Logger.getLogger(ImportPasswords.class);
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore fileStore = (IFileStore)arguments.get("filePath");
		String filePassword = (String)arguments.get("filepassword");
		String storeName = (String)arguments.get("store");
		Boolean overwrite = (Boolean)arguments.get("overwrite");
			
		// toLocalFile with NONE returns null for a non-local file; CACHE then makes a local copy.
		File file = fileStore.toLocalFile(EFS.NONE, null);
		
		File tempFile = null;
		if (file == null){
			file = tempFile = fileStore.toLocalFile(EFS.CACHE, null);
		}
		
		try {
			importStore(file, filePassword, storeName, overwrite);
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		
		return null;
	}

	static void importStore(File file, String filePassword, String storeName, boolean overwrite) throws Exception {
		if (!file.exists()) {
			throw new FileNotFoundException();
		}

		FilePasswordStore externalStore = new FilePasswordStore(file, filePassword);
		Map<String, String> orqaPasswordStore = PasswordStoreManager.getPasswordStore(storeName);
		
        try {
            // Reading the keys serves as a check; any failure is reported as a bad file or wrong
            // password.
            externalStore.keySet();
        } catch (Exception e) {
            LOG.error(e.getLocalizedMessage(), e);
            throw new Exception("Bad keystore file or incorrect password.");
        }
		// Clearing happens only after the file is known to be readable, so a failed import leaves
		// the existing store unchanged.
		if (overwrite) {
			orqaPasswordStore.clear();
		}
		orqaPasswordStore.putAll(externalStore);
	}
	
}
