/*
 * Part of the stand-in backend (see StubServer): one HTTP request as the handlers see it, with its
 * fields decoded in the order of the body (form or multipart), or of the query for a request
 * other than POST. The query of a POST is not read.
 */
package stubserver;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Request {

	public final String method, scheme, host, path;
	public final boolean multipart;
	/** Text fields, decoded, in their order. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** File parts of a multipart body, by field name. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	/** headers: names in lower case. */
	Request(String method, String scheme, String target, Map<String, String> headers, byte[] body) {
		this.method = method;
		int s = target.indexOf("://");
		if (s > 0 && s < target.indexOf('/')) {
			// absolute form, as sent to a proxy
			scheme = target.substring(0, s);
			target = target.substring(s + 3);
			int slash = target.indexOf('/');
			host = slash < 0 ? target : target.substring(0, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		} else {
			host = headers.getOrDefault("host", "");
		}
		this.scheme = scheme;
		int q = target.indexOf('?');
		path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);
		String type = headers.getOrDefault("content-type", "");
		multipart = type.startsWith("multipart/form-data");
		if (multipart) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			form(method.equals("POST") ? new String(body, UTF_8) : query);
		}
	}

	/** The decoded text field, or null. */
	public String get(String name) {
		return params.get(name);
	}

	private void form(String s) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private void multipart(byte[] body, String boundary) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
			if (m.find()) {
				byte[] content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					files.put(m.group(1), content);
				} else {
					params.put(m.group(1), new String(content, UTF_8));
				}
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
