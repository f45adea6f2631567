package stub.server;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: starts the server stand-in before Robolectric creates the application of a test, so that
 * ApiConfig, which reads the server's address once, finds it whichever test runs first.
 */
public final class StubServerFirst implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            StubServer.start(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
