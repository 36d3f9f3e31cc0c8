package dyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Small helpers to build the JSON replies. */
public final class Json {

    private static final Gson GSON = new Gson();

    private Json() {
    }

    /** obj("k1", v1, "k2", v2, ...): values are Strings, Numbers, Booleans or JsonElements (null becomes JSON null). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    public static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    public static JsonObject parse(String text) {
        return GSON.fromJson(text, JsonObject.class);
    }

    /** The usual answer of a change: return_code, success, return_msg. */
    public static JsonObject result(boolean success, String msg) {
        return obj("return_code", "0", "success", success, "return_msg", msg);
    }
}
