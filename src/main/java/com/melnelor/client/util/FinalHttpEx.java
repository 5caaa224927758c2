/*
 * Extends FinalHttp so outgoing requests carry a hash parameter computed by Hmac. The GET
 * overloads append a hash of the URL's query pairs. The plain post hashes the parameter text, and
 * postFiltFile does the same but leaves the avatar pair out of the signed text. The other post
 * overloads send either no hash or one supplied by the caller.
 */
package com.melnelor.client.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

public class FinalHttpEx extends FinalHttp{

	@Override
	public void get(String url, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {
		int queryStart = url.indexOf("?");
		// queryStart > 0 means there is a '?' after the first character; otherwise the URL goes
		// out unsigned. Only pairs written in the URL are hashed, not those in params.
		if ( queryStart > 0 ) {
			url += "&hash=" + Hmac.getHmachashJSONString(url);
		}
		super.get(url, params, callBack);
	}

	@Override
	public void get(String url, Header[] headers, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {
		int queryStart = url.indexOf("?");
		if ( queryStart > 0 ) {
			url += "&hash=" + Hmac.getHmachashJSONString(url);
		}
		super.get(url, headers, params, callBack);
	}

	@Override
	public void post(String url, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {
		// The hash is taken before "hash" is added, so it never covers itself.
		String param = params.toString();
		String hmachash = Hmac.getHmachashJSONString(param);
		params.put("hash", hmachash);
		super.post(url, params, callBack);
	}
	
	public void postFiltFile(String url, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {
		String param = params.toString();
		String hmachash = Hmac.getHmachashJSONStringFile(param);
		params.put("hash", hmachash);
		super.post(url, params, callBack);
	}

	public void post(String url, AjaxParams params, boolean xml,
			AjaxCallBack<? extends Object> callBack) {
		super.post(url, params, callBack);
	}

	public void post(String url, AjaxParams params, String clientSign,
			AjaxCallBack<? extends Object> callBack) {
		params.put("hash", clientSign);
		super.post(url, params, callBack);
	}

}
