package com.melnelor.client.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.util.AESEncript;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the stand-in backend (stubs/server) once per JVM on a free loopback port and points the
 * JVM's http and https proxy settings at it, so that the app's own URLs reach it; and what the
 * tests do around it: wait for its answers, log in a user of its store, put its store back.
 */
public final class Backend {

	private static StubServer server;

	private Backend() {
	}

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			String port = String.valueOf(server.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
		}
		return server;
	}

	/** Runs this with the server out of reach: the JVM's http and https proxy on a port that nothing listens on. */
	public static void offline(Runnable run) {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			run.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
	}

	/** Runs the main looper until the condition holds (the answers arrive on it); fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		waitFor(done, Duration.ZERO);
	}

	/** As waitFor, with the main looper's clock moving on 20 ms a round, so that what is posted with a delay runs too. */
	public static void waitWithClock(BooleanSupplier done) {
		waitFor(done, Duration.ofMillis(20));
	}

	private static void waitFor(BooleanSupplier done, Duration tick) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("waited in vain", i < 500);
			if (tick.isZero()) {
				main.idle();
			} else {
				main.idleFor(tick);
			}
			LockSupport.parkNanos(20_000_000L);
		}
		main.idle();
	}

	/** Runs what the main looper has due in the next 100 ms. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Fills the preferences as UserHelp.login does once the server accepts this user of its store. */
	public static void logIn(String uid) throws Exception {
		JsonObject user = find("users", "uid", uid);
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setIsThird(false);
		MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(user.get("password").getAsString())));
		MyApplication.sp.setUid(uid);
		MyApplication.sp.setName(user.get("username").getAsString());
		MyApplication.sp.setEmail(user.get("email").getAsString());
	}

	/** The first entry of a section of the server's store with these fields and values (field, value, ...), or null. */
	public static JsonObject find(String section, String... fields) {
		synchronized (store()) {
			for (JsonElement e : store().list(section)) {
				JsonObject o = e.getAsJsonObject();
				int i = 0;
				while (i < fields.length && o.has(fields[i]) && o.get(fields[i]).getAsString().equals(fields[i + 1])) {
					i += 2;
				}
				if (i == fields.length) {
					return o;
				}
			}
		}
		return null;
	}

	/** A rule that puts these sections of the server's store back after each test as they were before it. */
	public static TestRule keep(String... sections) {
		return (test, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				Map<String, JsonArray> saved = new HashMap<>();
				synchronized (store()) {
					for (String s : sections) {
						saved.put(s, store().list(s).deepCopy());
					}
				}
				try {
					test.evaluate();
				} finally {
					saved.forEach(Backend::replace);
				}
			}
		};
	}

	/** Makes a section of the server's store hold these entries. */
	public static void replace(String section, JsonArray entries) {
		synchronized (store()) {
			JsonArray list = store().list(section);
			list.asList().clear();
			list.addAll(entries);
		}
	}

	private static Store store() {
		return start().store();
	}
}
