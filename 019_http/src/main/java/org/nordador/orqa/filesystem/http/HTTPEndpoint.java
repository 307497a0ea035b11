/*
 * Holds the settings for one HTTP or HTTPS server and sends requests to it with Apache HttpClient.
 * An instance is built either from explicit values or from a URI, and headers and cookies are
 * converted once in the constructor. uriFromPath builds request URIs, initRequest adds the
 * configured headers, and executeRequest sets up credentials and sends a request. The request goes
 * through a client newly built by createHttpClient on every call, which applies the cookies,
 * timeouts, self-signed trust, a Basic challenge fallback and the Eclipse proxy settings.
 */
package org.nordador.orqa.filesystem.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthOption;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.client.TargetAuthenticationStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IPath;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.TypeCoercion;

public class HTTPEndpoint {
	/**
	 * Null stands for "no explicit port"; uriFromPath turns it into -1 so the scheme's default
	 * port is used.
	 */
	private static final Integer DEFAULT_PORT = null;
	
	/**
	 * Milliseconds, applied when the matching timeout is null.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 60000;
	
	private static final Logger LOG = Logger.getLogger(HTTPEndpoint.class);
	
	private final String scheme;
	private final String host;
	private final Integer port;
	private final String user;
	private final String password;
	private final String domain;
	private final Map<String,String> headers;
	/**
	 * One store is shared by every client this endpoint builds, so cookies received in responses
	 * are kept for later requests.
	 */
	private final CookieStore cookieStore;
	private final Integer connectionTimeout;
	private final Integer socketTimeout;
	private final AuthType authType;
	private final boolean allowSelfSignedCertificates;	
	
	public HTTPEndpoint(String host, Integer port, String user, String password, boolean https, Map<?,?> headers, List<?> cookies, Integer connectionTimeout, Integer socketTimeout, AuthType authType, boolean allowSelfSignedCertificates) {		
		this.scheme = https ? "https" : "http"; 
		this.host = host;
		this.port = port;
		this.password = password;
		this.headers = normaliseHeaders(headers);
		this.cookieStore = normaliseCookies(cookies);
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		this.authType = authType;
		this.allowSelfSignedCertificates = allowSelfSignedCertificates;
		
		// If user contains a domain (DOMAIN\USER) this will be extracted in case of NTLM authentication.
		// In any other case (Basic, and NTLM without domain) the value will remain as supplied.
		if (authType == AuthType.NTLM && user != null && user.contains("\\")) {
			// NTLM authentication where user contains a domain 
			int splitIndex = user.indexOf("\\");
			this.domain = user.substring(0, splitIndex);
			this.user = user.substring(splitIndex + 1);
		} else {
			this.domain = null;
			this.user = user;
		}
	}	
	
	public HTTPEndpoint(URI uri) {
		this(uri, null, null, null, null);
	}
	
	public HTTPEndpoint(URI uri, Map<?,?> headers, List<?> cookies, Integer connectionTimeout, Integer socketTimeout) {
		this.scheme = uri.getScheme();
		this.host = uri.getHost();
		// getPort() returns -1 when the URI has no port.
		this.port = uri.getPort() != -1 ? uri.getPort() : DEFAULT_PORT;
		this.headers = normaliseHeaders(headers);
		this.cookieStore = normaliseCookies(cookies);
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		
		// An endpoint built from a URI always uses Basic, has no NTLM domain and rejects
		// self-signed certificates.
		this.authType = AuthType.BASIC;
		this.domain = null;	
		this.allowSelfSignedCertificates = false;
		
		String userInfo = uri.getUserInfo();
		
		if (userInfo == null) {
			this.user = null;
			this.password = null;
		} else {
			// Split at the first colon only, so "u:p:q" gives user "u" and password "p:q".
			int index = userInfo.indexOf(':');
			if (index == -1) {
				this.user = userInfo;
				this.password = null;
			} else {
				this.user = userInfo.substring(0, index);
				this.password = userInfo.substring(index + 1);				
			}
		}
	}
	
