/*
 * Parses the body to text on Volley's worker thread in parseNetworkResponse and hands it to the
 * listener in deliverResponse; failures go to the error listener given to the base class.
 */
package com.melnelor.client.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley请求基类，返回响应内容字符串（响应未指明编码时按UTF-8）
 */
public class FRequest extends Request<String> {

	private Response.Listener<String> mListener;

	public FRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, int cacheLevel) {
		super(method, url, errorListener);
		this.mListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset reads the charset from Content-Type and uses UTF-8 when none is named.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default.
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
