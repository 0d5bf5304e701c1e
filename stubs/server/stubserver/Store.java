/*
 * Part of the stand-in backend (see Backend): the in-memory store. Each file
 * stubs/server/seed/<table>.json holds a JSON array of rows; scalars are kept
 * as strings (numbers as their text), nested arrays and objects as lists and maps.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	/** Uploaded files by URL path. */
	public final Map<String, byte[]> files = new HashMap<>();

	synchronized void clear() {
		tables.clear();
		files.clear();
	}

	synchronized void load() throws IOException {
		File[] seeds = new File("stubs/server/seed").listFiles((d, n) -> n.endsWith(".json"));
		if (seeds == null)
			throw new IOException("seed data not found under stubs/server/seed (run from the project folder)");
		for (File f : seeds) {
			List<Map<String, Object>> rows = table(f.getName().replace(".json", ""));
			for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray())
				rows.add(row(e.getAsJsonObject()));
		}
	}

	private static Object value(JsonElement e) {
		if (e.isJsonNull())
			return null;
		if (e.isJsonObject())
			return row(e.getAsJsonObject());
		if (e.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement x : (JsonArray) e)
				list.add(value(x));
			return list;
		}
		return e.getAsString();
	}

	private static Map<String, Object> row(JsonObject o) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> en : o.entrySet())
			m.put(en.getKey(), value(en.getValue()));
		return m;
	}

	/** The rows of a table (created empty on first use). */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows whose key equals value (compared as text). */
	public List<Map<String, Object>> rows(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table))
			if (value != null && Objects.equals(String.valueOf(r.get(key)), String.valueOf(value)))
				out.add(r);
		return out;
	}

	/** The first row whose key equals value, or null. */
	public Map<String, Object> row(String table, String key, Object value) {
		List<Map<String, Object>> found = rows(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row, giving it the next number under idKey when it has none. */
	public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
		if (row.get(idKey) == null) {
			long max = 0;
			for (Map<String, Object> r : table(table))
				try {
					max = Math.max(max, Long.parseLong(String.valueOf(r.get(idKey))));
				} catch (NumberFormatException ignored) {
				}
			row.put(idKey, String.valueOf(max + 1));
		}
		table(table).add(row);
		return row;
	}
}
