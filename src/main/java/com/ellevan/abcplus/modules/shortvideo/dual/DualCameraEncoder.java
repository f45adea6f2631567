/*
 * Encodes camera frames drawn into an input Surface to H.264, and microphone PCM captured on its
 * own thread to AAC, passing both encoder outputs through drainCodec into cacheSample. In normal
 * mode, samples are queued only until both output formats are known, then written straight into an
 * MP4 muxer. In live mode no muxer is made: a rolling cache is trimmed to begin at a key frame,
 * and selectSamples and exportSamples cut a clip around a moment marked by elapsedUs. The audio
 * thread and the caller thread share the cache, the formats and the error under the object lock.
 */
package com.ellevan.abcplus.modules.shortvideo.dual;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** H.264 + AAC 编码器：实况模式保存 GOP 缓存，普通模式直接写入 MP4。 */
final class DualCameraEncoder {
    /**
     * Half-width of the live clip window: the cut key frame is sought at least this far before the
     * marked moment, and samples up to this far after it are kept.
     */
    public static final long syncWindowUs = 1_500_000L;
    /**
     * Cap on bytes held in pendingSamples; cacheSample throws once it is passed, which in live
     * mode can happen while a fixed pendingCutUs holds trimming back.
     */
    public static final long maxCacheBytes = 96L * 1024L * 1024L;
    /**
     * Encoded samples waiting for the muxer (normal mode) or held as the live cache, in arrival
     * order, with audio and video interleaved from two threads.
     */
    public final ArrayList<Sample> pendingSamples = new ArrayList<>();
    public final File outputFile;
    public final Surface inputSurface;
    public final boolean liveMode;
    public final long startTimeNanos = System.nanoTime();
    public MediaCodec audioCodec;
    public MediaCodec videoCodec;
    public AudioRecord audioRecord;
    public MediaMuxer muxer;
    public MediaFormat videoFormat;
    public MediaFormat audioFormat;
    public int videoTrack = -1;
    public int audioTrack = -1;
    /**
     * Fixed trim point for the live cache, set by elapsedUs; -1 makes cacheSample trim relative to
     * each new sample instead.
     */
    public long pendingCutUs = -1L;
    /**
     * Counts samples whose keyFrame field is set, which drainCodec does for every video sample, so
     * zero means no video came out of the encoder.
     */
    public long keyFrameCount;
    public boolean muxerStarted;
    public volatile boolean recording;
    public long cacheBytes;
    public Thread audioThread;
    /**
     * Error caught on the audio thread, rethrown on the caller's thread by drainAndCheck and
     * finishRecording.
     */
    public Throwable recordError;
    public final int width;
    public final int height;
    public final int frameRate;
    public final boolean rotate270;

    public static final class Sample {
        /**
         * Set from drainCodec's isVideo argument, so it marks a video sample and picks the video
         * track; real key frames are told apart by isKeyFrame.
         */
        public final boolean keyFrame;
        public final byte[] data;
        public final long timeUs;
        public final int flags;

        public Sample(boolean keyFrame, byte[] data, long timeUs, int flags) {
            this.keyFrame = keyFrame;
            this.data = data;
            this.timeUs = timeUs;
            this.flags = flags;
        }

        /**
         * Needs both the video marker and the codec's key-frame flag, so audio samples never serve
         * as cut points.
         */
        public boolean isKeyFrame() {
            return keyFrame && (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        }
    }

    public DualCameraEncoder(int width, int height, int frameRate, File outputFile, boolean liveMode) throws IOException {
        this(width, height, frameRate, outputFile, liveMode, false);
    }

    /**
     * Rotation is applied only as a muxer orientation hint, and only in normal mode.
     */
    public DualCameraEncoder(int width, int height, int frameRate, File outputFile, boolean liveMode, boolean rotate270)
            throws IOException {
        this.rotate270 = rotate270;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.outputFile = outputFile;
        this.liveMode = liveMode;
        try {
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat video = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            video.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Normal mode scales bit rate with pixel rate and has an 8 Mbps floor; for example,
            // 1920x1080 at 30 fps gives 62208000 / 7 = 8886857 bps.
            video.setInteger(MediaFormat.KEY_BIT_RATE,
                    liveMode ? 4_000_000 : Math.max(8_000_000, width * height * frameRate / 7));
            video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // 实况模式使用更密的关键帧间隔。
            video.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, liveMode ? 0.25f : 1f);
            videoCodec.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface has to be created after configure and before start; frames
            // rendered into it are what gets encoded.
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();

            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat audio = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1);
            audio.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audio.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
            audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            audioCodec.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();

