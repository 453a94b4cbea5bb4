// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. Reads a multipart/form-data body (RFC 7578) as ServerAccessor sends it through Retrofit,
// or as curl -F does: a text part per string value, a file part (with a filename) per photo.
package com.dalnoro.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Multipart {

	public static final class Part {
		public final String name;
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		Part(String name, String fileName, String contentType, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}

		public boolean isFile() {
			return fileName != null;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private Multipart() {
	}

	/**
	 * Null when contentType is not multipart/form-data with a boundary.
	 */
	public static List<Part> parse(byte[] body, String contentType) {
		String boundary = parameter(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/form-data") || boundary == null) {
			return null;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
				break;
			}
			headersStart = skipLineEnd(body, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0) {
				break;
			}
			int dataStart = headersEnd + 4;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
			if (next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String disposition = null;
			String type = null;
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String header = line.substring(0, colon).trim().toLowerCase(Locale.US);
				if (header.equals("content-disposition")) {
					disposition = line.substring(colon + 1).trim();
				} else if (header.equals("content-type")) {
					type = line.substring(colon + 1).trim();
				}
			}
			String name = parameter(disposition, "name");
			if (name != null) {
				byte[] data = new byte[next - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				parts.add(new Part(name, parameter(disposition, "filename"), type, data));
			}
			start = next + 2;
		}
		return parts;
	}

	/**
	 * The value of name=value or name="value" in a header such as Content-Type or
	 * Content-Disposition; null when absent.
	 */
	static String parameter(String header, String name) {
		if (header == null) {
			return null;
		}
		// Pieces are split at every ';', even inside quotes. So for name="a;b", which the header
		// syntax allows, the piece name="a fails the quote test and the value comes back as "a,
		// opening quote left on.
		for (String piece : header.split(";")) {
			String trimmed = piece.trim();
			int equals = trimmed.indexOf('=');
			if (equals > 0 && trimmed.substring(0, equals).trim().equalsIgnoreCase(name)) {
				String value = trimmed.substring(equals + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
