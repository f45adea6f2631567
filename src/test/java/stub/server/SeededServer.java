package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: the server is started once per JVM, and a test that ran first may have started it
 * without the seed. This starts it with the seed, or adds the seed's music catalog to the running one;
 * or adds the seed's tags alone.
 */
public final class SeededServer {

    private SeededServer() {
    }

    public static synchronized String startWithMusic() throws IOException {
        String seedFile = "stubs/server/seed.json";
        String base = StubServer.start(seedFile);
        Store store = StubServer.store();
        if (store.musicTracks.isEmpty()) {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject();
            JsonObject part = new JsonObject();
            part.add("settings", seed.get("settings"));
            part.add("music", seed.get("music"));
            store.loadSeed(part);
        }
        return base;
    }

    /** The server with the seed's tags (the site's, which users take), without its other records. */
    public static synchronized String startWithTags() throws IOException {
        String base = StubServer.start(null);
        Store store = StubServer.store();
        if (store.tags.isEmpty()) {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
            for (JsonElement name : seed.getAsJsonArray("tags")) store.tags.put(store.nextId(), name.getAsString());
        }
        return base;
    }
}
