/*
 * Wraps an input stream, works out its character encoding from a first read of up to 8192 bytes,
 * and then serves the stream's bytes with any byte order mark removed. The constructor reads the
 * header, and detectEncoding takes the charset from a byte order mark, from the caller, or from
 * trial decoding, in that order of precedence. The header bytes after the mark are queued and
 * replayed by read before reads fall through to the wrapped stream. getCharset reports the result.
 */
package org.nordador.orqa.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BOMInputStream extends InputStream {
	private static final Logger LOG = Logger.getLogger(BOMInputStream.class);
	/**
	 * The order is the final tiebreak, because ranking keeps the earlier result when all measures
	 * are equal.
	 */
	private static final List<String> CHARSET_PREFERENCE = Arrays.asList(
			"UTF-8", "ISO_8859_1", "WINDOWS-1252");
	/**
	 * Insertion order matters. FF FE 00 00 first matches UTF-16LE and then UTF-32LE, and the later
	 * match wins.
	 */
	private static final Map<String, int[]> BYTE_ORDER_MARKS = new LinkedHashMap<>();
	static {
		BYTE_ORDER_MARKS.put("UTF-8", new int[] {0xEF, 0xBB, 0xBF});
		BYTE_ORDER_MARKS.put("UTF-16LE", new int[] {0xFF, 0xFE});
		BYTE_ORDER_MARKS.put("UTF-16BE", new int[] {0xFE, 0xFF});
		BYTE_ORDER_MARKS.put("UTF-32LE", new int[] {0xFF, 0xFE, 0x00, 0x00});
		BYTE_ORDER_MARKS.put("UTF-32BE", new int[] {0x00, 0x00, 0xFE, 0xFF});
	}

	private final InputStream inputStream;
	private Queue<Integer> byteBuffer;
	private String bomCharset;
	private String charset;


	public BOMInputStream(InputStream inputStream) throws IOException {
		this(inputStream, null);
	}

	public BOMInputStream(InputStream inputStream, String charset) throws IOException {
		this.inputStream = inputStream;
		this.charset = charset;
		byte[] header = new byte[8192];
		int bytesRead = inputStream.read(header);
		detectEncoding(header, bytesRead);
		int bomLength = bomCharset != null ? BYTE_ORDER_MARKS.get(bomCharset).length : 0;
		// If the stream was empty (read returned -1) or held only the mark, no buffer is made and
		// reads go straight to the stream.
		if (bomLength < bytesRead) {
			this.byteBuffer = new LinkedList<>();
			for (int i = bomLength; i < bytesRead; i++) {
				byteBuffer.add(header[i] & 0xFF);
			}
		}
	}

	private void detectEncoding(byte[] header, int headerSize) {
		for (Map.Entry<String, int[]> charSet : BYTE_ORDER_MARKS.entrySet()) {
			int[] byteOrderMark = charSet.getValue();
			if (headerSize < byteOrderMark.length) {
				continue;
			}
			for (int i = 0; i < byteOrderMark.length; i++) {
				// The cast is needed because Java bytes are signed: 0xEF compares equal only as
				// the byte -17.
				if (header[i] != (byte) byteOrderMark[i]) {
					break;
				}
				if (i == byteOrderMark.length - 1) {
					// FOUND!
					bomCharset = charSet.getKey();
				}
			}
		}

		// A byte order mark overrides a charset given by the caller.
		if (this.bomCharset != null) {
			this.charset = this.bomCharset;
		}

		if (this.charset != null) {
			return;
		}

		DecodeResult bestDecodeResult = null;
		for (String charset : CHARSET_PREFERENCE) {
			try {
				DecodeResult decodeResult = decodeWithCharset(Charset.forName(charset), header, headerSize);
				bestDecodeResult = getBestDecodeResult(bestDecodeResult, decodeResult);
			} catch (Exception e) {
			}
		}

		// If every trial threw, as on a stream that returned -1 at once, charset stays null.
		if (bestDecodeResult != null) {
			this.charset = bestDecodeResult.charset.name();
		}
	}

	private DecodeResult getBestDecodeResult(DecodeResult first, DecodeResult second) {
		if (first == null || second == null) {
			return second == null ? first : second;
		}
		// Fewer errors wins first, then more decoded text, then fewer control characters.
		if (first.errorCount != second.errorCount) {
			return first.errorCount < second.errorCount ? first : second;
		}
		if (first.text.length() != second.text.length()) {
			return first.text.length() > second.text.length() ? first : second;
		}
		if (first.controlCharCount != second.controlCharCount) {
			return first.controlCharCount < second.controlCharCount ? first : second;
		}
		return first;
	}

	private DecodeResult decodeWithCharset(Charset charset, byte[] buffer, int length) {
		// REPORT mode stops at the first malformed input, so a longer text means the error came
		// later.
		Map.Entry<String, CoderResult> initialResult = decode(charset, null, buffer, length);
		String decodedText = initialResult.getKey();
		int controlCharCount = getControlCharCount(decodedText, charset);
		if (!initialResult.getValue().isError()) {
			return new DecodeResult(charset, decodedText, 0, controlCharCount);
		}

		// Count and make distinct replacements (errors) of the decoded text
		String replacementChar = "#";
		String alternateReplacementChar = "$";
		String replacedText = decode(charset, replacementChar, buffer, length).getKey();
		int replacementCount = StringUtils.getTokenCount(replacedText, replacementChar);
		if (replacementCount > 0) {
			String alternateText = decode(charset, alternateReplacementChar, buffer, length).getKey();
			// Subtracts the '#' characters that were really in the input. For example, one real
			// '#' and two bad sequences count 3, the '$' pass shows 1, and this leaves 2.
			replacementCount -= StringUtils.getTokenCount(alternateText, replacementChar);
		}
		// Any error counts as 1, so charsets that both fail are ranked by text length and control
		// characters.
		replacementCount = Math.min(replacementCount, 1);
		return new DecodeResult(charset, decodedText, replacementCount, controlCharCount);
	}

	private Map.Entry<String, CoderResult> decode(Charset charset, String errorReplacement, byte[] buffer, int length) {
		CodingErrorAction errorAction = errorReplacement != null ? CodingErrorAction.REPLACE : CodingErrorAction.REPORT;
		CharsetDecoder decoder = charset.newDecoder()
				.onMalformedInput(errorAction)
				.onUnmappableCharacter(errorAction);
		if (errorReplacement != null) {
			decoder.replaceWith(errorReplacement);
		}
		// One char per input byte is enough for the preference charsets.
		CharBuffer out = CharBuffer.allocate(length);
		// endOfInput is false, so a multibyte character cut off at the end of the header
		// underflows and is not reported as an error.
		CoderResult result = decoder.decode(ByteBuffer.wrap(buffer, 0, length), out, false);
		return new AbstractMap.SimpleEntry<>(new String(out.array(), 0, out.position()), result);
	}

	private int getControlCharCount(String text, Charset charset) {
		int count = 0;
		for (char c : text.toCharArray()) {
			if (isControlChar(c, charset)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isControlChar(char c, Charset charset) {
		if (c == '\r' || c == '\n' || c == '\t') {
			return false;
		}
		if (c < 32 || c == 127) {
			return true;
		}
		// For ISO-8859-1, the C1 range 127 to 159 also counts as control characters.
		if (charset == StandardCharsets.ISO_8859_1 && c >= 127 && c <= 159) {
			return true;
		}
		return false;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (byteBuffer != null) {
			// The inherited implementation fills the array through read(), so one call can return
			// buffered bytes followed by bytes from the wrapped stream.
			return super.read(b, off, len);
		}
		return inputStream.read(b, off, len);
	}

	@Override
	public int read() throws IOException {
		if (byteBuffer != null) {
			Integer result = byteBuffer.poll();
			if (result != null) {
				return result;
			}
			// Once the buffer is drained it is dropped, so later reads go straight to the wrapped
			// stream.
			this.byteBuffer = null;
		}
		return inputStream.read();
	}

	@Override
	public void close() throws IOException {
		inputStream.close();
	}

	/**
	 * Holds one trial decode and the measures that getBestDecodeResult compares.
	 */
	private class DecodeResult {
		Charset charset;
		String text;
		int errorCount;
		int controlCharCount;
		public DecodeResult(Charset charset, String text, int errorCount, int controlCharCount) {
			this.charset = charset;
			this.text = text;
			this.errorCount = errorCount;
			this.controlCharCount = controlCharCount;
		}
	}
}
