/*
 * Builds a static court image from a video. captureSnapshot samples evenly spaced frames, scales
 * them to one common size no taller than 720 rows, and stores each frame as a JPEG through
 * Collector. buildMedianBackground then decodes those JPEGs band by band and keeps the per-channel
 * median of every pixel, so content that appears in only a few frames drops out. The result is a
 * packed RGB byte array wrapped in a detector Background, and toBitmap turns that array back into
 * an opaque bitmap. Both steps return null instead of throwing when the input is too short, too
 * small or fails to decode.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 球场静态背景：从视频中等间隔采样多帧，按像素逐通道取中值，
 * 去除瞬时变化的内容，得到背景图。
 */
final class BasketballCourtBackground {
    /**
     * Cap on the height of sampled frames; taller video is scaled down with its aspect ratio kept.
     */
    public static final int MAX_HEIGHT = 720;
    /**
     * Minimum of two limits: the number of frames sampled and the number of JPEGs a Collector
     * keeps.
     */
    public static final int MAX_FRAMES = 15;
    /**
     * Ten minutes; after startMs, sampling covers at most this much of the clip.
     */
    public static final long MAX_SAMPLE_SPAN_MS = 600000L;
    public static final int JPEG_QUALITY = 92;
    /**
     * Rows decoded per band, so each pass holds frameCount × width × 48 ints rather than whole
     * frames.
     */
    public static final int BATCH_ROWS = 48;

    public BasketballCourtBackground() {
    }

