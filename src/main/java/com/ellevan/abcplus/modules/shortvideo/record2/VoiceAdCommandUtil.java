/*
 * Tracks when a voice-triggered ad is playing and the short cooldown after it, using
 * elapsed-realtime deadlines kept in static fields shared under LOCK. startAdPlayback opens a 30 s
 * play window; applyCooldown ends the ad and pushes the cooldown at least 1 s ahead; both call
 * SystemTTS.notifyChanged after releasing the lock. The query methods clear an expired play flag
 * lazily when they read it. resolveAdFile maps recognised text containing one of two keywords to
 * an audio file name.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class VoiceAdCommandUtil {

    public static final String AD1_KEYWORD = "\u606d\u559c\u53d1\u8d22";
    public static final String AD2_KEYWORD = "\u4e07\u4e8b\u5982\u610f";
    public static final String AD1_FILE_NAME = "ad1.MP3";
    public static final String AD2_FILE_NAME = "ad2.MP3";

    public static final long MIN_COOLDOWN_MS = 1000L;
    public static final long AD_WINDOW_MS = 30_000L;

    /**
     * All three fields below must be read and written only while holding this lock.
     */
    public static final Object LOCK = new Object();

    // Elapsed-realtime deadlines guarded by LOCK
    public static long cooldownUntil;
    public static long adPlayUntil;
    public static boolean adPlaying;

    @NonNull
    public static String[] getAdKeywords() {
        return new String[]{
                AD1_KEYWORD,
                AD2_KEYWORD
        };
    }

    public static long getRemainingCooldownMs() {
        synchronized (LOCK) {
            long now = SystemClock.elapsedRealtime();
            // While an ad plays, the later deadline counts; with now 10_000, cooldownUntil 11_000
            // and adPlayUntil 40_000, the result is 30_000.
            long until = adPlaying ? Math.max(cooldownUntil, adPlayUntil) : cooldownUntil;
            return Math.max(0L, until - now);
        }
    }

    /** True while the ad itself plays; the short cooldown after it does not count. */
    public static boolean isAdAudioPlaying() {
        synchronized (LOCK) {
            // No timer ends the play window; the first read after adPlayUntil clears the flag.
            if (adPlaying && SystemClock.elapsedRealtime() >= adPlayUntil) {
                adPlaying = false;
                adPlayUntil = 0L;
            }
            return adPlaying;
        }
    }

    public static boolean isAdCooldownActive() {
        synchronized (LOCK) {
            long now = SystemClock.elapsedRealtime();
            if (adPlaying && now >= adPlayUntil) {
                adPlaying = false;
                adPlayUntil = 0L;
            }
            return adPlaying || now < cooldownUntil;
        }
    }

    public static void applyCooldown() {
        synchronized (LOCK) {
            adPlaying = false;
            adPlayUntil = 0L;
            // The max keeps a longer cooldown already in place; with cooldownUntil 5_000 and now
            // 2_000, it stays 5_000 rather than 3_000.
            cooldownUntil = Math.max(cooldownUntil, SystemClock.elapsedRealtime() + MIN_COOLDOWN_MS);
        }
        SystemTTS.notifyChanged();
    }

    public static void startAdPlayback() {
        synchronized (LOCK) {
            adPlaying = true;
            adPlayUntil = SystemClock.elapsedRealtime() + AD_WINDOW_MS;
        }
        SystemTTS.notifyChanged();
    }

    @Nullable
    public static String resolveAdFile(@Nullable String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        // The first keyword is tested first, so text containing both keywords resolves to ad1.MP3.
        if (keyword.contains(AD1_KEYWORD)) {
            return AD1_FILE_NAME;
        }
        if (keyword.contains(AD2_KEYWORD)) {
            return AD2_FILE_NAME;
        }
        return null;
    }
}
