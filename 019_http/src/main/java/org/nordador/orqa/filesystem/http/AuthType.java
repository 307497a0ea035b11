package org.nordador.orqa.filesystem.http;

/**
 * How the username and password are sent: BASIC, or NTLM (a user "DOMAIN\\user" is split).
 */
public enum AuthType {
	BASIC, NTLM;
}
