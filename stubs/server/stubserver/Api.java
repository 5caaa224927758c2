/*
 * Part of the stand-in backend (see StubServer): one area of the backend's methods. Each area is
 * one class that puts its handlers into the server's table, and one line in StubServer.APIS.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public interface Api {

	/** Computes one answer from the request and the store: a Gson tree (or a map or list), or a Raw file. */
	interface Handler {
		Object answer(Request req, Store store) throws Exception;
	}

	/**
	 * Puts this area's handlers into the table, keyed by MobileApi method name ("indexAd"), or,
	 * for other HTTP, by path ("/2/users/show.json") or by extension ("*.apk").
	 */
	void register(Map<String, Handler> table);

	/** An answer that is not JSON, such as an image or the APK. */
	final class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** {"status":"1","data":data} */
	static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.add("data", data);
		return o;
	}

	/** {"status":"0","info":info}; the app shows info as it is. */
	static JsonObject fail(String info) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("info", info);
		return o;
	}
}
