/*
 * Part of the stand-in backend (see StubServer): its store, read from the plain seed file
 * stubs/server/data.json (system property stub.data) into Gson trees, held in memory and changed
 * by the handlers, one store per server. The server runs handlers under the store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Store {

	private final JsonObject data;

	private Store(JsonObject data) {
		this.data = data;
	}

	static Store load(File file) throws IOException {
		try (Reader r = Files.newBufferedReader(file.toPath(), UTF_8)) {
			return new Store(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	/** The named list section, such as "ads"; made empty when the seed file has none. */
	public JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}
}
