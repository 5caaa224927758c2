/*
 * Part of the stand-in backend (see StubServer): one area of the backend's methods. Each area is
 * one class that puts its handlers into the server's table, and one line in StubServer.APIS.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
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

	/** The first entry of a section whose field key has the text value; null if none. */
	static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The entries of a section that belong to the user (field "uid"). */
	static List<JsonObject> mine(JsonArray list, String uid) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	/** The named fields that the object has. */
	static JsonObject copy(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				to.add(k, from.get(k));
			}
		}
		return to;
	}

	/** Page page (from 1) of perpage entries; a page past the end is empty. */
	static JsonArray page(List<? extends JsonElement> all, int page, int perpage) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * perpage); i < all.size() && out.size() < perpage; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** The rebate link of a Taobao or Tmall item for the user: the item's detail page with the user's track id. */
	static String rebateLink(boolean tmall, String itemId, String uid) {
		return (tmall ? "http://detail.m.tmall.com/item.htm" : "http://h5.m.taobao.com/awp/core/detail.htm") + "?id=" + itemId
				+ "&ali_trackid=2:mm_rebate:" + uid;
	}
}
