/*
 * Static helpers that rebuild java.net.URI values with a replaced path or query, convert between
 * query strings and ordered maps, percent-encode paths and parameters, and splice encoded
 * credentials into a URL string. The encoders and decoders are paired: encodeQueryParam writes
 * spaces as %20, and decodeQueryParam keeps a literal "+" as a plus. A name or value therefore
 * survives a round trip through queryStringFromMap and mapFromQueryString. Checked
 * URISyntaxException and UnsupportedEncodingException are rethrown as RuntimeException, except in
 * appendCredentialsToUrl, which throws URISyntaxException.
 */
package org.nordador.orqa.core;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class URIUtils {

    /**
     * Reassembles the scheme, raw authority, encoded new path and raw query into a new URI. The
     * fragment is not carried over, and a null newPath leaves the URI without a path.
     */
    public static URI uriWithNewPath(URI originalUri, String newPath){

        String scheme = originalUri.getScheme();
        // Raw forms are used because the pieces are joined as text and parsed again by new
        // URI(String), which needs them still escaped.
        String authority = originalUri.getRawAuthority();
        String query = originalUri.getRawQuery();

        String uriString = scheme+":";
        if(authority != null) uriString+="//"+authority;
        if(newPath != null) uriString+=encodePath(newPath);
        if(query != null) uriString+="?"+query;

        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same reassembly as uriWithNewPath, but it keeps the raw path and swaps the query. A null
     * newQuery removes the query, and newQuery is inserted as given, so it must already be
     * encoded.
     */
    public static URI uriWithNewQuery(URI originalUri, String newQuery){

        String scheme = originalUri.getScheme();
        String authority = originalUri.getRawAuthority();
        String path = originalUri.getRawPath();

        String uriString = scheme+":";
        if(authority != null) uriString+="//"+authority;
        if(path != null) uriString+=path;
        if(newQuery != null) uriString+="?"+newQuery;

        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, String> mapFromQueryString(String queryString){

        Map<String, String> arguments = new LinkedHashMap<String, String>();

        if(queryString != null){

            for(String queryParam : queryString.split("&")){

                // The limit of 2 splits only at the first "=", so "a=b=c" yields name "a" and
                // value "b=c". A pair with no "=" is dropped, while "a=" is kept with an empty
                // value.
                String[] nameValue = queryParam.split("=", 2);

                if(nameValue.length >= 2){
                    String name = decodeQueryParam(nameValue[0]);
                    String value = decodeQueryParam(nameValue[1]);
                    // A repeated name overwrites the earlier value but keeps the position of its
                    // first occurrence in the LinkedHashMap.
                    arguments.put(name, value);
                }
            }
        }

        return arguments;
    }

    public static String queryStringFromMap(Map<String, String> arguments){
        // A null or empty map gives null rather than an empty string, but a map whose values are
        // all empty still gives "".
        if(arguments == null || arguments.isEmpty()){
            return null;
        }

        StringBuilder query = new StringBuilder();

        for(Map.Entry<String, String> argument : arguments.entrySet()){

            String name = encodeQueryParam(argument.getKey());
            String value = encodeQueryParam(argument.getValue());

            // Arguments with an empty value are skipped.
            if(value.length() == 0) continue;

            if(query.length() > 0) query.append('&');
            query.append(name);
            query.append('=');
            query.append(value);
        }

        return query.toString();
    }

    public static String encodeQueryParam(String txt){
        try {
            // URLEncoder produces form encoding, where a space becomes "+" and a literal plus
            // already becomes %2B. Replacing "+" therefore only rewrites spaces: "a b+c" gives
            // "a%20b%2Bc".
            return URLEncoder.encode(txt, StandardCharsets.UTF_8.name()).replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decodeQueryParam(String txt){
        try {
            // Turning "+" into %2B before decoding keeps it a plus instead of letting URLDecoder
            // read it as a space, so "a+b%20c" decodes to "a+b c".
            return URLDecoder.decode(txt.replace("+", "%2B"), StandardCharsets.UTF_8.name());

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encodePath(String txt){
        try {
            // Backslashes become slashes first, and %2F is turned back into "/" afterwards, so
            // path separators stay literal: "a b\\c" becomes "a%20b/c".
            txt = txt.replace("\\", "/");
            return URLEncoder.encode(txt, StandardCharsets.UTF_8.name()).replace("+", "%20").replace("%2F", "/");

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String appendCredentialsToUrl(String url, String username, String password) throws URISyntaxException {

        // When both credentials are empty the URL is returned untouched; when exactly one is
        // present the call is rejected.
        if((username == null || username.isEmpty()) &&
           (password == null || password.isEmpty())){
            return url;

        } else if(password == null || password.isEmpty()){
            throw new URISyntaxException(url, "Username supplied without password");

        } else if(username == null || username.isEmpty()){
            throw new URISyntaxException(url, "Password supplied without username");
        }

        RegexUtils.Matcher slashMatcher = RegexUtils.compile("(?s)\\w+:(\\/+).*?").matcher(url);
        slashMatcher.find();
        int slashCount = slashMatcher.group(1).length();

        if(slashCount != 2){
            throw new URISyntaxException(url, "Cannot append credentials to the supplied URL");
        }

        int userInfoStart = url.indexOf("/") + slashCount;
        String authority = url.substring(userInfoStart).split("[/?#]", 2)[0];
        int userInfoEnd = authority.contains("@") ? userInfoStart + authority.indexOf("@")+1 : userInfoStart;

        // Credentials go through encodeQueryParam, so a ":" or "@" inside them is percent-escaped
        // and cannot split the authority.
        String userInfo = encodeQueryParam(username)+":"+encodeQueryParam(password)+"@";

        return url.substring(0, userInfoStart) + userInfo + url.substring(userInfoEnd);
    }
}
