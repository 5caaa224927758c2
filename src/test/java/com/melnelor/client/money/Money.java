package com.melnelor.client.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.melnelor.client.testutil.Backend;

import org.robolectric.Robolectric;

import java.util.Objects;

/** What the money tests share: the seeded users, set as a test needs them, and the screens they open. */
final class Money {

	/** Seeded: qianbao has both payout accounts bound; xinren none, and a QQ sign-in. */
	static final String QIANBAO = "10070", XINREN = "10071";

	private Money() {
	}

	/** The store's user, with the fields given set (value null: removed), as a test needs them. */
	static JsonObject user(String uid, String... fields) {
		JsonObject u = Objects.requireNonNull(Backend.find("users", "uid", uid), uid);
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] == null) {
				u.remove(fields[i]);
			} else {
				u.addProperty(fields[i], fields[i + 1]);
			}
		}
		return u;
	}

	/** Starts the screen that the activity started last, with its intent, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
