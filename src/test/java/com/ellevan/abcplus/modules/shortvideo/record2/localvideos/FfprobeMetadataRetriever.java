// Test stand-in for the phone's media reader: Robolectric's MediaMetadataRetriever knows only what a test tells it,
// so this one asks Debian's ffprobe what a real file holds (duration, size, rotation; other keys give null) and has
// ffmpeg take out the frames asked for.
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Robolectric sends each MediaMetadataRetriever call to these methods in any test that lists this
 * class as a shadow. The only state is the file path set by setDataSource, which the probe and
 * frame calls pass to a new ffprobe or ffmpeg process, so setDataSource must be called first.
 */
@Implements(MediaMetadataRetriever.class)
public class FfprobeMetadataRetriever {
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        // A Uri without the content scheme, such as a file Uri, is treated as a path on disk, and
        // getPath drops the scheme.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            this.path = uri.getPath();
            return;
        }
        // A content Uri (the phone's media store) is read through its provider, into a file for ffprobe.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File copy = File.createTempFile("retriever", ".mp4");
            // The copy gets an .mp4 suffix and is removed when the JVM exits, not on release.
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            this.path = copy.getPath();
        } catch (IOException | RuntimeException e) {
            // Any failure to open or copy, IOException included, reaches the caller as one
            // unchecked exception type.
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        String entry;
        // Only duration, width and height are probed. Rotation is answered as "0" without reading
        // the file, and every other key as null.
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION: entry = "format=duration"; break;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: entry = "stream=width"; break;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: entry = "stream=height"; break;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION: return "0";
            default: return null;
        }
        try {
            // ffprobe reads only the first video stream (v:0) and prints the bare value with no
            // key or header (csv=p=0).
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                    "-of", "csv=p=0", path).start();
            // Stdout is read to the end before waitFor so a full pipe cannot block the process; -v
            // error keeps stderr small.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            // A non-zero exit or an empty answer gives null.
            if (p.waitFor() != 0 || out.isEmpty()) return null;
            // Duration comes back in seconds and is converted to rounded milliseconds, so 4.0213
            // becomes 4021. Width and height are returned as printed.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION
                    ? String.valueOf(Math.round(Double.parseDouble(out) * 1000)) : out;
        } catch (Exception e) {
            // Any failure, such as ffprobe being missing or a value that cannot be parsed, reads
            // as an absent value.
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            File frame = File.createTempFile("frame", ".png");
            // timeUs is converted to seconds for -ss, and placing it before -i makes ffmpeg seek
            // in the input: 2 500 000 µs becomes 2.5. -y overwrites the empty temp file, and
            // -nostdin keeps ffmpeg from reading the test's stdin.
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6),
                    "-i", path, "-frames:v", "1", frame.getPath()).redirectErrorStream(true).start();
            // Stderr is merged into stdout, so this one read drains both before waitFor.
            p.getInputStream().readAllBytes();
            // The PNG is decoded only after a zero exit and when the file is not empty; an empty
            // file, with no frame written, gives null.
            Bitmap bitmap = p.waitFor() == 0 && frame.length() > 0 ? BitmapFactory.decodeFile(frame.getPath()) : null;
            frame.delete();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** The phone's representative frame: the first. */
    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // The frame is taken at full size and then scaled with filtering to exactly dstWidth by
        // dstHeight, whatever its aspect ratio.
        Bitmap frame = getFrameAtTime(timeUs, option);
        return frame == null ? null : Bitmap.createScaledBitmap(frame, dstWidth, dstHeight, true);
    }

    /**
     * There is nothing to free: every process has been waited on within its own call, and the path
     * is kept.
     */
    @Implementation
    protected void release() {
    }
}
