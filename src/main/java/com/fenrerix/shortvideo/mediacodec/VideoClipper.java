package com.fenrerix.shortvideo.mediacodec;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.fenrerix.shortvideo.filter.helper.MagicFilterType;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts a part of a video into a new file, re-encoded (FFmpeg, libx264/aac); times are in microseconds.
 * The listener hears onFinish when the file is written, or onCancel when the cut fails.
 */
public class VideoClipper {

    private MagicFilterType filterType = MagicFilterType.NONE;
    private String inputPath;
    private String outputPath;
    private OnVideoCutFinishListener listener;

    public void setFilterType(MagicFilterType filterType) {
        this.filterType = filterType;
    }

    public void setInputVideoPath(Context context, String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputVideoPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.listener = listener;
    }

    /** Starts the cut of clipDur microseconds from startPosition; it runs in the background. */
    public void clipVideo(long startPosition, long clipDur) throws IOException {
        if (inputPath == null || !new File(inputPath).isFile()) {
            throw new IOException("no input video: " + inputPath);
        }
        if (outputPath == null) {
            throw new IOException("no output path");
        }
        String[] arguments = {"-y", "-ss", seconds(startPosition), "-i", inputPath, "-t", seconds(clipDur),
                "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", outputPath};
        FFmpegKit.executeWithArgumentsAsync(arguments, session -> {
            if (listener == null) {
                return;
            }
            if (ReturnCode.isSuccess(session.getReturnCode()) && new File(outputPath).length() > 0) {
                listener.onFinish();
            } else {
                listener.onCancel();
            }
        }, null, null);
    }

    private static String seconds(long micros) {
        return String.format(Locale.US, "%.3f", Math.max(0L, micros) / 1_000_000d);
    }

    public interface OnVideoCutFinishListener {
        void onFinish();

        void onCancel();
    }
}
