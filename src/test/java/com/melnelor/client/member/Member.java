package com.melnelor.client.member;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.testutil.Backend;
import com.melnelor.client.util.AESEncript;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the member centre's tests share: the seeded member "wangwu" (uid 10080) logged in as
 * UserHelp.login leaves him, waiting for the server's answers, and his store sections put back.
 */
final class Member {

	static final String UID = "10080";
	static final String[] SECTIONS = {"users", "signins", "messages", "feedback", "ledger", "exchange_goods", "versions"};

	private static JsonObject saved;

	private Member() {
	}

	static StubServer start() throws Exception {
		StubServer server = Backend.start();
		synchronized (server.store()) {
			if (saved == null) {
				saved = new JsonObject();
				for (String s : SECTIONS) {
					saved.add(s, server.store().list(s).deepCopy());
				}
			}
		}
		return server;
	}

	/** The store's sections as they were before the first test of this area. */
	static void restore(StubServer server) {
		synchronized (server.store()) {
			for (String s : SECTIONS) {
				JsonArray list = server.store().list(s);
				while (list.size() > 0) {
					list.remove(0);
				}
				list.addAll(saved.getAsJsonArray(s).deepCopy());
			}
		}
	}

	static void logIn() throws Exception {
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setIsThird(false);
		MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt("ww2026")));
		MyApplication.sp.setUid(UID);
		MyApplication.sp.setName("wangwu");
		MyApplication.sp.setEmail("wangwu@mail.example");
	}

	/** Runs the main looper until the condition holds (Volley answers on it); fails after 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain", done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first entry of a store section whose field has the value, or null. */
	static JsonObject find(StubServer server, String section, String field, String value) {
		synchronized (server.store()) {
			for (JsonElement e : server.store().list(section)) {
				JsonObject o = e.getAsJsonObject();
				if (o.has(field) && o.get(field).getAsString().equals(value)) {
					return o;
				}
			}
		}
		return null;
	}
}
