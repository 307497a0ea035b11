/*
 * Maps each supported upload verb to a new Apache HttpClient request that can carry a body, built
 * for the given URI by the constant createRequest is called on.
 */
package org.nordador.orqa.filesystem.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

public enum HTTPMethod {
	PUT, POST, PATCH;
	public HttpEntityEnclosingRequestBase createRequest(URI uri) {
		switch (this) {
		case PUT:
			return new HttpPut(uri);
		case POST:
			return new HttpPost(uri);
		case PATCH:
			return new HttpPatch(uri);
		default:
			throw new UnsupportedOperationException();
		}
	}
}
