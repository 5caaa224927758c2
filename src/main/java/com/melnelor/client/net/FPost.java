/*
 * Builds a POST request through FRequest and supplies the caller's map as its form parameters.
 */
package com.melnelor.client.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public class FPost extends FRequest {
	
	private Map<String, String> params;
	
	public FPost(String url,Map<String,String> map,Response.Listener<String> listener,Response.ErrorListener errorListener, int shouldCache){
		super(Request.Method.POST, url, listener , errorListener , shouldCache);
		this.params = map;
	}

	/**
	 * Volley encodes this map into the request body. The field holds the caller's map itself, so
	 * changes made to that map before sending show up.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
