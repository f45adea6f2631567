/*
 * Reads the duration, frame rate and resolution of a video through Android's
 * MediaMetadataRetriever and MediaExtractor, trying the extractor when the retriever yields no
 * positive duration. The Context-taking entry points choose a source first: a string containing
 * "://" is parsed as a Uri, a readable non-empty local file is read by path, and any other local
 * path is looked up as a Uri through AbCameraMediaRepository, falling back to the path readers
 * when no Uri is found. Frame rate is estimated from sample timestamps, then from capture-rate
 * metadata, then from the track format, and the result is kept per file in a shared static map.
 * Every retriever and extractor opened here is released in a finally block, and reader exceptions
 * become 0 or (0, 0) results.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class VideoDurationUtil {
    public static final String LOG_TAG = "VideoDurationUtil";
    /**
     * Frame rates keyed by getCacheKey and shared by all callers and threads; a result of 0 is
     * stored too, so a later call with the same key returns 0 without reopening the file.
     */
    public static final ConcurrentHashMap<String, Integer> frameRateCache = new ConcurrentHashMap<>();
    /**
     * Checked before each put with size() > MAX_CACHE_SIZE, so the whole map is cleared once it
     * holds more than 256 entries rather than evicting single keys.
     */
    public static final int MAX_CACHE_SIZE = 256;
    /**
     * Caps how many video samples estimateFrameRateFromSamples reads; with FRAME_SPAN_LIMIT_US it
     * bounds the work, e.g. a 30 fps clip reaches the 8 s span after about 241 samples, while a 60
     * fps clip hits 360 samples first, after about 6 s.
     */
    public static final int MAX_SAMPLED_FRAMES = 360;
    public static final int FRAME_SPAN_LIMIT_US = 8_000_000;

    /**
     * Returns the capture frame-rate metadata as a float; a missing or unparseable value, or any
     * reader failure, gives 0, which getFrameRate treats as "not known".
     */
    public static float getCaptureFrameRate(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            return parseFloatOr(value, 0f);
        } catch (Exception e) {
            return 0f;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Swallows and logs release errors so a finally block calling this never replaces the value
     * being returned with an exception.
     */
    public static void releaseExtractor(MediaExtractor extractor) {
        try {
            extractor.release();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error releasing media extractor", e);
        }
    }

    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error releasing media retriever", e);
        }
    }

    /**
     * Builds a log string; only a non-empty local path is checked on the filesystem, while empty
     * strings and URLs are echoed as they are.
     */
    public static String describeFile(String path) {
        if (TextUtils.isEmpty(path) || !isLocalPath(path)) {
            return "path=" + path;
        }
        File file = new File(path);
        return "path=" + path
                + ", exists=" + file.exists()
                + ", canRead=" + file.canRead()
                + ", length=" + file.length();
    }

    public static boolean isLocalPath(String path) {
        return !TextUtils.isEmpty(path) && !path.contains("://");
    }

    public static boolean isUrl(String path) {
        return !TextUtils.isEmpty(path) && path.contains("://");
    }

    /**
     * A parse failure yields null, which getVideoDuration and getResolution turn into 0 or (0, 0).
     */
    public static Uri parseUri(String path) {
        try {
            return Uri.parse(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static float parseFloatOr(String value, float fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * For a local file the key adds length and modification time, so rewriting the same path gives
     * a new key, e.g. "/a.mp4#1024#5000"; a missing file gets "path#0#0" because File returns 0
     * for both, and URLs are keyed by the string alone.
     */
    public static String getCacheKey(String videoPath) {
        if (isLocalPath(videoPath)) {
            File file = new File(videoPath);
            return videoPath + "#" + file.length() + "#" + file.lastModified();
        }
        return videoPath;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when no
     * track has one, which callers treat as "no video".
     */
    public static int findVideoTrackIndex(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int index = 0; index < trackCount; index++) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : null;
            if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {
                return index;
            }
        }
        return -1;
    }

    /**
     * KEY_DURATION is in microseconds; an absent key, a null format or a read failure gives 0.
     */
    public static long getDurationUs(MediaFormat format) {
        if (format != null && format.containsKey(MediaFormat.KEY_DURATION)) {
            try {
                return format.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception ignored) {
                return 0L;
            }
        }
        return 0L;
    }

    public static float getDurationSeconds(String videoPath) {
        long durationMs = getDurationMillis(videoPath);
        // Millisecond value divided by 1000, e.g. 1500 ms becomes 1.5 s; failed reads give 0.
        return durationMs / 1000f;
    }

    public static float getDisplayDurationSeconds(String videoPath) {
        long durationMs = getDurationMillis(videoPath);
        if (durationMs <= 0) {
            return 0f;
        }
        float seconds = durationMs / 1000f;
        // Locale.US fixes '.' as the decimal separator, so Float.parseFloat can read the formatted
        // text in locales that use a comma.
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        // Takes 0.8 s off and keeps one decimal, e.g. 3000 ms gives 3.0 - 0.8 = 2.2; a clip of 500
        // ms goes negative and is clamped to 0.
        return Math.max(0f, Float.parseFloat(df.format(seconds - 0.8f)));
    }

    /**
     * 获取视频时长，单位：ms
     */
    public static long getVideoDuration(Context context, String videoPath) {
        // Without a Context no Uri can be opened, so the path reader is used; it logs and returns
        // 0 for an empty path.
        if (context == null || TextUtils.isEmpty(videoPath)) {
            return getDurationMillis(videoPath);
        }
        Uri videoUri;
        // uri
        if (isUrl(videoPath)) {
            videoUri = parseUri(videoPath);
        }
        // local path
        else {
            // Only a local path accepted by isLocalPath and isReadableNonEmptyFile is read directly.
            // Otherwise a Uri from AbCameraMediaRepository.findVideoUri is read
            // with the Context, and a null Uri falls back to the path reader.
            boolean directReadable =
                    isLocalPath(videoPath) && AbCameraMediaRepository.isReadableNonEmptyFile(videoPath);
            if (directReadable) {
                return getDurationMillis(videoPath);
            }
            videoUri = AbCameraMediaRepository.findVideoUri(context, videoPath);
            if (videoUri == null) {
                return getDurationMillis(videoPath);
            }
            Log.w(LOG_TAG, "Use MediaStore uri for unreadable video duration. uri=" + videoUri + ", path=" + videoPath);
        }
        // Reached as null only from the URL branch, when parseUri failed.
        if (videoUri == null) {
            return 0L;
        }
        long duration = getDurationByRetriever(context, videoUri);
        if (duration > 0) {
            return duration;
        }
        // The extractor result is already in milliseconds, rounded up by getMaxTrackDurationUs, so
        // it can be returned in the same unit as the retriever's value.
        duration = getDurationByExtractor(context, videoUri);
        if (duration > 0) {
            Log.w(LOG_TAG, "Use MediaExtractor fallback duration. duration=" + duration + ", uri=" + videoUri);
            return duration;
        }
        Log.w(LOG_TAG, "Unable to retrieve video duration by all readers. path=" + videoPath);
        return 0;
    }

    /**
     * 获取视频时长，单位：ms
     *
     * @param videoPath 视频路径
     * @return 视频时长
     */
    public static long getDurationMillis(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Log.w(LOG_TAG, "Empty video path when reading duration");
            return 0L;
        }
        if (isLocalPath(videoPath)) {
            File videoFile = new File(videoPath);
            // A local file that is missing or zero-length returns 0 before any reader is opened;
            // URLs skip this check and go straight to the readers.
            if (!videoFile.exists() || videoFile.length() <= 0) {
                Log.w(LOG_TAG, "Video file invalid when reading duration. path=" + videoPath
                        + ", exists=" + videoFile.exists()
                        + ", canRead=" + videoFile.canRead()
                        + ", length=" + videoFile.length());
                return 0L;
            }
        }
        // The retriever is tried first; only a non-positive result sends the path to the
        // extractor, whose answer is in milliseconds as well.
        long duration = getDurationByRetrieverPath(videoPath);
        if (duration > 0) {
            return duration;
        }
        duration = getDurationByExtractorPath(videoPath);
        if (duration > 0) {
            Log.w(LOG_TAG, "Use MediaExtractor fallback duration. duration=" + duration + ", path=" + videoPath);
            return duration;
        }
        Log.w(LOG_TAG, "Unable to retrieve video duration by all readers. " + describeFile(videoPath));
        return 0L;
    }

    /**
     * Returns a cached value when present; otherwise each estimator is rounded through
     * roundFrameRate and the next is tried only while the result is still 0 or less.
     */
    public static int getFrameRate(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return 0;
        }
        String cacheKey = getCacheKey(videoPath);
        Integer cachedFrameRate = frameRateCache.get(cacheKey);
        if (cachedFrameRate != null) {
            return cachedFrameRate;
        }

        int estimatedFrameRate = roundFrameRate(estimateFrameRateFromSamples(videoPath));
        if (estimatedFrameRate <= 0) {
            estimatedFrameRate = roundFrameRate(getCaptureFrameRate(videoPath));
        }
        if (estimatedFrameRate <= 0) {
            estimatedFrameRate = roundFrameRate(getFrameRateFromFormat(videoPath));
        }

        if (frameRateCache.size() > MAX_CACHE_SIZE) {
            frameRateCache.clear();
        }
        frameRateCache.put(cacheKey, estimatedFrameRate);
        return estimatedFrameRate;
    }

    /**
     * Returns 0 for non-positive, NaN or infinite input and at least 1 otherwise, e.g. 29.97 gives
     * 30 through the band below, 59.94 rounds to 60, and 0.3 rounds to 0 and is lifted to 1.
     */
    public static int roundFrameRate(float fps) {
        if (fps <= 0 || Float.isNaN(fps) || Float.isInfinite(fps)) {
            return 0;
        }
        // 28.5 ~ 31.5 fps 统一视为 30 fps
        if (fps >= 28.5f && fps <= 31.5f) {
            return 30;
        }
        return Math.max(1, Math.round(fps));
    }

    /**
     * 获取视频分辨率（旋转 90/270 度时交换宽高）。
     *
     * 无法直接读取的本地路径会尝试通过 MediaStore Uri 在 Context 范围内使用 MediaMetadataRetriever 读取；
     * 可直接读取的本地路径则回退到路径版实现。
     *
     * @param context  应用上下文，用于读取需要授权的资源
     * @param videoUri 本地文件路径或内容 Uri
     * @return 解析出的视频宽高；若读取失败则返回 (0, 0)
     */
    public static Pair<Integer, Integer> getResolution(Context context, String videoUri) {
        if (context == null || TextUtils.isEmpty(videoUri)) {
            return getResolutionFromPath(videoUri);
        }
        Uri videoMediaUri;
        if (isUrl(videoUri)) {
            videoMediaUri = parseUri(videoUri);
        } else if (isLocalPath(videoUri) && AbCameraMediaRepository.isReadableNonEmptyFile(videoUri)) {
            return getResolutionFromPath(videoUri);
        } else {
            videoMediaUri = AbCameraMediaRepository.findVideoUri(context, videoUri);
            if (videoMediaUri == null) {
                return getResolutionFromPath(videoUri);
            }
            Log.w(LOG_TAG, "Use MediaStore uri for unreadable video resolution. uri=" + videoMediaUri + ", path=" + videoUri);
        }
        // Null here can only come from a URL that parseUri could not read.
        if (videoMediaUri == null) {
            return new Pair<>(0, 0);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoMediaUri);
            int width = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            int rotation = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            // Quarter-turn rotations swap the axes, e.g. width 1920, height 1080 and rotation 90
            // give (1080, 1920); missing or unparseable metadata reads as 0.
            if (rotation == 90 || rotation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            return new Pair<>(width, height);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error retrieving video resolution. uri=" + videoMediaUri, e);
            return new Pair<>(0, 0);
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Same parsing and swap as getResolution but opened by path string; any failure, including one
     * from setDataSource, is logged and gives (0, 0).
     */
    public static Pair<Integer, Integer> getResolutionFromPath(String videoPath) {
        // 兼容绝对路径调用
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int width = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            int rotation = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            if (rotation == 90 || rotation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            return new Pair<>(width, height);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error retrieving video resolution", e);
            return new Pair<>(0, 0);
        } finally {
            releaseRetriever(retriever);
        }
    }

    // 获取原始分辨率，不带旋转信息
    public static Pair<Integer, Integer> getRawResolution(String videoPath) {
        // No rotation swap, so a clip stored as 1920 by 1080 with rotation 90 still returns (1920,
        // 1080).
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int width = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            int height = parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            return new Pair<>(width, height);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error retrieving video resolution", e);
            return new Pair<>(0, 0);
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Measures the real frame rate from the spacing of video sample timestamps rather than from
     * metadata, returning 0 when no estimate can be made so getFrameRate tries its other sources.
     */
    public static float estimateFrameRateFromSamples(String videoPath) {
        if (isLocalPath(videoPath)) {
            File videoFile = new File(videoPath);
            if (!videoFile.exists() || videoFile.length() <= 0) {
                return 0f;
            }
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int videoTrackIndex = findVideoTrackIndex(extractor);
            if (videoTrackIndex < 0) {
                return 0f;
            }
            // Selecting the video track makes the extractor return that track's samples; the
            // track-index check in the loop skips anything from another track.
            extractor.selectTrack(videoTrackIndex);

            long firstSampleTimeUs = -1L;
            long lastSampleTimeUs = -1L;
            int sampleCount = 0;

            // Stops at 360 counted samples, at end of stream (negative sample time or a failed
            // advance), or once the span reaches 8 s.
            while (sampleCount < MAX_SAMPLED_FRAMES) {
                long sampleTimeUs = extractor.getSampleTime();
                if (sampleTimeUs < 0) {
                    break;
                }

                int sampleTrackIndex = extractor.getSampleTrackIndex();
                // Samples from another track are passed over without counting or moving the first
                // and last timestamps.
                if (sampleTrackIndex >= 0 && sampleTrackIndex != videoTrackIndex) {
                    if (!extractor.advance()) {
                        break;
                    }
                    continue;
                }

                if (firstSampleTimeUs < 0) {
                    firstSampleTimeUs = sampleTimeUs;
                }
                lastSampleTimeUs = sampleTimeUs;
                sampleCount++;

                // The span is measured from the first counted sample, so a stream starting at a
                // non-zero time still stops 8 s after its own start.
                if (sampleTimeUs - firstSampleTimeUs >= FRAME_SPAN_LIMIT_US) {
                    break;
                }
                if (!extractor.advance()) {
                    break;
                }
            }

            long spanUs = lastSampleTimeUs - firstSampleTimeUs;
            // Fewer than two samples or a zero span give no interval to divide by, so 0 is
            // returned.
            if (sampleCount < 2 || spanUs <= 0) {
                return 0f;
            }
            // n samples bound n - 1 intervals, e.g. 241 samples from 0 to 8,000,000 us give 240 *
            // 1,000,000 / 8,000,000 = 30 fps.
            return (sampleCount - 1) * 1_000_000f / spanUs;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to estimate actual frame rate. " + describeFile(videoPath), e);
            return 0f;
        } finally {
            releaseExtractor(extractor);
        }
    }

    public static long getDurationByExtractor(Context context, Uri videoUri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, videoUri, null);
            // Returns milliseconds, not microseconds, despite the helper's name.
            return getMaxTrackDurationUs(extractor);
        } catch (Exception e) {
            Log.e(LOG_TAG, "MediaExtractor duration failed. uri=" + videoUri, e);
            return 0L;
        } finally {
            releaseExtractor(extractor);
        }
    }

    public static long getDurationByExtractorPath(String videoPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            return getMaxTrackDurationUs(extractor);
        } catch (Exception e) {
            Log.e(LOG_TAG, "MediaExtractor duration failed. " + describeFile(videoPath), e);
            return 0L;
        } finally {
            releaseExtractor(extractor);
        }
    }

    /**
     * METADATA_KEY_DURATION is a millisecond string; a missing or non-numeric value becomes 0 and
     * is logged, and the caller moves on to the extractor for anything not positive.
     */
    public static long getDurationByRetriever(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = parseLongOr(value, 0L);
            if (duration <= 0) {
                Log.w(LOG_TAG, "MediaMetadataRetriever returned invalid duration. value=" + value + ", uri=" + videoUri);
            }
            return duration;
        } catch (Exception e) {
            Log.e(LOG_TAG, "MediaMetadataRetriever duration failed. uri=" + videoUri, e);
            return 0L;
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Path form of getDurationByRetriever; describeFile adds existence, readability and length to
     * its logs.
     */
    public static long getDurationByRetrieverPath(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = parseLongOr(value, 0L);
            if (duration <= 0) {
                Log.w(LOG_TAG, "MediaMetadataRetriever returned invalid duration. value=" + value + ", " + describeFile(videoPath));
            }
            return duration;
        } catch (Exception e) {
            Log.e(LOG_TAG, "MediaMetadataRetriever duration failed. " + describeFile(videoPath), e);
            return 0L;
        } finally {
            releaseRetriever(retriever);
        }
    }

    // 取视频轨（没有时取任意轨）的最长时长，结果向上取整为 ms
    public static long getMaxTrackDurationUs(MediaExtractor extractor) {
        // Video tracks are tracked apart from all tracks so a longer audio track cannot win when a
        // video duration exists, e.g. video 9,900,000 us and audio 10,050,000 us give 9,900 ms.
        long maxVideoDuration = 0L;
        long maxAnyDuration = 0L;
        int trackCount = extractor.getTrackCount();
        for (int index = 0; index < trackCount; index++) {
            MediaFormat format = extractor.getTrackFormat(index);
            long duration = getDurationUs(format);
            if (duration <= 0) {
                continue;
            }
            maxAnyDuration = Math.max(maxAnyDuration, duration);
            String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : null;
            if (!TextUtils.isEmpty(mime) && mime.startsWith("video/")) {
                maxVideoDuration = Math.max(maxVideoDuration, duration);
            }
        }
        long durationUs = maxVideoDuration > 0 ? maxVideoDuration : maxAnyDuration;
        // Adding 999 before dividing rounds up, e.g. 10,000,500 us gives 10,001 ms, so any
        // positive duration stays at least 1 ms.
        return durationUs > 0 ? (durationUs + 999L) / 1000L : 0L;
    }

    /**
     * Empty or non-numeric text yields the fallback; a negative number is returned as parsed.
     */
    public static long parseLongOr(String value, long fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static int parseIntOr(String value, int fallback) {
        // Only null is checked up front; an empty or non-numeric string fails Integer.parseInt and
        // also yields the fallback.
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Last frame-rate source in getFrameRate: the KEY_FRAME_RATE entry of the first video track
     * read as an integer, with 0 when the key, the track or the read is missing or fails.
     */
    public static float getFrameRateFromFormat(String videoPath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int trackIndex = findVideoTrackIndex(extractor);
            if (trackIndex < 0) {
                return 0f;
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            if (format != null && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                return format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            return 0f;
        } catch (Exception e) {
            return 0f;
        } finally {
            releaseExtractor(extractor);
        }
    }

}
