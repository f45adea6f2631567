package androidx.camera.video;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.util.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's stand-in for the camera's recorder (a device: Robolectric has no camera frames and no video encoder).
 * A started recording reports its start; stopped, it hands the app a real short video, made with the machine's
 * ffmpeg at a camera's size and bitrate (1280x720, 4 Mbit/s, with a sensor's grain, so that clips re-encoded from it
 * keep a phone's size) and as long as the recording ran, in the file the app asked for, and reports the finalize.
 * Used with {@code @Config(shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class})}.
 */
@Implements(PendingRecording.class)
public class ShadowCameraRecorder {

    private static final AtomicLong IDS = new AtomicLong(9000);
    private static final Map<Recording, Started> STARTED = new ConcurrentHashMap<>();

    @RealObject
    private PendingRecording pending;

    private static final class Started {
        final OutputOptions options;
        final Executor executor;
        final Consumer<VideoRecordEvent> listener;
        final long startMs = System.currentTimeMillis();

        Started(OutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
            this.options = options;
            this.executor = executor;
            this.listener = listener;
        }
    }

    @Implementation
    protected Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        Recording recording = new Recording(pending.getRecorder(), IDS.incrementAndGet(), pending.getOutputOptions(), false, false);
        Started started = new Started(pending.getOutputOptions(), executor, listener);
        STARTED.put(recording, started);
        executor.execute(() -> listener.accept(VideoRecordEvent.start(started.options, stats(0L))));
        return recording;
    }

    private static RecordingStats stats(long bytes) {
        return RecordingStats.of(0L, bytes, AudioStats.of(AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L));
    }

    /** Stopping (or closing) a started recording writes its video and reports the finalize. */
    @Implements(Recording.class)
    public static class ShadowRecording {

        @RealObject
        private Recording recording;

        @Implementation
        protected void stop() {
            Started started = STARTED.remove(recording);
            if (started == null) return;
            File file = outputFile(started.options);
            long seconds = Math.max(2L, Math.min(60L, (System.currentTimeMillis() - started.startMs + 999L) / 1000L));
            try {
                file.getParentFile().mkdirs();
                Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=30",
                        "-vf", "noise=alls=8:allf=t", "-t", String.valueOf(seconds), "-g", "15", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast",
                        "-b:v", "4M", "-minrate", "4M", "-maxrate", "4M", "-bufsize", "2M", "-x264-params", "nal-hrd=cbr", "-f", "mp4", file.getPath())
                        .redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                p.waitFor();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            VideoRecordEvent finalize = VideoRecordEvent.finalize(started.options, stats(file.length()), OutputResults.of(Uri.fromFile(file)));
            started.executor.execute(() -> started.listener.accept(finalize));
        }

        /** The file the app asked for, or where the media store places a MediaStore output. */
        private static File outputFile(OutputOptions options) {
            if (options instanceof FileOutputOptions) return ((FileOutputOptions) options).getFile();
            ContentValues values = ((MediaStoreOutputOptions) options).getContentValues();
            return new File(Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Implementation
        protected void close() {
            stop();
        }

        @Implementation
        protected void pause() {
        }

        @Implementation
        protected void resume() {
        }

        @Implementation
        protected void mute(boolean muted) {
        }
    }
}
