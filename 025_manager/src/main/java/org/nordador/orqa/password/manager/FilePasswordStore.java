package org.nordador.orqa.password.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.internal.security.storage.PasswordExt;
import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesContainer;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesMapper;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesRoot;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesWrapper;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.credential.store.CredentialStore;
import org.nordador.orqa.credential.store.CredentialStoreConfig;
import org.nordador.orqa.credential.store.EncryptionUtils;

/**
 * Password store that keeps credentials in a file, encrypted either with a key file
 * or via Equinox secure storage.
 */
public class FilePasswordStore extends CredentialStore<String> implements Map<String, String> {
	/**
	 * Also used by the static helpers, so close failures are logged rather than thrown.
	 */
	private static final Logger LOG = Logger.getLogger(FilePasswordStore.class);

	/** For recognizing a file is encrypted by eclipse secure preferences **/
	private static final String SECURE_PREFERENCES_PREAMBLE = "#Equinox secure storage";

	/** Key value to indicate that credential store is encrypted by a key file **/
	public static final String PASSWORD_SECURITY_KEYFILE = "keyfile";
	
	/** Key for keeping the map of passwords in secure preferences **/
	private static final String PASSWORD_MAP_KEY = "passwords";
	/**
	 * Alternative layout: a comma-separated list of ids, each value stored under
	 * PASSWORD_ID_PREFIX + id. It is only read; a save clears it and writes the single map.
	 */
	private static final String PASSWORD_LIST = "password.list";
	private static final String PASSWORD_ID_PREFIX = "password.id.";
	
	/** Node used in the secure storage for saving passwords **/
	protected static final String PASSWORDSTORE_NODE = "org.nordador.orqa.password.manager";
	
	/** Cached list of master password providers (decryption methods) **/
	private static List<PasswordProviderSelector.ExtStorageModule> masterPasswordProviders = null;
	
	/**
	 * Get the local password store handler based on the global preferences
	 */
	public static FilePasswordStore getLocalStore() throws Exception {
		return new FilePasswordStore(PasswordStorePreferences.INSTANCE.getLocalStoreConfig(true));
	}
	
	/** 
	 * Security setting - keyfile or master password provider id */
	private final String securitySetting;
	/** If an eclipse secure store password is used, then this value stores the PBEKeySpec 
	 * generated from the provided string. **/
	private final PBEKeySpec providedSecurePreferencesStorePassword;
	
	public FilePasswordStore(CredentialStoreConfig credentialStoreConfig) throws Exception {
		super(credentialStoreConfig);
		// Either PASSWORD_SECURITY_KEYFILE or the id of a master password provider module.
		this.securitySetting = credentialStoreConfig.get("security");
		this.providedSecurePreferencesStorePassword = null;
	}
	
	public FilePasswordStore(File storeFile, String securitySetting, File keyFile) throws Exception {
		this(storeFile, securitySetting, keyFile, null);
	}
	
	/**
	 * Store file store secured by explicitly specifying a password.
	 */
	public FilePasswordStore(File storeFile, String securePreferencesStorePassword) throws Exception {
		this(storeFile, null, null, securePreferencesStorePassword);
	}
	
	/**
	 * @param storeFile  input store data
	 * @param securitySetting  securitySetting or null
	 * @param keyFile or null
	 * @param securePreferencesStorePassword  or null
	 */
	private FilePasswordStore(File storeFile, String securitySetting, File keyFile, String securePreferencesStorePassword) throws Exception {
		super(storeFile, keyFile);
		this.securitySetting = securitySetting;
		// Non-null only when a password is given explicitly; it then takes priority over
		// securitySetting when saving.
		this.providedSecurePreferencesStorePassword = securePreferencesStorePassword != null ? new PBEKeySpec(securePreferencesStorePassword.toCharArray()) : null;
	}
	
	/**
	 * Returns null for an empty file.
	 */
	private static String getFirstLine(File file) throws IOException {
		try (FileReader fileReader = new FileReader(file); BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			return bufferedReader.readLine();
		}
	}
	
	private Map<String, String> decryptPasswordStoreWithKey(byte[] encryptedData) throws Exception {
		initKeyFile(false); //Check that key file is OK
    	
    	byte[] decryptedData = null;
    	try {
			decryptedData = EncryptionUtils.decryptData(encryptedData, loadKeyFile());
			try {
				String resultString = new String(decryptedData, StandardCharsets.UTF_8);
				return MapUtils.mapFromReparsableString(resultString);
			} catch (IllegalArgumentException e) {
				throw new Exception("Malformed result. Such issues can arise if a bad key is used during decryption");
			}
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
			throw new Exception("Error decrypting password store: " + ExceptionMessages.getExceptionMessage(e));
		}
	}
	
