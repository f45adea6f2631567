package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: the server is started once per JVM, and a test that ran first may have started it
 * without the seed. This starts it with the seed, or adds the seed's music catalog to the running one.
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
}
