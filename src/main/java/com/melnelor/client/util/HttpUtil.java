/*
 * Keeps one DefaultHttpClient, built once in the static block with timeouts, pool limits and
 * http/https schemes, and sends GET and form POST requests through it. Every request method locks
 * on that client, so calls from different threads run one at a time even though the connection
 * manager itself is thread-safe. Bodies are decoded as GB2312, and selected status codes become
 * HttpException. The client's own cookie store keeps cookies across requests, and doLogin copies
 * its PHPSESSID cookie into a static field read by getSessionCookie.
 */
package com.melnelor.client.util;

import com.melnelor.client.exception.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static DefaultHttpClient client;
	private static Cookie sessionId;
	private static Cookie token;

	static {
		// 请求参数s
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are 20000 ms each.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// 允许重定向
		HttpClientParams.setRedirecting(params, true);

		// 设置useragent
		HttpProtocolParams.setUserAgent(params, "CityVsAndroid/1.0");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// With expect-continue, POSTs send an Expect: 100-continue header and wait for the
		// server's go-ahead before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 超时设置
		// 从连接池中取连接的超时时间
		ConnManagerParams.setTimeout(params, 5000);

		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 200);

		// 设置每个路由的最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		HttpHost localhost = new HttpHost("locahost", 80);
		// That one route gets 50 connections; every other route keeps the default of 20, all
		// within the 200 total.
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		// 设置连接池
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Plain sockets serve port 80 for http, and the default SSL factory serves port 443 for
		// https.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		client = new DefaultHttpClient(conMgr, params);
	}

	public static String getRequest(String url) throws ClientProtocolException,
			IOException, HttpException {
		synchronized (client) {

			String result = "";
			// 声明即将使用的HttpGet对象，参数为url地址。
			HttpGet get = new HttpGet(url);
			// 使用客户端执行get，获得响应
			HttpResponse httpResponse = client.execute(get);
			// 获得响应实体。这里你可以将响应实体当成是返回的数据，不管是xml，还是图片，音频等等数据
			HttpEntity entity = httpResponse.getEntity();

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 body is read. Redirects are followed first, so the final status is the
			// one checked. Any other code, say 403, returns "" unless it is one of the three
			// thrown below.
			if (statusCode == 200) {
				// 使用EntityUtils.toString()把响应实体转换成字符串，申明String对象接收其结果
				result = EntityUtils.toString(entity, "GB2312");
			}
			// Releases the connection to the pool before any exception below is thrown.
			entity.consumeContent();

			if (statusCode == 408) {
				throw new HttpException("408");
			}
			if (statusCode == 500) {
				throw new HttpException("500");
			}
			if (statusCode == 404) {
				throw new HttpException("404");
			}

			return result;
		}
	}

	public static String postRequest(String url, Map<String, String> rawParams) throws Exception {
		synchronized (client) {
			String result = null;
			HttpPost post = new HttpPost(url);

			// 创建参数队列
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// Each map entry becomes one form pair, encoded as UTF-8 even though replies are
			// decoded as GB2312.
			for (String key : rawParams.keySet()) {
				pairs.add(new BasicNameValuePair(key, rawParams.get(key)));
			}

			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();

			HttpContext context = new BasicHttpContext();
			BasicCookieStore cookieStore = new BasicCookieStore();
			context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			int statusCode = httpresponse.getStatusLine().getStatusCode();
			// Unlike getRequest, a status other than 200, 404 or 500 returns null rather than an
			// empty string, and 408 is not thrown.
			if (statusCode == 200) {
				result = EntityUtils.toString(entity, "GB2312");
			}

			if (statusCode == 500) {
				result = EntityUtils.toString(entity, "GB2312");
				throw new HttpException("500");
			}
			if (statusCode == 404) {
				result = EntityUtils.toString(entity, "GB2312");
				throw new HttpException("404");
			}
			entity.consumeContent();

			return result;
		}
	}

	/**
	 * 用户登录
	 */
	public static String doLogin(String url, Map<String, String> rawParams) throws Exception {
		synchronized (client) {
			String result = null;

			HttpPost post = new HttpPost(url);

			// 创建参数队列
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			for (String key : rawParams.keySet()) {
				pairs.add(new BasicNameValuePair(key, rawParams.get(key)));
			}

			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse httpresponse = client.execute(post);
			HttpEntity entity = httpresponse.getEntity();

			HttpContext context = new BasicHttpContext();
			BasicCookieStore cookieStore = new BasicCookieStore();
			context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			int statusCode = httpresponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				result = EntityUtils.toString(entity, "GB2312");
				// 获得服务器返回的Cookie
				BasicCookieStore bcs = (BasicCookieStore) client.getCookieStore();
				List<Cookie> cookies = bcs.getCookies();
				if (!cookies.isEmpty()) {
					for (int i = cookies.size(); i > 0; i--) {
						Cookie cookie = cookies.get(i - 1);
						if (cookie.getName().equalsIgnoreCase("PHPSESSID")) {
							HttpUtil.sessionId = cookie;
						}
					}
				}
			}
			if (statusCode == 500) {
				result = EntityUtils.toString(entity, "GB2312");
				throw new HttpException("500");
			}
			if (statusCode == 404) {
				result = EntityUtils.toString(entity, "GB2312");
				throw new HttpException("404");
			}
			entity.consumeContent();

			return result;
		}

	}

	/**
	 * Null until a doLogin with status 200 finds a PHPSESSID cookie.
	 */
	public static Cookie getSessionCookie() {
		return sessionId;
	}

	public static Cookie getTokenCookie() {
		return token;
	}

}
