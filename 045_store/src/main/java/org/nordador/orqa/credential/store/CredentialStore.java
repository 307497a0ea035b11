package org.nordador.orqa.credential.store;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A map of credentials kept in a file. Every read loads the file (an absent file is an empty store) and every
 * change loads, changes and saves it, under one lock for each store file. Subclasses read and write the file.
 * Errors reading or writing the file are thrown as unchecked exceptions by the map methods.
 */
public abstract class CredentialStore<T> extends AbstractMap<String, T> {

	/** "@user.home" at the start of a configured path stands for the user's home folder. */
	public static final String USER_HOME_VARIABLE = "@user.home";

	private static final String KEY_FILE_SUFFIX = ".key";
	private static final int KEY_LENGTH = 32;

	private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

	private final File storeFile;
	private final File keyFile;

	protected CredentialStore(CredentialStoreConfig config) throws Exception {
		this(resolvePath(config.getStoreFile()), resolvePath(config.getKeyFile()));
	}

	/**
	 * @param keyFile the key file, or null for the store file's path with ".key" appended
	 */
	protected CredentialStore(File storeFile, File keyFile) throws Exception {
		if (storeFile == null) {
			throw new Exception("No credential store file given");
		}
		this.storeFile = storeFile.getAbsoluteFile();
		this.keyFile = (keyFile != null ? keyFile : new File(storeFile.getPath() + KEY_FILE_SUFFIX)).getAbsoluteFile();
	}

	/**
	 * Gets the file of a configured path, with a leading "@user.home" replaced; null for an empty path.
	 */
	public static File resolvePath(String path) {
		if (path == null || path.trim().isEmpty()) return null;
		path = path.trim();
		if (path.startsWith(USER_HOME_VARIABLE)) {
			path = System.getProperty("user.home") + path.substring(USER_HOME_VARIABLE.length());
		}
		return new File(path);
	}

	protected abstract Map<String, T> loadCredentialStore(File storeFile) throws Exception;

	protected abstract void saveCredentialStore(Map<String, T> credentialStore, File storeFile) throws Exception;

	public File getStoreFile() {
		return storeFile;
	}

	public File getKeyFile() {
		return keyFile;
	}

	public boolean existsOnDisk() {
		return storeFile.isFile();
	}

	/**
	 * Checks the key file exists; with createOrUpdate a missing or empty key file is made with a new random key.
	 */
	protected void initKeyFile(boolean createOrUpdate) throws Exception {
		if (keyFile.isFile() && keyFile.length() > 0) return;
		if (!createOrUpdate) {
			throw new Exception(String.format("Key file '%s' not found", keyFile));
		}
		File directory = keyFile.getParentFile();
		if (directory != null) directory.mkdirs();
		byte[] key = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(key);
		Files.write(keyFile.toPath(), key);
	}

	protected byte[] loadKeyFile() throws Exception {
		return Files.readAllBytes(keyFile.toPath());
	}

	private Object lock() {
		return LOCKS.computeIfAbsent(storeFile.getPath(), p -> new Object());
	}

	private Map<String, T> load() {
		try {
			return new CredentialStoreFileOperation<Map<String, T>>(this) {
				@Override
				public Map<String, T> withCredentialStoreFile(File file) throws Exception {
					Map<String, T> credentials = loadCredentialStore(file);
					return credentials != null ? credentials : new LinkedHashMap<>();
				}
			}.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new CredentialStoreException(e);
		}
	}

	private <R> R modify(Function<Map<String, T>, R> change) {
		try {
			return new CredentialStoreFileOperation<R>(this) {
				@Override
				public R withCredentialStoreFile(File file) throws Exception {
					Map<String, T> credentials = loadCredentialStore(file);
					if (credentials == null) credentials = new LinkedHashMap<>();
					R result = change.apply(credentials);
					saveCredentialStore(credentials, file);
					return result;
				}
			}.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new CredentialStoreException(e);
		}
	}

	@Override
	public Set<Entry<String, T>> entrySet() {
		return Collections.unmodifiableMap(load()).entrySet();
	}

	@Override
	public Set<String> keySet() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(load().keySet()));
	}

	@Override
	public Collection<T> values() {
		return Collections.unmodifiableCollection(load().values());
	}

	@Override
	public T get(Object key) {
		return load().get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return load().containsKey(key);
	}

	@Override
	public T put(String key, T value) {
		return modify(credentials -> credentials.put(key, value));
	}

	@Override
	public void putAll(Map<? extends String, ? extends T> values) {
		Map<String, T> copy = new LinkedHashMap<>(values);
		modify(credentials -> {
			credentials.putAll(copy);
			return null;
		});
	}

	@Override
	public T remove(Object key) {
		return modify(credentials -> credentials.remove(key));
	}

	@Override
	public void clear() {
		modify(credentials -> {
			credentials.clear();
			return null;
		});
	}

	/**
	 * Runs work on the store's file while holding the store file's lock.
	 */
	public static abstract class CredentialStoreFileOperation<R> {
		private final CredentialStore<?> store;

		public CredentialStoreFileOperation(CredentialStore<?> store) {
			this.store = store;
		}

		public abstract R withCredentialStoreFile(File storeFile) throws Exception;

		public R run() throws Exception {
			synchronized (store.lock()) {
				return withCredentialStoreFile(store.storeFile);
			}
		}
	}

	/**
	 * A failure to read or write a store, thrown from the map methods; the message is the cause's.
	 */
	public static class CredentialStoreException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CredentialStoreException(Exception cause) {
			super(cause.getMessage(), cause);
		}
	}
}
