/*
 * Part of the stand-in backend (see StubServer): the methods the home screen calls first,
 * getVersion (server/AppUpgradeServer) and indexAd (UserHelp.GetIndexAd), and the APK file that
 * getVersion offers for download.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class HomeApi implements Api {

	@Override
	public void register(Map<String, Handler> table) {
		table.put("getVersion", HomeApi::getVersion);
		table.put("indexAd", HomeApi::indexAd);
		table.put("*.apk", HomeApi::apk);
	}

	/** The newest of "versions" as data{version, msg, download_url}; the app offers it when version exceeds its versionCode. */
	static Object getVersion(Request req, Store store) {
		JsonObject newest = null;
		for (JsonElement e : store.list("versions")) {
			if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()) {
				newest = e.getAsJsonObject();
			}
		}
		if (newest == null) {
			return Api.fail("暂无版本信息");
		}
		JsonObject data = new JsonObject();
		data.add("version", newest.get("version"));
		data.add("msg", newest.get("msg"));
		data.addProperty("download_url", req.scheme + "://" + req.host + "/apk/" + newest.get("apk").getAsString());
		return Api.ok(data);
	}

	/** The ads that are on, in the data's order, with the keys the app reads; "extends" is the title of a type 3 ad. */
	static Object indexAd(Request req, Store store) {
		JsonArray ads = new JsonArray();
		for (JsonElement e : store.list("ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (!ad.has("on") || ad.get("on").getAsBoolean()) {
				JsonObject a = new JsonObject();
				for (String k : new String[] {"type", "content", "pic_url", "extends"}) {
					if (ad.has(k)) {
						a.add(k, ad.get(k));
					}
				}
				ads.add(a);
			}
		}
		return Api.ok(ads);
	}

	/**
	 * The file a "versions" entry names: a small zip made from that entry. It is not a build of
	 * the app, so the app's own signature check refuses to install it.
	 */
	static Object apk(Request req, Store store) throws IOException {
		String file = req.path.substring(req.path.lastIndexOf('/') + 1);
		for (JsonElement e : store.list("versions")) {
			JsonObject v = e.getAsJsonObject();
			if (file.equals(v.get("apk").getAsString())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					zip.putNextEntry(new ZipEntry("version.txt"));
					zip.write(("versionCode=" + v.get("version") + "\nversionName=" + v.get("name").getAsString() + "\n").getBytes(UTF_8));
				}
				return new Api.Raw("application/vnd.android.package-archive", bytes.toByteArray());
			}
		}
		return Api.fail("no such file: " + file);
	}
}
