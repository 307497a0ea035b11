/*
 * Immutable URL value that either parses a string into protocol, credentials, host, port, path and
 * query map, or assembles those parts into a string. Either way it keeps that string as its
 * identity for toString, equals and hashCode. Parsing goes through java.net.URI and
 * URIUtils.mapFromQueryString, while assembly goes through java.net.URL,
 * URIUtils.appendCredentialsToUrl and URIUtils.queryStringFromMap. A missing port is stored as 80
 * whatever the protocol, and plus joins extra path or query text onto the string.
 */
package org.nordador.orqa.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class UrlString implements ExtendableString {

    private static final Logger LOG = Logger.getLogger(UrlString.class);
    private static final Integer IMPLICIT_PORT = 80;

    public final String protocol;
    public final String username;
    public final String password;
    public final String host;
    public final Integer port;
    public final String path;
    public final Map<String, String> query;

    /**
     * Holds the exact input string or the assembled form. Equality and hashing depend on it alone,
     * not on the parsed fields.
     */
    private String toString;

    public UrlString(String url) {

        this.toString = url;
        URI uri;

        try {
            uri = new URI(url);

        } catch(URISyntaxException ex) {
            // An unparsable string still yields an object: every part field is null, but toString
            // keeps the input, so equals and hashCode keep working.
            LOG.error(ex.getLocalizedMessage(), ex);
            this.protocol = null;
            this.path = null;
            this.host = null;
            this.username = this.password = null;
            this.port = null;
            this.query = null;
            return;
        }

        this.protocol = uri.getScheme();

        String userInfo = uri.getUserInfo();
        if(userInfo == null){
            this.username = this.password = null;
        } else{
            // User info is split at the first colon. With no colon, the whole text is the username
            // and the password is null.
            this.username = userInfo.contains(":") ? userInfo.substring(0, userInfo.indexOf(":")) : userInfo;
            this.password = userInfo.contains(":") ? userInfo.substring(userInfo.indexOf(":")+1) : null;
        }

        this.host = uri.getHost();
        this.port = uri.getPort() < 0 ? IMPLICIT_PORT : uri.getPort();
        this.path = uri.getPath()==null ? "" : uri.getPath();
        // A blank raw query becomes an empty read-only map; otherwise the raw text is decoded by
        // mapFromQueryString.
        this.query = Collections.unmodifiableMap(
                uri.getRawQuery()==null || uri.getRawQuery().trim().isEmpty()
                ? Collections.emptyMap()
                : URIUtils.mapFromQueryString(uri.getRawQuery()));
    }

    public UrlString(
            String protocol,
            String username,
            String password,
            String host,
            Integer port,
            String path,
            Map<String, String> query) throws MalformedURLException, URISyntaxException {

        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port == null || port < 0 ? IMPLICIT_PORT : port;
        this.path = path==null ? "" : path;
        this.query = Collections.unmodifiableMap(query != null ? query : Collections.emptyMap());

        // Passing -1 for the implicit port keeps ":80" out of the string. URL throws
        // MalformedURLException for a protocol it does not know.
        String urlString = new URL(
                protocol,
                host,
                this.port == IMPLICIT_PORT ? -1 : this.port,
                this.path).toString();

        // Throws if only one of username and password is given; when both are empty the string is
        // left unchanged.
        urlString = URIUtils.appendCredentialsToUrl(urlString, username, password);

        if(query != null && !query.isEmpty()){
            urlString += "?" + URIUtils.queryStringFromMap(query);
        }

        this.toString = urlString;
    }

    @Override
    public String toString() {
        return toString;
    }

    @Override
    public int hashCode() {
        return toString.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // A plain String with the same text also counts as equal.
        return other instanceof UrlString ? toString.equals(other.toString()) : toString.equals(other);
    }

    @Override
    public String plus(Object o) {
        String base = this.toString();
        String addition = o != null ? o.toString() : "";

        if(addition.isEmpty()){
            return base;
        }

        if(!base.contains("?") & !base.endsWith("/") && !addition.startsWith("?")){
            base += "/";
        }

        if(addition.startsWith("/")){
            addition = addition.substring(1);
        }

        return base + addition;
    }
}
