/*
 * Part of the stand-in backend (see StubServer): the store's "users" and how a request names one.
 * A user is {uid, username, email, password, oauth: [{web, webname, uuid}], activities: [aid],
 * and the profile and balance fields (level, exp, exp_next, cash, cash_all, point_tb, point_site,
 * ...)}; "password" is kept plain. The app sends a password as a token: the lower-case hex of
 * AES/ECB/PKCS5Padding under the key setting melnelor.key.0 (util/AESEncript), which is decrypted
 * here; a third-party user's token is that of the id it signed in with.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Users {

	private Users() {
	}

	public static JsonObject byUid(Store store, String uid) {
		for (JsonElement e : store.list("users")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The user whose e-mail address is name, if the token opens it (its password or a bound
	 * third-party id); else null.
	 */
	public static JsonObject byLogin(Store store, String name, String token) {
		return byName(store, name, token, true);
	}

	/**
	 * As byLogin, for the password login: name may be the user name too, and only the account's own
	 * password opens it.
	 */
	public static JsonObject byPassword(Store store, String name, String token) {
		return byName(store, name, token, false);
	}

	private static JsonObject byName(Store store, String name, String token, boolean thirdParty) {
		String password = decrypt(token);
		for (JsonElement e : store.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (password != null && (u.get("email").getAsString().equals(name) || !thirdParty && u.get("username").getAsString().equals(name))
					&& (u.get("password").getAsString().equals(password) || thirdParty && byOauth(store, password) == u)) {
				return u;
			}
		}
		return null;
	}

	/** The user to whom a third-party id (at most 20 characters, as the app sends it) is bound. */
	public static JsonObject byOauth(Store store, String uuid) {
		for (JsonElement e : store.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.has("oauth")) {
				for (JsonElement o : u.getAsJsonArray("oauth")) {
					if (o.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
						return u;
					}
				}
			}
		}
		return null;
	}

	/** What the user can spend, as the app reckons it: site points + Taobao points + 100 a yuan of cash. */
	public static long points(JsonObject user) {
		return number(user, "point_site") + number(user, "point_tb") + number(user, "cash") * 100;
	}

	/** A numeric field, whole; 0 when absent. */
	public static long number(JsonObject user, String key) {
		return user.has(key) ? (long) Double.parseDouble(user.get(key).getAsString()) : 0;
	}

	/** The text of a password token, or null if it is none. */
	public static String decrypt(String token) {
		try {
			byte[] bytes = new byte[token.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(token.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(System.getProperty("melnelor.key.0", "").getBytes(), "AES"));
			return new String(cipher.doFinal(bytes), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
