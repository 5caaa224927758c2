package com.melnelor.client.exchangeorders;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.util.AESEncript;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests of this area share: a seeded user's session, waiting for answers, the server's store put back. */
final class Session {

	private Session() {
	}

	/** Fills the preferences as UserHelp.login does after the server accepts the seeded user. */
	static void logIn(String uid, String name, String email, String password) throws Exception {
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setIsThird(false);
		MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
		MyApplication.sp.setUid(uid);
		MyApplication.sp.setName(name);
		MyApplication.sp.setEmail(email);
	}

	/**
	 * Runs the main looper, with its clock, until the condition holds (Volley answers on it), for
	 * at most 10 s.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the main looper has due in the next 100 ms. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Copies of the named store sections, to be put back by restore. */
	static Map<String, JsonArray> save(StubServer server, String... sections) {
		Map<String, JsonArray> saved = new HashMap<>();
		synchronized (server.store()) {
			for (String s : sections) {
				saved.put(s, server.store().list(s).deepCopy());
			}
		}
		return saved;
	}

	static void restore(StubServer server, Map<String, JsonArray> saved) {
		synchronized (server.store()) {
			for (Map.Entry<String, JsonArray> e : saved.entrySet()) {
				JsonArray list = server.store().list(e.getKey());
				while (list.size() > 0) {
					list.remove(0);
				}
				list.addAll(e.getValue());
			}
		}
	}

	/** The first entry of a store section whose field has the value. */
	static JsonObject find(StubServer server, String section, String field, String value) {
		synchronized (server.store()) {
			for (JsonElement e : server.store().list(section)) {
				if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
