package dyserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The reference data: every stubs/server/data/NAME.json, read fresh for each server. */
public final class Data {

    private final Map<String, JsonObject> files = new HashMap<>();

    Data(String dir) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(dir), "*.json")) {
            for (Path p : ds) {
                String name = p.getFileName().toString();
                files.put(name.substring(0, name.length() - 5), Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
            }
        }
    }

    /** The whole file NAME.json (a fresh copy, so state built from it never changes the data). */
    public JsonObject get(String name) {
        JsonObject o = files.get(name);
        return o == null ? new JsonObject() : o.deepCopy();
    }
}
