/*
 * Starts an asynchronous FFmpeg re-encode of srcPath into destPath and reports through the
 * optional listener: onStart at once on the caller's thread, then onProgress(100) and onSuccess,
 * or onFail, from FFmpegKit's completion callback.
 */
package com.fenrerix.shortvideo.utils.videocompress;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;

/** Re-encodes a video smaller (H.264 at a lower quality, AAC sound) through FFmpeg, off the caller's thread. */
public final class VideoCompress {

    private VideoCompress() {
    }

    public static FFmpegSession compressVideo(String srcPath, String destPath, final CompressListener listener) {
        // Missing folders of destPath are made first so FFmpeg can write the file; a bare file
        // name has no parent and skips this.
        File parent = new File(destPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String[] arguments = {"-y", "-i", srcPath, "-c:v", "libx264", "-preset", "veryfast", "-crf", "28",
                "-c:a", "aac", "-b:a", "96k", "-movflags", "+faststart", destPath};
        if (listener != null) {
            listener.onStart();
        }
        return FFmpegKit.executeWithArgumentsAsync(arguments, session -> {
            if (listener == null) {
                return;
            }
            // Success needs both a zero exit code and a non-empty output file.
            if (ReturnCode.isSuccess(session.getReturnCode()) && new File(destPath).length() > 0) {
                listener.onProgress(100f);
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }, null, null);
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }
}
