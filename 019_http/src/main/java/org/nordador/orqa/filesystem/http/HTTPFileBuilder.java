/*
 * Turns a named argument map into an HTTPFileStore. execute pulls each setting out by key, casts
 * it to its expected type and converts the timeouts from fractional seconds to milliseconds, then
 * passes everything to buildFileStore. buildFileStore puts the connection settings into an
 * HTTPEndpoint, normalizes the path and builds the query string, which sit beside the method on
 * the store.
 */
package org.nordador.orqa.filesystem.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;

public class HTTPFileBuilder implements IExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {

		final String host = (String) arguments.get("host");
		final Integer port = (Integer) arguments.get("port");
		final String path = (String) arguments.get("path");
		final Object query = arguments.get("query");
		final String username = (String) arguments.get("username");
		final String password = (String) arguments.get("password");
		final AuthType authType = (AuthType) arguments.get("authType");
		final List<?> cookies = (List<?>) arguments.get("cookies");
		final Map<?, ?> headers = (Map<?, ?>) arguments.get("headers");
		// "https" and, below, "allowSelfSignedCertificates" must be present, because the Boolean
		// is unboxed to a primitive.
		final boolean https = (Boolean) arguments.get("https");
		final HTTPMethod method = (HTTPMethod) arguments.get("method");
		//We get timeouts in seconds (fractions), but need them in ms
		final Float connectionTimeoutSeconds = (Float) arguments.get("connectionTimeout");
		// The fraction is truncated toward zero, so 1.5 becomes 1500 ms and 0.0004 becomes 0; a
		// missing timeout stays null rather than 0.
		final Integer connectionTimeout = connectionTimeoutSeconds != null ? (int)(connectionTimeoutSeconds * 1000): null;
		final Float socketTimeoutSeconds = (Float) arguments.get("socketTimeout");
		final Integer socketTimeout = socketTimeoutSeconds != null ? (int)(socketTimeoutSeconds * 1000): null;
		final boolean allowSelfSignedCertificates = (Boolean) arguments.get("allowSelfSignedCertificates");

		return buildFileStore(host, port, path, query, username, password, https, headers, cookies, method, connectionTimeout, socketTimeout, authType, allowSelfSignedCertificates);
	}

	public static HTTPFileStore buildFileStore(final String host, final Integer port, String path, final Object query,
			final String username, final String password, final boolean https,
			final Map<?, ?> headers, final List<?> cookies, final HTTPMethod method,
			 final Integer connectionTimeout, final Integer socketTimeout, final AuthType authType, final boolean allowSelfSignedCertificates) {
		// Only connection-level settings go to the endpoint; path, query and method are kept on
		// the store.
		HTTPEndpoint endPoint = new HTTPEndpoint(host, port, username, password, https, headers, cookies, connectionTimeout, socketTimeout, authType, allowSelfSignedCertificates);
		IPath cleanPath = new Path(path);
		// Drops a trailing separator and forces exactly one leading separator, so "api/items/" and
		// "/api/items" both become "/api/items".
		cleanPath = cleanPath.removeTrailingSeparator();
		cleanPath = cleanPath.makeRelative().makeAbsolute();
		final String queryString = buildQueryString(query);
		return new HTTPFileStore(endPoint, cleanPath, queryString, method);
	}

	/**
	 * Build query string from object
	 *
	 * @param query
	 *            : can be a map, where all entries will be mapped to a query
	 *            string or an object whose String representation will be used as
	 *            query string
	 * @return query string as string
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String buildQueryString(final Object query) {
		if (query instanceof Map) {
			// LinkedHashMap keeps parameters in the source map's iteration order; keys that turn
			// into the same string keep only the later value.
			final Map<String, String> queryMap = new LinkedHashMap<String, String>();

			for (final Map.Entry<?, ?> queryEntry : (Set<Map.Entry<?, ?>>) ((Map) query).entrySet()) {
				// String.valueOf turns a null key or value into the text "null" instead of
				// failing.
				final String queryKey = String.valueOf(queryEntry.getKey());
				final String queryValue = String.valueOf(queryEntry.getValue());
				queryMap.put(queryKey, queryValue);
			}
			return URIUtils.queryStringFromMap(queryMap);
		} else {
			// Any non-map query, such as a ready-made string, is converted to its string form by
			// TypeCoercion.
			return TypeCoercion.coerce(query, String.class);
		}
	}
}