            // The recorder buffer is at least twice the platform minimum and never under 16 KiB.
            int minimum = AudioRecord.getMinBufferSize(44_100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 44_100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minimum * 2, 16 * 1024));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("麦克风初始化失败");
            }
            // Only normal mode writes to outputFile; live clips go to the files passed to
            // exportSamples.
            if (!liveMode) {
                muxer = new MediaMuxer(outputFile.getAbsolutePath(),
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                if (rotate270) muxer.setOrientationHint(270);
            }
            // The flag is raised before the thread starts, so its capture loop does not exit at
            // once.
            recording = true;
            audioRecord.startRecording();
            audioThread = new Thread(this::runAudioCapture, "DualCameraAudio");
            audioThread.start();
        } catch (Throwable throwable) {
            releaseAll();
            if (throwable instanceof IOException) throw (IOException) throwable;
            throw new IOException("编码器初始化失败", throwable);
        }
    }

    /** 返回自创建以来的微秒数，并把实况裁剪点设为其前 1.5 秒。 */
    public synchronized long elapsedUs() {
        // Example: at 4000000 µs elapsed the cut becomes 2500000, and it is floored at 0 for the
        // first 1.5 s. The returned value reads the clock again, so it can be slightly later than
        // the basis of the cut. Callers later pass it to selectSamples, which compares it with
        // sample timestamps, so those must share this elapsed-since-creation timeline.
        pendingCutUs = Math.max(0L, (System.nanoTime() - startTimeNanos) / 1000L - syncWindowUs);
        return (System.nanoTime() - startTimeNanos) / 1000L;
    }

    /** 排空视频编码输出，并抛出录音线程记录的错误。 */
    public void drainAndCheck() {
        // Polls without waiting; the audio codec is drained on its own thread.
        drainCodec(videoCodec, true, false);
        synchronized (this) {
            if (recordError != null) {
                throw new IllegalStateException("录音中断", recordError);
            }
        }
    }

    /**
     * Runs on the audio thread until recording goes false, timing each PCM block by the count of
     * mono 16-bit samples queued so far. After one full 4096-byte read (2048 samples), the next
     * timestamp is baseUs + 2048 * 1000000 / 44100 = baseUs + 46439.
     */
    public final void runAudioCapture() {
        byte[] bytes = new byte[4096];
        long baseUs = (System.nanoTime() - startTimeNanos) / 1000L;
        long samples = 0L;
        try {
            while (recording) {
                int read = audioRecord.read(bytes, 0, bytes.length, AudioRecord.READ_BLOCKING);
                // A failed or empty read ends the loop quietly only when finishRecording has
                // already cleared recording; otherwise it is an error.
                if (read <= 0) {
                    if (recording) throw new IOException("麦克风采集失败：" + read);
                    break;
                }
                // If no input buffer frees within 10 ms, the block is dropped without advancing
                // samples, so later timestamps close over the gap.
                int inputIndex = audioCodec.dequeueInputBuffer(10_000L);
                if (inputIndex >= 0) {
                    ByteBuffer input = audioCodec.getInputBuffer(inputIndex);
                    input.clear();
                    input.put(bytes, 0, read);
                    audioCodec.queueInputBuffer(inputIndex, 0, read,
                            baseUs + samples * 1_000_000L / 44_100L, 0);
                    samples += read / 2L;
                }
                drainCodec(audioCodec, false, false);
            }
            // An empty end-of-stream buffer lets the final drain see the end flag; if none frees
            // within 100 ms, that drain stops at its 3 s deadline instead.
            int inputIndex = audioCodec.dequeueInputBuffer(100_000L);
            if (inputIndex >= 0) {
                audioCodec.queueInputBuffer(inputIndex, 0, 0,
                        baseUs + samples * 1_000_000L / 44_100L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drainCodec(audioCodec, false, true);
        } catch (Throwable throwable) {
            synchronized (this) {
                recordError = throwable;
            }
        }
    }

    /**
     * Copies each ready output buffer into a Sample. Without endOfStream it polls without waiting
     * and returns as soon as nothing is ready. With endOfStream it waits 10 ms per poll until the
     * end flag arrives or 3 s pass.
     */
    public final void drainCodec(MediaCodec codec, boolean isVideo, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long deadline = SystemClock.elapsedRealtime() + 3_000L;
        while (true) {
            int index = codec.dequeueOutputBuffer(info,
                    endOfStream ? 10_000L : 0L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || SystemClock.elapsedRealtime() > deadline) break;
                continue;
            }
            // Formats are stored under the lock because the audio and video drains run on
            // different threads; in normal mode the muxer starts once both are in.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (this) {
                    if (isVideo) videoFormat = codec.getOutputFormat();
                    else audioFormat = codec.getOutputFormat();
                    startMuxerIfReady();
                }
                continue;
            }
            // Other negative status codes carry no buffer and are skipped.
            if (index < 0) continue;
            try {
                // Empty buffers and codec-config buffers are not stored as samples.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    byte[] bytes = new byte[info.size];
                    data.get(bytes);
                    // The end flag is stripped so that replaying the sample into a muxer does not
                    // carry it.
                    cacheSample(new Sample(isVideo, bytes, info.presentationTimeUs,
                            info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM));
                }
            } finally {
                // The buffer goes back to the codec even if copying or caching throws.
                codec.releaseOutputBuffer(index, false);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
        }
    }

    /**
     * In normal mode, once the muxer has started, samples bypass the cache. Otherwise the sample
     * is appended, and in live mode the cache is trimmed to begin at the latest key frame at or
     * before the cut. For example, with key frames every 250000 µs and a cut of 1600000,
     * everything before 1500000 is dropped. While no key frame is that old, nothing is trimmed.
     */
    public final synchronized void cacheSample(Sample sample) {
        if (sample.keyFrame) keyFrameCount++;
        if (!liveMode && muxerStarted) {
            writeSample(muxer, sample, sample.keyFrame ? videoTrack : audioTrack, 0L);
            return;
        }
        pendingSamples.add(sample);
        cacheBytes += sample.data.length;
        if (liveMode) {
            long cut = pendingCutUs >= 0L ? pendingCutUs
                    : sample.timeUs - syncWindowUs;
            long cutKey = -1L;
            for (Sample candidate : pendingSamples) {
                if (candidate.isKeyFrame() && candidate.timeUs <= cut) {
                    cutKey = Math.max(cutKey, candidate.timeUs);
                }
            }
            if (cutKey >= 0L) {
                Iterator<Sample> iterator = pendingSamples.iterator();
                while (iterator.hasNext()) {
                    Sample old = iterator.next();
                    if (old.timeUs < cutKey) {
                        cacheBytes -= old.data.length;
                        iterator.remove();
                    }
                }
            }
        }
        // Also reachable in normal mode while the formats are not both known; the exception
        // propagates to the drain's caller or lands in recordError on the audio thread.
        if (cacheBytes > maxCacheBytes) {
            throw new IllegalStateException("实况缓存超出内存上限");
        }
    }

    /**
     * Tracks are added video first, then audio. Queued samples are flushed in arrival order and
     * the cache emptied, after which cacheSample writes directly.
     */
    public final synchronized void startMuxerIfReady() {
        if (liveMode || muxerStarted || videoFormat == null || audioFormat == null) return;
        videoTrack = muxer.addTrack(videoFormat);
        audioTrack = muxer.addTrack(audioFormat);
        muxer.start();
        muxerStarted = true;
        for (Sample sample : pendingSamples) {
            writeSample(muxer, sample, sample.keyFrame ? videoTrack : audioTrack, 0L);
        }
        pendingSamples.clear();
        cacheBytes = 0L;
    }

    /** 把选出的样本封装为独立 MP4，时间线从首个视频样本开始。 */
    public synchronized void exportSamples(File output, List<Sample> samples)
            throws IOException {
        // Needs both stored formats, as selectSamples checks. It uses its own muxer and no codec,
        // so it can run after finishRecording has released them. Samples earlier than the first
        // video sample are skipped.
        MediaMuxer export = new MediaMuxer(output.getAbsolutePath(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int exportVideo;
        int exportAudio;
        boolean started = false;
        try {
            exportVideo = export.addTrack(videoFormat);
            exportAudio = export.addTrack(audioFormat);
            export.start();
            started = true;
            long baseUs = firstKeyTimeUs(samples);
            for (Sample sample : samples) {
                if (sample.timeUs >= baseUs) {
                    writeSample(export, sample,
                            sample.keyFrame ? exportVideo : exportAudio, baseUs);
                }
            }
        } finally {
            // stop is only valid after start; release runs either way.
            if (started) {
                try {
                    export.stop();
                } finally {
                    export.release();
                }
            } else {
                export.release();
            }
        }
    }

    /** 返回列表中首个视频样本的时间戳。 */
    public synchronized long firstKeyTimeUs(List<Sample> samples) {
        // Picks the first sample with the video marker in list order, whether or not it is a key
        // frame; for a time-sorted list that begins at a key frame, this is that frame.
        for (Sample sample : samples) {
            if (sample.keyFrame) return sample.timeUs;
        }
        throw new IllegalStateException("实况视频为空");
    }

    /** 从缓存中选出 endElapsedUs 前后 1.5 秒内、以关键帧开头的样本。 */
    public synchronized List<Sample> selectSamples(long endElapsedUs) {
        // Example: an end of 5000000 with key frames every 250000 µs gives a cut at 3500000 and
        // keeps samples up to 6500000. If no key frame is that old, the first cached key frame is
        // used. The cache itself is left intact.
        if (videoFormat == null || audioFormat == null) {
            throw new IllegalStateException("实况尚未准备好");
        }
        long cut = -1L;
        long latest = endElapsedUs - syncWindowUs;
        for (Sample sample : pendingSamples) {
            if (sample.isKeyFrame() && sample.timeUs <= latest) {
                cut = Math.max(cut, sample.timeUs);
            }
        }
        if (cut < 0L) {
            for (Sample sample : pendingSamples) {
                if (sample.isKeyFrame()) {
                    cut = sample.timeUs;
                    break;
                }
            }
        }
        if (cut < 0L) throw new IllegalStateException("没有可用实况帧");
        ArrayList<Sample> selected = new ArrayList<>();
        for (Sample sample : pendingSamples) {
            if (sample.timeUs >= cut
                    && sample.timeUs <= endElapsedUs + syncWindowUs) {
                selected.add(sample);
            }
        }
        // Audio and video arrive interleaved from two threads, so the selection is put in time
        // order before muxing.
        selected.sort(Comparator.comparingLong(DualCameraEncoder::timeOf));
        // Clearing the fixed cut lets cacheSample resume trimming behind the newest sample.
        pendingCutUs = -1L;
        return selected;
    }

    public static long timeOf(Sample sample) {
        return sample.timeUs;
    }

    /** 判断 AVC 编码器是否支持给定尺寸与帧率。 */
    public static boolean isSizeSupported(int width, int height, int frameRate) {
        // Any exception, such as a missing AVC capability on the found encoder, yields false.
        try {
            MediaFormat candidate = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            candidate.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            String encoderName = new MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .findEncoderForFormat(candidate);
            if (encoderName == null) return false;
            // The encoder name is looked up again to reach its video capabilities.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .getCodecInfos()) {
                if (info.getName().equals(encoderName)) {
                    return info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                            .getVideoCapabilities()
                            .areSizeAndRateSupported(width, height, frameRate);
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Order matters: recording is cleared and AudioRecord stopped so the blocking read returns,
     * and the audio thread gets up to 4 s to queue its end of stream. Only then is video input
     * ended and drained. Every failure, including those thrown here, is wrapped in one
     * IOException, and resources are released in every case. In live mode no muxer exists, so
     * outputFile is returned as given and the cache stays for selectSamples.
     */
    public File finishRecording() throws IOException {
        try {
            recording = false;
            if (audioRecord != null) audioRecord.stop();
            if (audioThread != null) audioThread.join(4_000L);
            if (audioThread != null && audioThread.isAlive()) {
                throw new IOException("录音收尾超时");
            }
            videoCodec.signalEndOfInputStream();
            drainCodec(videoCodec, true, true);
            if (recordError != null) throw new IOException("录音失败", recordError);
            // Normal mode needs a started muxer and at least one video sample.
            if (!liveMode && (!muxerStarted || keyFrameCount == 0L)) {
                throw new IOException("录像没有可用画面");
            }
            if (muxerStarted) {
                muxer.stop();
                muxerStarted = false;
            }
            return outputFile;
        } catch (Throwable throwable) {
            throw new IOException("录像收尾失败", throwable);
        } finally {
            releaseAll();
        }
    }

    /**
     * Rebases the timestamp by baseUs; the sample's flags, including the key-frame flag, pass
     * through unchanged.
     */
    public static void writeSample(MediaMuxer target, Sample sample, int track, long baseUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, sample.data.length, sample.timeUs - baseUs, sample.flags);
        target.writeSampleData(track, ByteBuffer.wrap(sample.data), info);
    }

    /**
     * Codecs, recorder and muxer are nulled after release, so a repeat call skips them; stop
     * errors are ignored so that release still runs.
     */
    public final void releaseAll() {
        recording = false;
        if (audioRecord != null) {
            try { audioRecord.stop(); } catch (Exception ignored) {}
            audioRecord.release();
            audioRecord = null;
        }
        if (videoCodec != null) {
            try { videoCodec.stop(); } catch (Exception ignored) {}
            videoCodec.release();
            videoCodec = null;
        }
        if (inputSurface != null) inputSurface.release();
        if (audioCodec != null) {
            try { audioCodec.stop(); } catch (Exception ignored) {}
            audioCodec.release();
            audioCodec = null;
        }
        if (muxer != null) {
            try { if (muxerStarted) muxer.stop(); } catch (Exception ignored) {}
            muxer.release();
            muxer = null;
        }
    }
}
