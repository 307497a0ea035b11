package org.nordador.orqa.filesystem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.provider.FileStore;

/**
 * A file store that is also a read-only map of named properties, e.g. the response of the last
 * request, so task expressions can read them as store.key. The keys are fixed when the store is
 * made; the values come from get.
 */
public abstract class FileStoreWithMapProperties extends FileStore implements Map<String, Object> {

	private final Set<String> propertyKeys;

	protected FileStoreWithMapProperties(String... propertyKeys) {
		this.propertyKeys = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(propertyKeys)));
	}

	@Override
	public abstract Object get(Object key);

	@Override
	public int size() {
		return propertyKeys.size();
	}

	@Override
	public boolean isEmpty() {
		return propertyKeys.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return propertyKeys.contains(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return values().contains(value);
	}

	@Override
	public Set<String> keySet() {
		return propertyKeys;
	}

	@Override
	public Collection<Object> values() {
		return snapshot().values();
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		return snapshot().entrySet();
	}

	private Map<String, Object> snapshot() {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String key : propertyKeys) {
			result.put(key, get(key));
		}
		return Collections.unmodifiableMap(result);
	}

	@Override
	public Object put(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}
}
