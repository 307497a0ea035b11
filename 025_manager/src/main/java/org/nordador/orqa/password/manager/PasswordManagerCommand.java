/*
 * Command-line startup extension that imports a password file into a store or exports a store to a
 * file, then asks for shutdown. Arguments become a map of name=value pairs and bare switches,
 * which is validated before any work. The store defaults to LOCAL, and the file password comes
 * from the argument, else from stdin when requested, else is empty. Any exception is printed,
 * logged and returned as ERRORED.
 */
package org.nordador.orqa.password.manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;

public class PasswordManagerCommand implements StartupExtension {

	private static final Logger LOG = Logger.getLogger(PasswordManagerCommand.class);
	
	private static final String EXPORT_SWITCH = "--export";
	private static final String IMPORT_SWITCH = "--import";
	private static final String OVERWRITE_SWITCH = "--overwrite";
	private static final String FILE_PASSWORD_FROM_STDIN_ARGUMENT = "--passwordFromStdin";
	
	private static final String FILE_ARGUMENT="file";
	private static final String FILE_PASSWORD_ARGUMENT="filepassword";
	private static final String STORE_ARGUMENT="store";
	
	@Override
	public StartupResult startup(String[] args) {
		Map<String, String> argumentMap = getArgMap(args);
		if (!validateArgs(argumentMap)) {
			return StartupResult.INVALID_ARGUMENT;
		}
		
		try {
			File file = new File(argumentMap.get(FILE_ARGUMENT));
			String store = argumentMap.get(STORE_ARGUMENT);
			// A blank store argument also selects LOCAL.
			if (store == null || store.trim().isEmpty()) {
				store = "LOCAL";
			}
			String filePassword = argumentMap.get(FILE_PASSWORD_ARGUMENT);
			// An explicit filepassword argument takes precedence over --passwordFromStdin.
			if (filePassword == null && argumentMap.containsKey(FILE_PASSWORD_FROM_STDIN_ARGUMENT)) {
				filePassword = getPasswordFromStdin();
			}
			// End of input on stdin with nothing typed also gives an empty password.
			if (filePassword == null) {
				filePassword = "";
			}

			if (argumentMap.containsKey(IMPORT_SWITCH)) {
				// Validation guarantees exactly one of import or export is present, and never
				// overwrite with export.
				boolean overwrite = argumentMap.containsKey(OVERWRITE_SWITCH);
				ImportPasswords.importStore(file, filePassword, store, overwrite);
				System.out.println("Password Import Successful");
			} else if (argumentMap.containsKey(EXPORT_SWITCH)) {
				ExportPasswords.exportStore(file, filePassword, store, null);
				System.out.println("Password Export Successful");
			}
		} catch (Exception e) {
			String message = ExceptionMessages.getExceptionMessage(e);
			System.err.println(message);
			LOG.error(message, e);
			return StartupResult.ERRORED;
		}
		
		return StartupResult.SUCCESS_AND_SHUTDOWN;
	}


	private static String getPasswordFromStdin() throws IOException {
		System.out.print("Enter the password for the password store file: ");
		
		int read;
		ByteArrayOutputStream lineOut = new ByteArrayOutputStream();
	    // Blocks until a newline or end of input; a line of "abc\r\n" yields "abc" after the final
	    // replace.
	    while((read = System.in.read()) != -1) {
	    	lineOut.write(read);
	    	String charactersRead = new String(lineOut.toByteArray());
	    	if (charactersRead.endsWith("\n")) {
	    		break;
	    	}
	    }
	    System.out.println();
	    // Only immediate end of input gives null; a bare newline gives an empty string.
	    if (lineOut.size() == 0) {
	    	return null;
	    }
	    return new String(lineOut.toByteArray()).replaceAll("\r?\n$", "");
	}


	private static Map<String, String> getArgMap(String[] args) {
		LinkedHashMap<String, String> result = new LinkedHashMap<>();
		// args[0] is skipped; parsing starts at the second argument.
		for (int i = 1; i < args.length; i++) {
			int seperatorIndex = args[i].indexOf('=');
			// The split is on the first '=', so "file=a=b" gives key "file" and value "a=b"; a
			// bare switch or a leading '=' is stored whole with a null value, and a repeated key
			// keeps the last value.
			if (seperatorIndex > 0) {
				result.put(args[i].substring(0, seperatorIndex), args[i].substring(seperatorIndex + 1));
			} else {
				result.put(args[i], null);
			}
		}
		return result;
	}

	private boolean validateArgs(Map<String, String> argumentMap) {
		// Import and export are mutually exclusive, and one of them is required.
		if (argumentMap.containsKey(EXPORT_SWITCH) && argumentMap.containsKey(IMPORT_SWITCH)) {
			return false;
		}
		if (!argumentMap.containsKey(EXPORT_SWITCH) && !argumentMap.containsKey(IMPORT_SWITCH)) {
			return false;
		}
		if (argumentMap.containsKey(EXPORT_SWITCH) && argumentMap.containsKey(OVERWRITE_SWITCH)) {
			return false;
		}
		String file = argumentMap.get(FILE_ARGUMENT);
		// The file must be given as file=<path> with a non-blank path.
		if (file == null || file.trim().isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public String getUsage() {
		return getShortDescription() + "\n"
				+ "Usage: \n"
				+ "	orqac passwordmanager <params>\n"
				+ "	Parameters: \n"
				+ "		file - Path to the file to export to or import from\n"
				+ "		filepassword - Password for the imported or exported file (optional)\n"
				+ "		store - Password store to import into or export from (default is LOCAL)\n"
				+ "	Options:\n"
				+ "		--passwordFromStdin - Read the password for the import or exported file from stdin\n"
				+ "		--export - Export passwords from orqa to a file\n"
				+ "		--import - Import passwords from a file to orqa\n"
				+ "		--overwrite - Overwrite the current password store with the imported store. (Deletes all current passwords in the orqa store)";
	}

	@Override
	public String getShortDescription() {
		return "Allows import and export of passwords managed by orqa.";
	}

	@Override
	public StartupResult autoStartup() {
		// This command never runs automatically at startup.
		return StartupResult.NOT_EXECUTED;
	}

}