	public URI uriFromPath(IPath path, String query, boolean includeUserInfo) {
		try {			
			String userInfo = null;
			// Credentials go into the URI only for Basic, and only when asked for.
			if (includeUserInfo && user != null && this.authType == AuthType.BASIC) {
				userInfo = user;
				if (password != null) {
					userInfo += ":" + password;
				}
			}
			// DEFAULT_PORT is null, so this is a null check before port is unboxed.
			URI uri = new URI(scheme, userInfo, host, port == DEFAULT_PORT ? -1 : port, path.toString(), null, null);
			if (query != null) {
				uri = URIUtils.uriWithNewQuery(uri, query);
			}
			return uri;
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * addHeader appends, so a header already on the request is kept alongside the configured one.
	 * The same request object is returned.
	 */
	public HttpUriRequest initRequest(HttpUriRequest request) {
		if (headers != null) {
			for (Map.Entry<String,String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
			return request;
		} else {
			return request;
		}		
	}
	
	public CloseableHttpResponse executeRequest(HttpUriRequest request) throws Exception {
		HttpClientContext clientContext = null;
		// Credentials are set only when both user and password are present; otherwise the client
		// runs with no context of its own.
		if(user != null && password != null) {
			CredentialsProvider credsProvider = createCredentialsProvider();
			// Scoped to the host on any port and realm.
			AuthScope authScope = new AuthScope(host, AuthScope.ANY_PORT, AuthScope.ANY_REALM);			
			if (authType == AuthType.BASIC) {
				credsProvider.setCredentials(authScope, new UsernamePasswordCredentials(user, password));
			} else if (authType == AuthType.NTLM) {
				credsProvider.setCredentials(authScope, new NTCredentials(user, password, null, domain));				
			}
			clientContext = HttpClientContext.create();
			clientContext.setCredentialsProvider(credsProvider);
			if (authType == AuthType.BASIC) {
				// Basic credentials go with the first request, since a streamed upload body cannot
				// be sent again after a challenge.
				URI target = request.getURI();
				AuthCache authCache = new BasicAuthCache();
				// Putting a BasicScheme in the cache for the target host makes the client send
				// credentials with the first request.
				authCache.put(new HttpHost(target.getHost(), target.getPort(), target.getScheme()), new BasicScheme());
				clientContext.setAuthCache(authCache);
			}
		} 
		// A new client is built for every request, so settings changed elsewhere, such as the
		// proxy, are picked up each time.
		return (CloseableHttpResponse)createHttpClient(request.getURI()).execute(request, clientContext);
	}
	
	/**
	 * Creates a new instance of httpclient configured with this endpoint's cookies,
	 * timeouts, SSL settings, authentication strategy and proxy settings.
	 */
	private HttpClient createHttpClient(URI uri) {
		HttpClientBuilder builder = HttpClients.custom();
		try {
			if (cookieStore != null) {
				builder.setDefaultCookieStore(cookieStore);
			}
			RequestConfig.Builder requestBuilder = RequestConfig.custom();
			requestBuilder.setConnectTimeout(connectionTimeout != null ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT);
			requestBuilder.setSocketTimeout(socketTimeout != null ? socketTimeout : DEFAULT_SOCKET_TIMEOUT);
			builder.setDefaultRequestConfig(requestBuilder.build());
			if (allowSelfSignedCertificates) {
				SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
				// TrustSelfSignedStrategy accepts a certificate chain of length one in addition to
				// the default trust store.
				sslContextBuilder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
				builder.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContextBuilder.build()));
			}
			
			// This will ensure that a Basic auth challenge is assumed even if the server does not
			// send one.
			builder.setTargetAuthenticationStrategy(new TargetAuthenticationStrategy() {		
				@Override
				public Queue<AuthOption> select(Map<String, Header> challenges, HttpHost authhost, HttpResponse response, HttpContext context) throws MalformedChallengeException {
					// With Basic and a user set, a missing Basic challenge is added to a copy of
					// the map, so the server's map is not modified. This lets authentication go
					// ahead after a 401 that offers no Basic challenge.
					if (authType == AuthType.BASIC && user != null && (challenges == null || challenges.get("basic") == null)) {
						challenges = challenges == null ? new LinkedHashMap<String,Header>() : new LinkedHashMap<String,Header>(challenges);
						challenges.put("basic", new BasicHeader("WWW-Authenticate", "Basic realm=\"\""));
					}
					return super.select(challenges, authhost, response, context);
				}
			});
					
			// Use the Eclipse proxy settings for the target URI
			IProxyService proxyManager = ProxyManager.getProxyManager();
			// Only the first proxy that applies to the URI is used; an empty array means a direct
			// connection.
			IProxyData[] proxyData = proxyManager.select(uri); 
	        if (proxyData.length > 0) {
	            IProxyData proxy = proxyData[0];
	            HttpHost httpHost = new HttpHost(proxy.getHost(), proxy.getPort());
				builder.setProxy(httpHost);
				builder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
				if (proxy.getUserId() != null) {
					CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
					// Scoped to the proxy host and port only.
					credentialsProvider.setCredentials(new AuthScope(httpHost), new UsernamePasswordCredentials(proxy.getUserId(), proxy.getPassword()));
					builder.setDefaultCredentialsProvider(credentialsProvider);
				}
	        }
		} catch (Exception e) {
			// Any failure is logged and the client is still built with the settings applied so
			// far.
			LOG.error(e.getLocalizedMessage(), e);
		}
		return builder.build();
	}
	
	private static CredentialsProvider createCredentialsProvider() {
		return new BasicCredentialsProvider();
	}
	
	/**
	 * Each list element must be a map with a non-empty "name" and a non-null "value"; "domain",
	 * "secure", "expires" and "path" are optional and set only when they coerce to a non-null
	 * value. A null list gives no store, so the client keeps its own default.
	 */
	private static CookieStore normaliseCookies(List<?> cookies) {
		if (cookies == null) return null;
		BasicCookieStore store = new BasicCookieStore();
		for (Object cookie : cookies) {
			@SuppressWarnings("unchecked")
			Map<String,Object> cookieMap = (Map<String,Object>)cookie;
			String name = TypeCoercion.coerce(cookieMap.get("name"), String.class);
			String value = TypeCoercion.coerce(cookieMap.get("value"), String.class);
			// For example, a map with only "name" fails here, and so does a list element with an
			// empty name.
			if (name == null || name.isEmpty() || value == null) {
				throw new RuntimeException(String.format("Cookies must have name and value properties: %s", cookie));
			}
			BasicClientCookie basicClientCookie = new BasicClientCookie(name, value);
			String domain = TypeCoercion.coerce(cookieMap.get("domain"), String.class);
			if (domain != null) {
				basicClientCookie.setDomain(domain);
			}
			Boolean secure = TypeCoercion.coerce(cookieMap.get("secure"), Boolean.class);
			if (secure != null) {
				basicClientCookie.setSecure(secure);
			}
			Date expires = TypeCoercion.coerce(cookieMap.get("expires"), Date.class);
			if (expires != null) {
				basicClientCookie.setExpiryDate(expires);
			}
			String path = TypeCoercion.coerce(cookieMap.get("path"), String.class);
			if (path != null) {
				basicClientCookie.setPath(path);
			}
			store.addCookie(basicClientCookie);
		}
		return store;
	}
	
	/**
	 * Keys and values are converted with toString(); entries with a null key are dropped, a null
	 * value stays null, and LinkedHashMap keeps the caller's order for initRequest.
	 */
	private static Map<String,String> normaliseHeaders(Map<?,?> headers) {
		if (headers == null) {
			return null;
		} else {
			LinkedHashMap<String,String> result = new LinkedHashMap<String,String>();
			for(Map.Entry<?,?> entry : headers.entrySet()) {
				if (entry.getKey() != null) {
					result.put(entry.getKey().toString(), (entry.getValue() != null ? entry.getValue().toString() : null));
				}
			}
			return result;
		}
	}

	
}
