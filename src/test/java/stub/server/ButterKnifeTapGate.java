package stub.server;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: a bound view's tap closes ButterKnife's one gate for all bound views until a main-looper
 * post opens it again; Robolectric drops that post when a test ends on a tap without running the looper.
 * Each test starts, as the app does, with the gate open (a gate class not set up yet is open already).
 */
public final class ButterKnifeTapGate implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> gate = Class.forName("butterknife.internal.DebouncingOnClickListener", false,
                    ButterKnifeTapGate.class.getClassLoader());
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            if (((sun.misc.Unsafe) theUnsafe.get(null)).shouldBeInitialized(gate)) {
                return;
            }
            Field enabled = gate.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
