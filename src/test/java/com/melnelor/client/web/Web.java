package com.melnelor.client.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** What the web tests share: following a page's link. */
final class Web {

	private Web() {
	}

	/** What a page's link does in the screen's own WebViewClient: true when the screen takes the load over. */
	static boolean follow(WebView page, String url) {
		WebViewClient client = shadowOf(page).getWebViewClient();
		boolean taken = client.shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}
}
