/*
 * Builds GET and POST requests, tags each with the caller's mark, turns off Volley's response
 * cache and adds it to the shared application queue. The first GET and first POST overloads sign
 * the request with an Hmac hash parameter: GET adds it to the query string and POST adds it to the
 * body map. The overloads with the extra boolean send requests unsigned. Each request gets its own
 * retry policy that reads the static timeOut and retryCount every time it is asked, so changing
 * those fields also affects requests already queued.
 */
package com.melnelor.client.net;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.melnelor.client.MyApplication;
import com.melnelor.client.util.Hmac;

import java.util.Map;

/**
 * 网络请求工具类
 * 
 */
public class FRequestUtil {
	
	/**
	 * 
	 * @param mark 请求标识
	 * @param url 访问地址，带?时在末尾附加hash参数
	 * @param listener 数据返回回调
	 * @param errorListener 请求错误返回回调
	 * @param cacheLevel 缓存控制
	 */
	public static void get(String mark,String url,Response.Listener<String> listener ,Response.ErrorListener errorListener,int cacheLevel){
		
		// Only a URL with '?' after its first character is signed, and the Hmac covers the whole
		// URL including its query. For example, a/b?x=1 becomes a/b?x=1&hash=<Hmac of a/b?x=1>. A
		// URL without '?' is sent unsigned.
		int queryStart = url.indexOf("?");
		if(queryStart > 0){
			url = url+"&hash="+Hmac.getHmachashJSONString(url);
		}
		
		FGet fGet = new FGet(url, listener, errorListener , cacheLevel);
		fGet.setTag(mark);
		// Volley caching is switched off here whatever cacheLevel says. cacheLevel is only passed
		// on to FRequest.
		fGet.setShouldCache(false);
		fGet.setRetryPolicy(new RetryPolicy() {
			
			private int retries;
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				// Each request keeps its own counter. With retryCount 3, the fourth failure
				// rethrows, so a request is tried at most four times.
				if (++retries > retryCount) {
					throw error;
				}
			}
			
			@Override
			public int getCurrentTimeout() {
				// The timeout is the same on every attempt, with no backoff.
				return timeOut;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return retryCount;
			}
		});
		MyApplication.requestQueue.add(fGet);
	}
	
	/**
	 * Shared settings read by every retry policy: the timeout per attempt in milliseconds, and the
	 * number of retries after the first attempt.
	 */
	public static int timeOut = 7000;
	public static int retryCount = 3;
	
	/**
	 * get请求，不附加hash参数
	 * 
	 * @param mark 请求环境标识
	 * @param url 访问地址
	 * @param listener 数据返回回调
	 * @param errorListener 错误返回回调
	 * @param json 未使用
	 * @param cacheLevel 缓存级别
	 */
	public static void get(String mark,String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener,boolean json,int cacheLevel){
		
		FGet fGet = new FGet(url, listener, errorListener , cacheLevel);
		fGet.setTag(mark);
		fGet.setShouldCache(false);
		fGet.setRetryPolicy(new RetryPolicy() {
			
			private int retries;
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				if (++retries > retryCount) {
					throw error;
				}
			}
			
			@Override
			public int getCurrentTimeout() {
				return timeOut;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return retryCount;
			}
		});
		MyApplication.requestQueue.add(fGet);
	}
	
	public static void post(String mark,String url,Map<String,String> map, Response.Listener<String> listener,
			Response.ErrorListener errorListener,int cacheLevel){
		// The hash is computed over the map's string form before the hash entry exists. It is then
		// put into the caller's own map, so that map gains a hash key.
		map.put("hash", Hmac.getHmachashJSONString(Hmac.map2String(map)));
		// The entries go in the body only.
		FPost fPost = new FPost(url, map,listener, errorListener,cacheLevel);
		fPost.setTag(mark);
		fPost.setShouldCache(false);
		fPost.setRetryPolicy(new RetryPolicy() {
			
			private int retries;
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				if (++retries > retryCount) {
					throw error;
				}
			}
			
			@Override
			public int getCurrentTimeout() {
				return timeOut;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return retryCount;
			}
		});
		MyApplication.requestQueue.add(fPost);
	}
	
	public static void post(String mark,String url,Map<String,String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener,boolean json,int cacheLevel){
		// Sends params exactly as given, with no hash entry added.
		FPost fPost = new FPost(url,params,listener, errorListener,cacheLevel);
		fPost.setTag(mark);
		fPost.setShouldCache(false);
		fPost.setRetryPolicy(new RetryPolicy() {
			
			private int retries;
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				if (++retries > retryCount) {
					throw error;
				}
			}
			
			@Override
			public int getCurrentTimeout() {
				return timeOut;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return retryCount;
			}
		});
		MyApplication.requestQueue.add(fPost);
	}
	
	
}
