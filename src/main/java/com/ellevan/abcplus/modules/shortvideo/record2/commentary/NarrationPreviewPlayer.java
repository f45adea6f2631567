/*
 * Synthesizes narration audio with Tencent TTS into an app cache directory and plays it with
 * MediaPlayer. Cache files are keyed by the MD5 of the text and voice id. playNarrationPreview
 * looks up an existing wav or mp3 via findCachedFile, else calls synthesizeToCache. That writes
 * into a temporary directory and renames the finished file into the cache. playFile prepares a
 * player on the calling thread and posts start to the main thread. stopPlaybackOnMainThread bumps
 * playToken so any prepare still in flight discards its player, then posts the release to the main
 * thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ExportTaskScope;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentStandardTtsClient;
import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentTtsConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CancellationException;

public final class NarrationPreviewPlayer {

    public static final String CACHE_DIR_NAME = "narration_preview";

    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    public volatile MediaPlayer mediaPlayer;

    /**
     * Generation counter: playFile captures it before preparing and only installs its player if no
     * stop has incremented it meanwhile.
     */
    private volatile int playToken;

    public NarrationPreviewPlayer(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Start failures are swallowed, so a player released before this posted call runs does not
     * crash the main thread.
     */
    public static void startPlayer(MediaPlayer player) {
        try {
            player.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Progress target passed to the TTS client; it does nothing with the values.
     */
    public static void onSynthesisProgress(int progress, String message) {
    }

    /**
     * @return 音频时长（毫秒）；合成失败抛 IOException
     */
    public long playNarrationPreview(@NonNull String text, int voiceId) throws IOException {
        String trimmed = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(trimmed)) {
            throw new IOException("旁白为空");
        }
        // Both the cache lookup and synthesis use the sanitized id, so they resolve to the same
        // cache file name.
        int safeVoiceId = NarrationVoice.sanitizeVoiceId(voiceId);
        File cacheFile = findCachedFile(trimmed, safeVoiceId);
        if (cacheFile == null) {
            cacheFile = synthesizeToCache(trimmed, safeVoiceId);
        }
        // Duration is read before playback starts and is 0 when the file's metadata cannot be
        // read; playback errors are swallowed so the duration is still returned.
        long durationMs = getAudioDurationMs(cacheFile);
        try {
            playFile(cacheFile);
        } catch (Exception e) {
            // ignore playback errors
        }
        return durationMs;
    }

    public void stopPlayback() {
        stopPlaybackOnMainThread();
    }

    @NonNull
    public File synthesizeToCache(@NonNull String text, int voiceId) throws IOException {
        return synthesizeWithScope(text, voiceId, null);
    }

    /**
     * 带任务作用域的合成。
     *
     * <ul>
     *   <li>{@code scope.throwIfCancelled()} 前置检查，已取消就不发请求</li>
     *   <li>{@code client.cancel()} 通过 operation.attach 挂到 scope 上，scope 取消时一并取消底层腾讯请求</li>
     *   <li>临时目录优先放在 scope.getDirectory() 下</li>
     * </ul>
     *
     * scope 可为 null，{@link #synthesizeToCache} 即以 null 调用。
     */
    @NonNull
    public File synthesizeWithScope(@NonNull String text, int voiceId, @Nullable ExportTaskScope scope) throws IOException {
        if (scope != null) {
            scope.throwIfCancelled();
        }
        TencentTtsConfig config = TencentTtsConfig.fromBuildConfig();
        if (!config.isReady()) {
            throw new IOException("未配置腾讯云 TTS");
        }
        File cacheDir = getCacheDirectory();
        File cacheFile = new File(cacheDir, md5Hex(text + "|" + voiceId) + ".mp3");
        // A zero-length file is treated as absent and synthesized again.
        if (cacheFile.exists() && cacheFile.length() > 0L) {
            return cacheFile;
        }
        if (cacheFile.getParentFile() != null && !cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        TencentStandardTtsClient client = new TencentStandardTtsClient(config);
        // 先建临时文件再换成同名目录
        File partDir = File.createTempFile("narration_tts_", "", scope != null ? scope.getDirectory() : cacheFile.getParentFile());
        if (!partDir.delete() || !partDir.mkdir()) {
            throw new IOException("无法创建旁白缓存目录");
        }
        File part = new File(partDir, "audio.mp3");
        // A null operation from a live scope is treated as cancellation, so a request is never
        // started without a way to cancel it.
        ExportTaskScope.Operation op = scope != null ? scope.newOperation() : null;
        try {
            if (scope != null) {
                scope.throwIfCancelled();
                if (op == null) {
                    throw new CancellationException();
                }
                // scope 取消时同时取消底层合成请求
                op.attach(client::cancel);
            }
            client.synthesizeToFile(text, voiceId, 0f, 1f, part, (progress, message) -> onSynthesisProgress(progress, message));
            if (scope != null) {
                // A cancellation that arrives after synthesis but before the rename leaves the
                // cache without a new file.
                scope.throwIfCancelled();
            }
            // The audio only appears under its cache name once it is complete, so findCachedFile
            // never sees a half-written file.
            boolean renamed = part.renameTo(cacheFile);
            if (!renamed) {
                throw new IOException("无法保存旁白缓存");
            }
        } finally {
            // 无论成功、失败还是取消，都取消请求并清掉临时目录
            client.cancel();
            File[] tempFiles = partDir.listFiles();
            if (tempFiles != null) {
                for (File f : tempFiles) {
                    f.delete();
                }
            }
            partDir.delete();
            if (op != null) {
                op.cancel();
            }
        }
        return cacheFile;
    }

    @Nullable
    public final File findCachedFile(@NonNull String text, int voiceId) {
        File cacheDir = getCacheDirectory();
        String base = md5Hex(text + "|" + voiceId);
        // When both formats exist for the same key, the wav file is preferred over the mp3.
        File wav = new File(cacheDir, base + ".wav");
        if (wav.exists() && wav.length() > 0L) {
            return wav;
        }
        File mp3 = new File(cacheDir, base + ".mp3");
        if (mp3.exists() && mp3.length() > 0L) {
            return mp3;
        }
        return null;
    }

    @NonNull
    public final File getCacheDirectory() {
        // Same name as CACHE_DIR_NAME; the directory is created on demand for each call.
        File dir = new File(appContext.getCacheDir(), "narration_preview");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns 0 whenever the duration key is missing, unparsable or the file cannot be opened.
     */
    public final long getAudioDurationMs(@NonNull File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    public final void playFile(@NonNull File file) throws IOException {
        // The token is captured before the blocking prepare so a stop issued during prepare can be
        // detected afterwards.
        final int token = playToken;
        // The previous player is stopped and released on the calling thread before the new one is
        // prepared.
        final MediaPlayer previous = mediaPlayer;
        if (previous != null) {
            try {
                previous.stop();
                previous.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        // Synchronized with the increment in stopPlaybackOnMainThread, so a stop that ran during
        // prepare causes this player to be released instead of installed.
        synchronized (this) {
            if (token != playToken) {
                player.release();
                return;
            }
            mediaPlayer = player;
        }
        // Only the start is posted to the main thread; preparation has already finished
        // synchronously.
        mainHandler.post(() -> startPlayer(player));
    }

    /**
     * Runs on the main thread when posted by stopPlaybackOnMainThread; stop and release are caught
     * separately so release still runs when stop throws.
     */
    public final void stopAndReleasePlayer() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            try {
                player.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    public void stopPlaybackOnMainThread() {
        synchronized (this) {
            // Incrementing invalidates every playFile call already past its token capture.
            playToken++;
        }
        mainHandler.post(this::stopAndReleasePlayer);
    }

    @NonNull
    public final String md5Hex(@NonNull String input) {
        try {
            // Each digest byte becomes two lowercase hex digits, giving a 32-character file name
            // base.
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the decimal hashCode of the input is used as the name base
            // instead.
            return String.valueOf(input.hashCode());
        }
    }
}
