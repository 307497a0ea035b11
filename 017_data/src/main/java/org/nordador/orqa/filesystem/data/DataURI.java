package org.nordador.orqa.filesystem.data;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * RFC 2397 "data:" URIs: the content travels in the URI itself.
 */
public final class DataURI {
	public static final String SCHEME = "data";

	private DataURI() {}

	public static URI fromBytes(byte[] content) {
		return URI.create(SCHEME + ":;base64," + Base64.getEncoder().encodeToString(content));
	}

	/**
	 * The content of data:[mediatype][;base64],data. Without ;base64 the data is percent-encoded
	 * text in the charset given by the media type, or bytes kept as they are when none is given.
	 */
	public static byte[] toBytes(URI uri) {
		String ssp = uri.getRawSchemeSpecificPart();
		int comma = ssp.indexOf(',');
		if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || comma < 0) {
			throw new IllegalArgumentException("Not a data URI: " + uri);
		}
		String header = ssp.substring(0, comma);
		String data = ssp.substring(comma + 1);
		Charset charset = null;
		boolean base64 = false;
		for (String parameter : header.split(";")) {
			if (parameter.equalsIgnoreCase("base64")) {
				base64 = true;
			} else if (parameter.toLowerCase().startsWith("charset=")) {
				charset = Charset.forName(parameter.substring("charset=".length()));
			}
		}
		byte[] bytes = percentDecode(data);
		if (base64) {
			return Base64.getMimeDecoder().decode(bytes);
		}
		return charset == null ? bytes : new String(bytes, charset).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] percentDecode(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '%' && i + 2 < data.length()) {
				out.write(Integer.parseInt(data.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return out.toByteArray();
	}
}
