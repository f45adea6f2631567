package stub.server;

import com.google.gson.JsonParser;

/** Test helper: adds records written as in seed.json to the running server's store. */
public final class StoreSeeds {

    private StoreSeeds() {
    }

    public static synchronized void add(String seedJson) {
        Store store = StubServer.store();
        // loadSeed also reads the settings; a part without them keeps the running ones.
        int voiceSeconds = store.newUserVoiceSeconds;
        store.loadSeed(JsonParser.parseString(seedJson).getAsJsonObject());
        store.newUserVoiceSeconds = voiceSeconds;
    }
}
