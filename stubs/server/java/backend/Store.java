/*
 * Part of the backend stand-in: the in-memory data, tables of JSON rows loaded from the seed
 * files, and the images uploaded or shipped with them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    /** The seed files, each a JSON object of tables (arrays of rows); tables named twice are joined. */
    static final String[] SEEDS = {"seed/accounts.json", "seed/exam_mark.json", "seed/course_data.json", "seed/outline.json", "seed/units.json", "seed/course_home.json", "seed/live.json", "seed/study.json", "seed/student.json"};

    private final JsonObject tables = new JsonObject();
    private final Map<String, byte[]> files = new HashMap<>();

    static Store seeded() {
        Store store = new Store();
        for (String seed : SEEDS) {
            try (Reader in = new InputStreamReader(resource(seed), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    store.table(table.getKey()).addAll(table.getValue().getAsJsonArray());
                }
            } catch (IOException e) {
                throw new IllegalStateException("seed " + seed, e);
            }
        }
        return store;
    }

    private static InputStream resource(String name) {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing " + name);
        }
        return in;
    }

    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The rows of a table that pass the test. */
    public List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The rows whose numeric key has the value. */
    public List<JsonObject> where(String table, String key, long value) {
        return rows(table, row -> row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsLong() == value);
    }

    /** The row whose numeric key has the value, or null. */
    public JsonObject find(String table, String key, long value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One more than the largest value of the key in the table. */
    public long nextId(String table, String key) {
        long max = 0;
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().has(key)) {
                max = Math.max(max, row.getAsJsonObject().get(key).getAsLong());
            }
        }
        return max + 1;
    }

    /** An image by its path under /image/: uploaded, or shipped beside the seed. */
    public byte[] file(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        InputStream in = Store.class.getClassLoader().getResourceAsStream(path.substring(1));
        return in == null ? null : Backend.read(in);
    }

    public void putFile(String path, byte[] data) {
        files.put(path, data);
    }
}
