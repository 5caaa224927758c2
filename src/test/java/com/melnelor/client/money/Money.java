package com.melnelor.client.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelor.client.MyApplication;
import com.melnelor.client.util.AESEncript;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the money tests share: the seeded users, logging in as login does, and waiting for answers. */
final class Money {

	/** Seeded: qianbao has both payout accounts bound; xinren none, and a QQ sign-in. */
	static final String QIANBAO = "10070", XINREN = "10071";

	private Money() {
	}

	/** The store's user, with the fields given set (value null: removed), as a test needs them. */
	static JsonObject user(StubServer server, String uid, String... fields) {
		for (JsonElement e : server.store().list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("uid").getAsString().equals(uid)) {
				for (int i = 0; i < fields.length; i += 2) {
					if (fields[i + 1] == null) {
						u.remove(fields[i]);
					} else {
						u.addProperty(fields[i], fields[i + 1]);
					}
				}
				return u;
			}
		}
		throw new IllegalArgumentException(uid);
	}

	/** Logged in as UserHelp.login leaves it for the store's user and password. */
	static void logIn(JsonObject user, String password) throws Exception {
		MyApplication.sp.setIslogin(true);
		MyApplication.sp.setIsThird(false);
		MyApplication.sp.setPwd(AESEncript.bytesToHex(MyApplication.aesEncript.encrypt(password)));
		MyApplication.sp.setUid(user.get("uid").getAsString());
		MyApplication.sp.setName(user.get("username").getAsString());
		MyApplication.sp.setEmail(user.get("email").getAsString());
	}

	/** Starts the screen that the activity started last, with its intent, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
