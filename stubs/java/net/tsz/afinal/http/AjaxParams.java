// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: request parameters
// for FinalHttp, kept in the order they are put.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AjaxParams {

	/**
	 * One LinkedHashMap keeps text values and streams in put order, so the query string and the
	 * multipart parts follow that order; the library keeps text parameters and streams in two
	 * separate hash maps, so its order is not fixed.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			params.put(key, stream);
		}
	}

	/** The text parameters, form-encoded: "k=v&k2=v2". */
	public String getParamString() {
		return join(false);
	}

	/** A form-urlencoded body, or multipart/form-data when a stream was put. */
	public HttpEntity getEntity() {
		if (!params.values().stream().anyMatch(v -> v instanceof InputStream)) {
			return new StringEntity(getParamString(), ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8));
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() instanceof InputStream) {
				builder.addBinaryBody(e.getKey(), (InputStream) e.getValue(), ContentType.DEFAULT_BINARY, "nofilename");
			} else {
				builder.addTextBody(e.getKey(), (String) e.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
			}
		}
		return builder.build();
	}

	/** All parameters in put order, "k=v&k2=v2", a stream shown as "k=FILE". */
	@Override
	public String toString() {
		return join(true);
	}

	private String join(boolean withStreams) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				boolean stream = e.getValue() instanceof InputStream;
				if (stream && !withStreams) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(stream ? "FILE" : URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
