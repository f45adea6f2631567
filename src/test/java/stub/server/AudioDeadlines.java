package stub.server;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: the app keeps the deadlines of its own sound (SystemTTS's speech holds and mute window,
 * VoiceAdCommandUtil's ad window and cooldown) in statics on the elapsed-realtime clock. A phone's process keeps one
 * clock; Robolectric starts each test's clock anew in the same process, so a deadline an earlier test set on its
 * clock would silence recognition in a later one. Each test starts, as a new process does, with none (a class not
 * set up yet has none already).
 */
public final class AudioDeadlines implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> tts = loaded("com.ellevan.abcplus.modules.shortvideo.record2.SystemTTS");
            if (tts != null) {
                ((Map<?, ?>) tts.getField("holdUntilByText").get(null)).clear();
                tts.getField("muteUntilMs").setLong(null, 0L);
            }
            Class<?> ad = loaded("com.ellevan.abcplus.modules.shortvideo.record2.VoiceAdCommandUtil");
            if (ad != null) {
                ad.getField("adPlaying").setBoolean(null, false);
                ad.getField("adPlayUntil").setLong(null, 0L);
                ad.getField("cooldownUntil").setLong(null, 0L);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> loaded(String name) throws ReflectiveOperationException {
        Class<?> type = Class.forName(name, false, AudioDeadlines.class.getClassLoader());
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        return ((sun.misc.Unsafe) theUnsafe.get(null)).shouldBeInitialized(type) ? null : type;
    }
}