	private byte[] encryptPasswordStoreWithKey(Map<String, String> passwordStore) throws Exception {
		initKeyFile(true); //Check (update) key file first
		
		byte[] keyBytes = loadKeyFile();
		
		byte[] dataToBeEncrypted = MapUtils.mapToReparsableString(passwordStore, null, false).getBytes(StandardCharsets.UTF_8);
		byte[] encryptedData = EncryptionUtils.encryptData(dataToBeEncrypted, keyBytes);
		
		return encryptedData;
	}
	
	/**
	 * Rejects a folder at the store path, or any ancestor that is a regular file. For example,
	 * /a/b.txt/store fails when /a/b.txt is a file, giving a readable message before mkdirs or a
	 * write is tried.
	 */
	private static void verifyFileLocation(File storeFile) throws IOException {
		if (storeFile.isDirectory()) {
			throw new IOException(String.format("Expected a file at %s but found a folder instead.", storeFile.getCanonicalPath()));
		}
		File parent = storeFile.getParentFile();
		while (parent != null) {
			if (parent.isFile()) {
				throw new IOException(String.format("Expected a folder at %s but found a file instead.", parent.getCanonicalPath()));
			}
			parent = parent.getParentFile();
		}
	}
	
	protected Map<String, String> loadCredentialStore(File storeFile) throws Exception {
		verifyFileLocation(storeFile);
		
		// A missing store loads as an empty, ordered map; the first save creates the file.
		if (!storeFile.isFile()) return new LinkedHashMap<>();
		
		//KeyFile
		if (PASSWORD_SECURITY_KEYFILE.equals(securitySetting)) {
			byte[] fileContents = Files.readAllBytes(storeFile.toPath());
			// In keyfile mode an Equinox file is refused, not passed to decryption.
			if (new String(fileContents, "UTF-8").startsWith(SECURE_PREFERENCES_PREAMBLE)) {
				throw new Exception("Unexpected password store type, found equinox secure storage file");
			}
			return decryptPasswordStoreWithKey(fileContents);
		}
		
		//Secure preferences
		return loadSecurePreferences(storeFile, providedSecurePreferencesStorePassword);
	}
	
	protected void saveCredentialStore(Map<String, String> passwordStore, File storeFile) throws Exception {
		verifyFileLocation(storeFile);
		
		File directory = storeFile.getAbsoluteFile().getParentFile();
		if (directory != null) directory.mkdirs(); //Make sure parent directories exist
		
		//Explicitly given password
		if (providedSecurePreferencesStorePassword != null) { //Save using password
			saveToSecurePreferences(passwordStore, storeFile, providedSecurePreferencesStorePassword, null);
			return;
		}
		
		//Save based on keyfile
		if (PASSWORD_SECURITY_KEYFILE.equals(securitySetting)) {
			Files.write(storeFile.toPath(), encryptPasswordStoreWithKey(passwordStore));
			return;
		}
		
		//Check if we have a valid way to save with master password provider
		PasswordProviderSelector.ExtStorageModule passwordProviderModule = getPasswordProviderModule(securitySetting);
		if (passwordProviderModule == null) {
			throw new Exception(String.format("Couldn't load master password provider: %s", securitySetting));
		}
		
		saveToSecurePreferences(passwordStore, storeFile, null, passwordProviderModule.moduleID);
	}
	
	private static Map<String, String> loadSecurePreferences(File storeFile, PBEKeySpec storePassword) {
		ISecurePreferences rootNode = null;
		try {
			// The file must begin with the Equinox preamble; anything else is rejected before
			// Equinox parses it.
			if (!storeFile.exists() || !getFirstLine(storeFile).startsWith(SECURE_PREFERENCES_PREAMBLE)) {
				throw new IllegalArgumentException("Expected Equinox secure storage file.");
			}
			
			rootNode = SecurePreferencesFactory.open(storeFile.toURL(), getSecurePreferencesOptions(storePassword, null));
			ISecurePreferences store = rootNode.node(PASSWORDSTORE_NODE);
			
			//Passwords stored as a single map
			String currentValue = store.get(PASSWORD_MAP_KEY, "{}");
			
			Map<String, String> newValue = MapUtils.mapFromReparsableString(currentValue);
			
			//Passwords stored individually, listed under the password list
			String passwordList = store.get(PASSWORD_LIST, null);
			if (passwordList == null || passwordList.isEmpty()) return newValue;
			
			// Individually stored entries overwrite map entries with the same id. An id listed
			// without its own entry gives a null value.
			for (String pwdId : passwordList.split(",")) {
				newValue.put(pwdId, store.get(PASSWORD_ID_PREFIX + pwdId, null));
			}
			
			return newValue;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure alike, and is skipped when opening failed and rootNode
			// is still null.
			safeClosePreferences(rootNode);
		}
	}
	
