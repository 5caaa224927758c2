// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: asynchronous HTTP over
// java.net.HttpURLConnection (so the JVM's proxy settings apply). Requests run on a worker thread;
// every callback is delivered on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, null, null, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, null, params, null, callBack);
	}

	public void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, headers, params, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, null, params, null, callBack);
	}

	/** Saves the body to target and hands the File to onSuccess. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send("GET", url, null, null, target, callBack);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void send(final String method, String url, final Header[] headers, final AjaxParams params,
			final String target, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack cb = callBack;
		final Handler main = new Handler(Looper.getMainLooper());
		if (params != null && "GET".equals(method) && params.getParamString().length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.getParamString();
		}
		final String address = url;
		main.post(() -> cb.onStart());
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod(method);
				if (headers != null) {
					for (Header h : headers) {
						conn.setRequestProperty(h.getName(), h.getValue());
					}
				}
				if ("POST".equals(method) && params != null) {
					HttpEntity entity = params.getEntity();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					try (OutputStream out = conn.getOutputStream()) {
						entity.writeTo(out);
					}
				}
				int code = conn.getResponseCode();
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				final long count = conn.getContentLengthLong();
				OutputStream sink = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
				try (InputStream in = conn.getInputStream(); OutputStream out = sink) {
					byte[] buf = new byte[8192];
					long current = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						current += n;
						final long done = current;
						// onLoading is posted after every read of up to 8192 bytes, with no
						// throttling; the library calls it only when the callback has progress
						// turned on, and at most once per its rate.
						main.post(() -> cb.onLoading(count, done));
					}
				}
				final Object result = target == null
						? new String(((ByteArrayOutputStream) sink).toByteArray(), StandardCharsets.UTF_8) : new File(target);
				main.post(() -> cb.onSuccess(result));
			} catch (final Exception e) {
				main.post(() -> cb.onFailure(e, e.getMessage()));
			}
		});
	}
}
