/*
 * Builds a GET request through FRequest, passing the URL, callbacks and cache level on unchanged.
 */
package com.melnelor.client.net;

import com.android.volley.Request;
import com.android.volley.Response;

public class FGet extends FRequest {

	public FGet(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, int shouldCache) {
		super(Request.Method.GET, url, listener, errorListener , shouldCache);
	}

}