	private static void safeClosePreferences(ISecurePreferences rootNode) {
		try {
			//Hm couln't find better way to get this
			//This prevents files locking and just flushing to a file
			if (rootNode != null) {
				// Reads the wrapper's private "node" field to reach the root, so the mapper can
				// close it and release the file.
				Field field = SecurePreferencesWrapper.class.getDeclaredField("node");
				field.setAccessible(true);
				SecurePreferencesRoot securePreferencesRoot = (SecurePreferencesRoot) field.get(rootNode);
				SecurePreferencesMapper.close(securePreferencesRoot);
			}
		} catch (Throwable e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}
	
	private static Map<String, Object> getSecurePreferencesOptions(PBEKeySpec storePassword, String moduleId) {
		Map<String, Object> secureStorageOptions = new HashMap<>();
		// No user prompt is shown. Only one of defaultPassword and requiredID is set, and the
		// password wins.
		secureStorageOptions.put("org.eclipse.equinox.security.storage.promptUser", false);
		if (storePassword != null) { // Password based storage setting
			secureStorageOptions.put("org.eclipse.equinox.security.storage.defaultPassword", storePassword);
		} else if (moduleId != null) {
			secureStorageOptions.put("org.eclipse.equinox.security.storage.requiredID", moduleId);
		}
		return secureStorageOptions;
	}
	
	private static void saveToSecurePreferences(Map<String, String> passwordStore, File storeFile, PBEKeySpec storePassword, String masterPasswordProviderID) {
		// Sanitize, in case eclipse store got corrupted
		ISecurePreferences rootNode = null;
		try {
			if (storeFile.exists()) {
				String fileContents = new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8);
				// A file without the preamble is deleted, so Equinox creates a new store instead
				// of failing to parse it.
				if (!fileContents.startsWith(SECURE_PREFERENCES_PREAMBLE)) storeFile.delete();
			}
			
			rootNode = SecurePreferencesFactory.open(storeFile.toURL(), getSecurePreferencesOptions(storePassword, masterPasswordProviderID));
			
			ISecurePreferences store = rootNode.node(PASSWORDSTORE_NODE);
			
			String dataToBeEncrypted = MapUtils.mapToReparsableString(passwordStore, null, false);
			
			// Easy way - clear and write
			store.clear();
			// The final true asks Equinox to encrypt the value.
			store.put(PASSWORD_MAP_KEY, dataToBeEncrypted, true);
			
			// Flushes to disk before the finally block closes the root.
			store.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			safeClosePreferences(rootNode);
		}
	}
	
	/**
	 * Try to retrieve the password for decrypting the store using the given master password provider.
	 */
	PBEKeySpec getStorePassword(PasswordProviderSelector.ExtStorageModule passwordProviderModule) throws Exception {
		return new CredentialStoreFileOperation<PBEKeySpec>(this) {

			@Override
			public PBEKeySpec withCredentialStoreFile(File storeFile) throws Exception {
				//Nothing to read if the store doesn't exist yet
				if (!existsOnDisk()) return null;
				
				ISecurePreferences rootNode = null;
				//Work on a temporary copy of the store file
				File tmpStoreFile = Files.createTempFile("_", ".tmp").toFile();
				try {
					String firstLine = getFirstLine(storeFile);
					if (firstLine == null || !firstLine.startsWith(SECURE_PREFERENCES_PREAMBLE)) return null;
					
					try (FileOutputStream tmpOut = new FileOutputStream(tmpStoreFile)) {
						Files.copy(storeFile.toPath(), tmpOut);
					}
					rootNode = SecurePreferencesFactory.open(tmpStoreFile.toURL(), getSecurePreferencesOptions(null, passwordProviderModule.moduleID)); //Temporary store, destroyed after reading the store password
					
					SecurePreferencesContainer container = ((SecurePreferencesWrapper)rootNode.node(PASSWORDSTORE_NODE)).getContainer();
					SecurePreferencesRoot securePreferencesRoot = container.getRootData();
					PasswordExt password = securePreferencesRoot.getPassword(passwordProviderModule.moduleID, container, true);
					return password.getPassword();
				} finally {
					safeClosePreferences(rootNode);
					if (tmpStoreFile != null) tmpStoreFile.delete();
				}
			}
		}.run();
	}
	
	private static PasswordProviderSelector.ExtStorageModule getPasswordProviderModule(String moduleID) {
		for (PasswordProviderSelector.ExtStorageModule passwordProviderModule : getPasswordProviderModules()) {
			// A null moduleID never matches, so null is returned.
			if (passwordProviderModule.moduleID.equals(moduleID)) return passwordProviderModule;
		}
		return null;
	}
	
	static synchronized List<PasswordProviderSelector.ExtStorageModule> getPasswordProviderModules() {
		if (masterPasswordProviders != null) return masterPasswordProviders;
		masterPasswordProviders = new ArrayList<>();
		
		for (PasswordProviderSelector.ExtStorageModule opt: PasswordProviderSelector.getInstance().findAvailableModules(null)) {
			// The Equinox default password provider is excluded, so it can never be picked as a
			// security setting for saving.
			if ("org.eclipse.equinox.security.ui.defaultpasswordprovider".equals(opt.moduleID)) continue;
			masterPasswordProviders.add(opt);
		}
		
		return masterPasswordProviders;
	}
}
