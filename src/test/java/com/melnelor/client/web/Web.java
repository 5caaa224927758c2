package com.melnelor.client.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the web tests share: a seeded user's session, waiting for answers, the footprints in the server's store. */
final class Web {

	private Web() {
	}

	/** Fills the preferences as UserHelp.login does for a seeded user. */
	static void logIn(String uid) {
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setUid(uid);
	}

	/** Runs the main looper, with its clock, until the condition holds (the answers arrive on it), for at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a page's link does in the screen's own WebViewClient: true when the screen takes the load over. */
	static boolean follow(WebView page, String url) {
		WebViewClient client = shadowOf(page).getWebViewClient();
		boolean taken = client.shouldOverrideUrlLoading(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		return taken;
	}

	static void installTaobaoApp() {
		PackageInfo taobao = new PackageInfo();
		taobao.packageName = "com.taobao.taobao";
		taobao.applicationInfo = new ApplicationInfo();
		taobao.applicationInfo.packageName = taobao.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
	}

	/** The user's footprint with this goodkey in the server's store, or null. */
	static JsonObject trace(StubServer server, String uid, String goodkey) {
		synchronized (server.store()) {
			for (JsonElement e : server.store().list("traces")) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("uid").getAsString().equals(uid) && t.get("goodkey").getAsString().equals(goodkey)) {
					return t.deepCopy();
				}
			}
		}
		return null;
	}

	static JsonArray saveTraces(StubServer server) {
		synchronized (server.store()) {
			return server.store().list("traces").deepCopy();
		}
	}

	static void restoreTraces(StubServer server, JsonArray saved) {
		synchronized (server.store()) {
			JsonArray list = server.store().list("traces");
			while (list.size() > 0) {
				list.remove(0);
			}
			list.addAll(saved);
		}
	}
}