    /**
     * 按 48 行一批解码各帧，逐像素逐通道取中值生成背景；失败时返回 null。
     */
    @Nullable
    public static BasketballThreePointLineDetector.Background buildMedianBackground(@NonNull Snapshot snapshot) {
        int frameCount = snapshot.frames.size();
        int width = snapshot.width;
        int height = snapshot.height;
        // captureSnapshot applies the same five-frame floor, so a Snapshot it returns always
        // passes this check.
        if (frameCount < 5 || width <= 0 || height <= 0) {
            return null;
        }
        List<BitmapRegionDecoder> decoders = new ArrayList<>(frameCount);
        try {
            for (byte[] frameBytes : snapshot.frames) {
                // One region decoder per JPEG lets each band be decoded without inflating full
                // frames. The finally block recycles every decoder, including those created before
                // a failure.
                decoders.add(BitmapRegionDecoder.newInstance(frameBytes, 0, frameBytes.length, false));
            }
            // Three bytes per pixel in R, G, B order, row-major over the whole image.
            byte[] output = new byte[width * height * 3];
            int[][] rows = new int[frameCount][];
            int[] values = new int[frameCount];
            for (int top = 0; top < height; top += BATCH_ROWS) {
                int bottom = Math.min(height, top + BATCH_ROWS);
                int rowCount = bottom - top;
                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    Bitmap rowBitmap = decoders.get(frameIndex).decodeRegion(new Rect(0, top, width, bottom), null);
                    // A band of the wrong size from any frame abandons the whole background,
                    // because the median needs pixels aligned across frames.
                    if (rowBitmap == null || rowBitmap.getWidth() != width || rowBitmap.getHeight() != rowCount) {
                        return null;
                    }
                    // A buffer is reallocated only when the band height changes, which happens at
                    // the last band. Height 720 gives 15 full bands; height 405 gives eight bands
                    // of 48 and a final band of 21.
                    if (rows[frameIndex] == null || rows[frameIndex].length != width * rowCount) {
                        rows[frameIndex] = new int[width * rowCount];
                    }
                    rowBitmap.getPixels(rows[frameIndex], 0, width, 0, 0, width, rowCount);
                    rowBitmap.recycle();
                }
                for (int index = 0; index < width * rowCount; index++) {
                    // index counts pixels within the band; adding top × width gives the pixel's
                    // position in the whole image.
                    int target = (top * width + index) * 3;
                    // Shifts 16, 8 and 0 pick red, green and blue from each ARGB int in turn, so
                    // one values array serves every channel.
                    for (int shift = 16, channel = 0; channel < 3; channel++, shift -= 8) {
                        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                            values[frameIndex] = (rows[frameIndex][index] >> shift) & 0xff;
                        }
                        // Example with five frames: red values 10, 200, 12, 11, 13 sort to 10, 11,
                        // 12, 13, 200, and 12 is written, so the single outlier 200 is dropped.
                        output[target + channel] = (byte) median(values, frameCount);
                    }
                }
            }
            return new BasketballThreePointLineDetector.Background(width, height, output);
        } catch (Throwable error) {
            SecureBasketballModelManager.logWarn("Court background median failed", error);
            return null;
        } finally {
            for (BitmapRegionDecoder decoder : decoders) {
                decoder.recycle();
            }
        }
    }

    /**
     * Insertion-sorts the first count entries in place, which overwrites the caller's order, and
     * returns the element at count / 2. For an even count this is the upper of the two middle
     * values, for example index 7 of 14.
     */
    public static int median(@NonNull int[] values, int count) {
        for (int index = 1; index < count; index++) {
            int value = values[index];
            int cursor = index - 1;
            while (cursor >= 0 && values[cursor] > value) {
                values[cursor + 1] = values[cursor];
                cursor--;
            }
            values[cursor + 1] = value;
        }
        return values[count / 2];
    }

    /**
     * Null, blank or non-numeric metadata becomes 0, which readVideoSize treats as missing.
     */
    public static int parseIntSafe(@Nullable String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException error) {
            return 0;
        }
    }

    @Nullable
    public static Snapshot captureSnapshot(@NonNull String videoPath, long startMs, long durationMs,
                                           @NonNull Cancellation cancellation) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int[] size = readVideoSize(retriever);
            if (size == null) {
                return null;
            }
            // Example: 1920×1080 gives height 720 and width round(1920 × 720 / 1080) = 1280;
            // rotated 1080×1920 gives height 720 and width 405.
            int height = Math.min(MAX_HEIGHT, size[1]);
            int width = Math.round((float) (size[0] * height) / size[1]);
            long safeStart = Math.max(0L, startMs);
            // 500 ms is held back from the end and sampling starts 250 ms after safeStart, so the
            // last sample lands 250 ms before durationMs. For example, duration 30000 with start 0
            // gives a span of 29500.
            long maxSpanMs = Math.min(durationMs - safeStart - 500L, MAX_SAMPLE_SPAN_MS);
            if (maxSpanMs < 2000L) {
                return null;
            }
            // One frame per two seconds, clamped to 5..15: a span of 29500 gives 14, 8000 gives 4
            // raised to 5, and 600000 gives 15.
            int count = (int) Math.max(5L, Math.min(MAX_FRAMES, maxSpanMs / 2000L));
            Collector collector = new Collector();
            for (int index = 0; index < count; index++) {
                // A cancelled run returns null and discards frames already collected.
                if (cancellation.isCancelled()) {
                    return null;
                }
                // Offsets run from safeStart + 250 to safeStart + 250 + maxSpanMs. With a span of
                // 29500 and 14 frames the step is about 2269 ms and the last offset is 29750. The
                // retriever takes microseconds, hence × 1000 below.
                long offsetMs = safeStart + 250L + (maxSpanMs * index / Math.max(1, count - 1));
                Bitmap frame = null;
                try {
                    // getScaledFrameAtTime needs API 27. Older devices, or a null result, fall
                    // back to a full frame that is scaled afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        frame = retriever.getScaledFrameAtTime(offsetMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                    }
                    if (frame == null) {
                        Bitmap raw = retriever.getFrameAtTime(offsetMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (raw != null) {
                            frame = Bitmap.createScaledBitmap(raw, width, height, true);
                            // createScaledBitmap can return its input when no scaling is needed,
                            // so raw is recycled only when a new bitmap was made.
                            if (frame != raw) {
                                raw.recycle();
                            }
                        }
                    }
                    // Forces every sample to exactly width × height. Collector clears its list on
                    // any size change, so one mismatched frame would otherwise discard the earlier
                    // ones.
                    if (frame != null && (frame.getWidth() != width || frame.getHeight() != height)) {
                        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                        if (scaled != frame) {
                            frame.recycle();
                        }
                        frame = scaled;
                    }
                    if (frame != null) {
                        collector.addFrame(frame);
                    }
                } catch (Throwable error) {
                    SecureBasketballModelManager.logWarn("Court background frame failed", error);
                } finally {
                    // Collector keeps only the JPEG bytes, so each bitmap is freed here, both
                    // after compression and after an error.
                    if (frame != null && !frame.isRecycled()) {
                        frame.recycle();
                    }
                }
            }
            // Counts the stored JPEGs, not frameCount.
            return collector.size() >= 5 ? collector.toSnapshot() : null;
        } catch (Throwable error) {
            SecureBasketballModelManager.logWarn("Court background sampling failed", error);
            return null;
        } finally {
            // An error from release is ignored so it cannot replace the value being returned.
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    @NonNull
    public static Bitmap toBitmap(@NonNull BasketballThreePointLineDetector.Background background) {
        int[] pixels = new int[background.width * background.height];
        for (int index = 0; index < pixels.length; index++) {
            int offset = index * 3;
            pixels[index] = 0xff000000
                    | ((background.pixels[offset] & 0xff) << 16)
                    | ((background.pixels[offset + 1] & 0xff) << 8)
                    | (background.pixels[offset + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, background.width, background.height, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static int[] readVideoSize(@NonNull MediaMetadataRetriever retriever) {
        int width = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        if (width <= 0 || height <= 0) {
            return null;
        }
        boolean orientedSize = rotation == 90 || rotation == 270;
        return orientedSize ? new int[]{height, width} : new int[]{width, height};
    }

    /**
     * Polled by captureSnapshot before each frame to stop sampling early.
     */
    public interface Cancellation {
        boolean isCancelled();
    }

    /**
     * JPEG frames that all share width × height; this is the input to buildMedianBackground.
     */
    public static final class Snapshot {
        public final List<byte[]> frames;
        public final int width;
        public final int height;

        public Snapshot(@NonNull List<byte[]> frames, int width, int height) {
            this.frames = frames;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Accumulates frames as JPEG bytes of one common size, keeping the newest MAX_FRAMES.
     */
    public static final class Collector {
        public final ArrayList<byte[]> jpegFrames = new ArrayList<>();
        public int width;
        public int height;
        public int frameCount;

        public void addFrame(@NonNull Bitmap frame) {
            // width and height start at 0, so the first frame always takes this branch. A later
            // frame of a different size drops everything collected before it.
            if (frame.getWidth() != width || frame.getHeight() != height) {
                jpegFrames.clear();
                width = frame.getWidth();
                height = frame.getHeight();
            }
            // Initial capacity only; the stream grows as needed.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(163840);
            // A frame that fails to compress is neither stored nor counted.
            if (!frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                return;
            }
            jpegFrames.add(stream.toByteArray());
            // Drops the oldest frames first once more than 15 are held.
            while (jpegFrames.size() > MAX_FRAMES) {
                jpegFrames.remove(0);
            }
            // Counts every successful add, including frames later dropped or cleared on a size
            // change; only clear() resets it.
            frameCount++;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public void clear() {
            jpegFrames.clear();
            frameCount = 0;
        }

        public int size() {
            return jpegFrames.size();
        }

        @NonNull
        public Snapshot toSnapshot() {
            // Copies the list so later adds leave this snapshot unchanged; the byte arrays
            // themselves are shared.
            return new Snapshot(new ArrayList<>(jpegFrames), width, height);
        }
    }
}
