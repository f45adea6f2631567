package stub.server;

/** Test helper: the only way the server stand-in is put into maintenance (every call answered 503) and back. */
public final class ServerMaintenance {

    private ServerMaintenance() {
    }

    public static void set(boolean down) {
        StubServer.maintenance = down;
    }
}
