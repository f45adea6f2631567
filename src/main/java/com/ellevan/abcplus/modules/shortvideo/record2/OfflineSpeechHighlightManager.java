/*
 * Turns recognized speech into scoring and highlight events and keeps the speech recognizer
 * connected. Keyword hits from the local recognizer enter through handleKeyword, and text from the
 * realtime ASR client enters through emitHighlight. A bare team marker can be held briefly so that
 * a following score word completes it. Final text is normalized and run through matchHighlights,
 * which tries match kinds in a fixed priority. The matches are then deduplicated per text and
 * handed to the Callback. When the local recognizer reports itself unavailable, a reconnect is
 * scheduled on the main looper with a growing delay, until stop or release clears
 * reconnectDesired.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordConfig;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsRealtimeClient;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsRemoteClient;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.TencentRealtimeAsrClient;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SpeechTextNormalizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The lifecycle calls are prepare or start, then stop, then release. After release, destroyed
 * stays true, and prepare, start, reloadConfig and the listener callbacks do nothing.
 */
class OfflineSpeechHighlightManager {

    public static final String TAG = "LocalKwsTrace";
    /**
     * Window in elapsed-realtime milliseconds during which the same normalized text is not emitted
     * again, except when its first match is SERVE_START.
     */
    public static final long DUPLICATE_WINDOW_MS = 2000L;
    /**
     * Minimum gap between two onHighlightCooldown notifications for the same recognition key, so
     * repeated duplicates do not flood the callback.
     */
    public static final long COOLDOWN_MS = 1200L;
    /**
     * How long a bare team marker waits for a score word before flushTeamMarker emits it on its
     * own.
     */
    public static final long TEAM_DEFER_MS = 1400L;
    /**
     * Matches text that contains a score question anywhere, because of the leading and trailing
     * ".*". It is checked last in matchHighlights and only when scoring is enabled.
     */
    public static final Pattern SCORE_QUERY_PATTERN =
            Pattern.compile(".*(比分儿?|几比几|多少分儿?).*");
    public interface Callback {
        void onSpeechEndpoint(long timestampMs);

        void onUnsupportedKeywords(@NonNull List<String> words);

        /**
         * The return value tells whether the match was consumed. Only a true result records the
         * text in the duplicate window.
         */
        boolean onHighlightDetected(@NonNull HighlightMatch match, long timestampMs);

        void onHighlightCooldown(@NonNull HighlightMatch match, long remainingMs);

        void onTranscriptCaptured(@NonNull String rawText,
                                  @NonNull String normalizedText,
                                  long timestampMs,
                                  boolean isFinal);

        void onRecognizerStateChanged(boolean recognizing, @NonNull String message);
    }

    /**
     * Immutable result of one match. The key identifies the match for deduplication within one
     * emission, and keyword carries the id the type needs: a team id, a player or device id, an ad
     * file name, or the configured word. The delta holds the score change, and detail holds the
     * stat command value for PLAYER_STAT.
     */
    public static final class HighlightMatch {
        public enum Type {
            KEYWORD,
            SERVE_START,
            RALLY_END,
            TEAM_MARKER,
            TEAM_SCORE,
            SHOT_MADE,
            SHOT_MISSED,
            SCORE_QUERY,
            TIME_QUERY,
            SCORE_UNDO,
            AD_AUDIO,
            PLAYER_STAT
        }

        @NonNull
        public final Type type;
        @NonNull
        public final String text;
        @NonNull
        public final String key;
        @Nullable
        public final String keyword;
        public final int delta;
        @NonNull
        public final String detail;

        public HighlightMatch(@NonNull Type type, @NonNull String text, @NonNull String key) {
            this(type, text, key, null);
        }

        public HighlightMatch(@NonNull Type type,
                              @NonNull String text,
                              @NonNull String key,
                              @Nullable String keyword) {
            this(type, text, key, keyword, 0);
        }

        public HighlightMatch(@NonNull Type type,
                              @NonNull String text,
                              @NonNull String key,
                              @Nullable String keyword,
                              int delta) {
            this(type, text, key, keyword, delta, "");
        }

        public HighlightMatch(@NonNull Type type,
                              @NonNull String text,
                              @NonNull String key,
                              @Nullable String keyword,
                              int delta,
                              @NonNull String detail) {
            this.type = type;
            this.text = text;
            this.key = key;
            this.keyword = keyword;
            this.delta = delta;
            this.detail = detail;
        }
    }

    public final Context appContext;
    public final Callback callback;
    /**
     * Bound to the main looper, so the team flush, the reconnect and every removeCallbacks on them
     * run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most the pending team marker between begin and resolve, discard or reset. Only
     * handleKeyword, flushTeamMarker and cancelTeamFlush touch it.
     */
    public final TeamVoiceCommandSequence teamSequence = new TeamVoiceCommandSequence();

    public volatile LocalKwsRemoteClient kwsClient;
    public TencentRealtimeAsrClient tencentClient;
    /**
     * True while recognition should deliver results. onUnavailable clears it and reconnect sets it
     * again, so listener events that arrive during an outage are dropped.
     */
    public boolean started;
    /**
     * Set by start and cleared by stop. scheduleReconnect and reconnect check it, so a stop
     * cancels any pending retry.
     */
    public boolean reconnectDesired;
    /**
     * Counts failures since the last recovery and drives reconnectDelayMs. Only start, onPrepared,
     * markRecovered and cancelReconnect reset it, so consecutive failures keep lengthening the
     * delay.
     */
    public int reconnectAttempts;
    /**
     * Makes onRecognizerStateChanged(false, ...) fire once per outage instead of once per failed
     * retry.
     */
    public boolean unavailableNotified;
    public boolean destroyed;
    public volatile boolean scoreEnabled = true;
    public volatile boolean playerScoreEnabled = true;
    public volatile boolean teamEnabled;
    public volatile boolean shotEnabled = true;
    /**
     * Wall-clock time of start. TencentListener adds segment offsets to it to produce highlight
     * timestamps.
     */
    public long startTimeMs;
    /**
     * Normalized text key mapped to the elapsedRealtime of its last accepted emission. It is
     * cleared only by reloadConfig.
     */
    public final Map<String, Long> lastEmittedAtByText = new LinkedHashMap<>();
    /**
     * Recognition key mapped to the elapsedRealtime of its last cooldown notification, used by
     * notifyCooldown.
     */
    public final Map<String, Long> lastCooldownAtByKey = new LinkedHashMap<>();
    @NonNull
    public volatile LocalKwsKeywordConfig keywordConfig;

    public OfflineSpeechHighlightManager(@NonNull Context context, @NonNull Callback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        keywordConfig = LocalKwsKeywordConfig.fromContext(appContext);
        // Java runs field initializers before the constructor body, so audioBlockTask is already
        // assigned here even though it is declared below. The same instance is later passed to
        // removeChangeListener.
        SystemTTS.setChangeListener(audioBlockTask);
    }

    /**
     * The method references are stored once in fields because removeCallbacks matches by instance.
     * A fresh this::flushTeamMarker would never cancel the one that was posted.
     */
    public final Runnable flushTeamTask = this::flushTeamMarker;

    public final Runnable audioBlockTask = this::sendAudioBlock;

    public final Runnable reconnectTask = this::reconnect;

    // Doubles from 10 s per attempt (at most four times), capped at 120 s.
    public static long reconnectDelayMs(int attempt) {
        // An attempt of zero or less is treated as 1. The loop doubles at most four times: attempt
        // 1 gives 10000, 3 gives 40000, 4 gives 80000, and from 5 on it gives 160000, which is
        // capped to 120000.
        int safeAttempt = Math.max(1, attempt);
        long delay = 10000L;
        for (int i = 1; i < Math.min(safeAttempt, 5); i++) {
            delay *= 2L;
        }
        return Math.min(delay, 120000L);
    }

    /**
     * Receives events from the local keyword client created in ensureKwsClient. Each event is
     * ignored after release, and most are also ignored while not started.
     */
    private final class Listener implements LocalKwsRealtimeClient.Callback {
        @Override
        public void onPrepared() {
            android.util.Log.i(TAG, "stage=offline_manager action=local_kws_prepared destroyed=" + destroyed + " started=" + started);
            if (destroyed) {
                return;
            }
            // A successful prepare ends the backoff. The attempt counter restarts and any queued
            // retry is dropped, but unavailableNotified stays as it is until onReady or start.
            reconnectAttempts = 0;
            mainHandler.removeCallbacks(reconnectTask);
            callback.onRecognizerStateChanged(true, "语音识别已开启");
        }

        @Override
        public void onReady() {
            android.util.Log.i(TAG, "stage=offline_manager action=local_kws_ready destroyed=" + destroyed + " started=" + started);
            if (!destroyed && started) {
                // Only a started session counts as recovered. This resets the counters and cancels
                // the retry, so a later failure notifies the callback again.
                markRecovered("ready");
                callback.onRecognizerStateChanged(true, "已启用本地语音识别");
            }
        }

        @Override
        public void onKeyword(@NonNull String text, long timestampMs) {
            android.util.Log.i(TAG, "stage=offline_manager action=local_kws_keyword keyword=" + text);
            if (!destroyed && started) {
                // The local client's timestamp is passed through as is, unlike the Tencent path,
                // which adds startTimeMs.
                handleKeyword(text, timestampMs);
            }
        }

        @Override
        public void onSpeechEndpoint(long endMs) {
            if (!destroyed && started) {
                callback.onSpeechEndpoint(endMs);
            }
        }

        @Override
        public void onUnsupportedKeywords(@NonNull List<String> words) {
            android.util.Log.w(TAG, "stage=offline_manager action=local_kws_unsupported_keywords words=" + words);
            if (!destroyed && started) {
                callback.onUnsupportedKeywords(words);
            }
        }

        @Override
        public void onUnavailable(@NonNull String message) {
            android.util.Log.w(TAG, "stage=offline_manager action=local_kws_unavailable message=" + message);
            if (destroyed) {
                return;
            }
            // Stops delivering results until reconnect sets started again. reconnectDesired is
            // left untouched, so the retry below can still run.
            started = false;
            logVoice("action=manager_unavailable message=" + message
                    + " desired=" + reconnectDesired
                    + " attempt=" + reconnectAttempts);
            if (!unavailableNotified) {
                unavailableNotified = true;
                callback.onRecognizerStateChanged(false, message);
            }
            // Each failure increases reconnectAttempts. For example, three failures in a row
            // without a recovery wait 10 s, 20 s and then 40 s before retrying.
            scheduleReconnect(message);
        }
    }

    public void setScoreEnabled(boolean enabled) {
        this.scoreEnabled = enabled;
        if (!enabled) {
            // A held team marker is dropped here, not emitted, because cancelTeamFlush resets the
            // sequence.
            cancelTeamFlush();
        }
    }

    /** Scoring by a player's name (张三加二); a player stat (张三篮板) stays on. */
    public void setPlayerScoreEnabled(boolean enabled) {
        this.playerScoreEnabled = enabled;
    }

    public void setShotEnabled(boolean enabled) {
        this.shotEnabled = enabled;
    }

    public void setTeamEnabled(boolean enabled) {
        this.teamEnabled = enabled;
        if (!enabled) {
            cancelTeamFlush();
        }
    }

    /**
     * Applies to a client that already exists. A client created later picks up keywordConfig in
     * ensureKwsClient.
     */
    public void updateConfig(@NonNull LocalKwsKeywordConfig config) {
        this.keywordConfig = config;
        if (kwsClient != null) {
            kwsClient.setKeywordConfig(config);
        }
    }

    public void prepare() {
        prepareLocalKws(keywordConfig);
    }

    public void prepareLocalKws(@NonNull LocalKwsKeywordConfig config) {
        if (destroyed) {
            return;
        }
        // The client is configured and prepared without starting, so a later start can begin
        // recognizing sooner.
        updateConfig(config);
        android.util.Log.i(TAG, "stage=offline_manager action=prepare_local_kws config="
                + config.toDebugString());
        ensureKwsClient();
        kwsClient.setKeywordConfig(config);
        kwsClient.prepare();
    }

    public void start() {
        if (destroyed) {
            android.util.Log.i(TAG, "stage=offline_manager action=start_skip reason=destroyed");
            return;
        }
        started = true;
        reconnectDesired = true;
        reconnectAttempts = 0;
        unavailableNotified = false;
        // A fresh start clears any backoff left from an earlier session and drops any queued
        // retry.
        mainHandler.removeCallbacks(reconnectTask);
        startTimeMs = System.currentTimeMillis();
        android.util.Log.i(TAG, "stage=offline_manager action=start_local_kws");
        ensureKwsClient();
        kwsClient.start();
    }

    public void reloadConfig() {
        reloadConfig(keywordConfig);
    }

    /**
     * Replaces the config and restarts the client so the new keywords take effect. The dedupe and
     * cooldown maps are cleared so that phrases blocked under the old config can fire at once. A
     * running session is stopped and started again, while an idle one is only prepared.
     */
    public void reloadConfig(@NonNull LocalKwsKeywordConfig config) {
        if (destroyed) {
            return;
        }
        keywordConfig = config;
        cancelTeamFlush();
        boolean wasStarted = started;
        android.util.Log.i(TAG, "stage=offline_manager action=reload_local_kws_config started=" + started
                + " hasClient=" + (kwsClient != null)
                + " config=" + config.toDebugString());
        lastEmittedAtByText.clear();
        lastCooldownAtByKey.clear();
        ensureKwsClient();
        if (wasStarted) {
            kwsClient.stop();
        }
        kwsClient.setKeywordConfig(config);
        if (wasStarted) {
            kwsClient.start();
        } else {
            kwsClient.prepare();
        }
    }

    /**
     * Frees a client that was prepared but never started. It does nothing while running, so a live
     * session is never torn down here.
     */
    public void releasePreparation() {
        if (started || kwsClient == null) {
            return;
        }
        android.util.Log.i(TAG, "stage=offline_manager action=release_local_kws_preparation");
        kwsClient.release();
        kwsClient = null;
    }

    public void stop() {
        android.util.Log.i(TAG, "stage=offline_manager action=stop started=" + started);
        started = false;
        // Clearing this first makes any reconnect that is already queued return early, even if
        // removeCallbacks misses it.
        reconnectDesired = false;
        cancelReconnect();
        cancelTeamFlush();
        if (tencentClient != null) {
            tencentClient.stop();
        }
        if (kwsClient != null) {
            kwsClient.stop();
        }
    }

    public void release() {
        stop();
        // Set after stop so that listener events arriving while the clients shut down are ignored.
        destroyed = true;
        SystemTTS.removeChangeListener(audioBlockTask);
        if (tencentClient != null) {
            tencentClient.release();
            tencentClient = null;
        }
        if (kwsClient != null) {
            kwsClient.release();
            kwsClient = null;
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isLocalKwsReady() {
        // Reports whether the local client exists and says it is prepared. It does not check
        // started.
        return kwsClient != null && kwsClient.isPrepared();
    }

    /**
     * Runs whenever SystemTTS reports a change. It asks the local client to ignore audio until the
     * later of the end of the TTS hold and the end of the ad cooldown, so the app's own playback
     * is not recognized as a command. If both remaining times are 0, the deadline is the current
     * time.
     */
    public final void sendAudioBlock() {
        LocalKwsRemoteClient client = kwsClient;
        if (client == null) {
            return;
        }
        // For example, a TTS hold of 800 ms and an ad cooldown of 1500 ms block audio until now
        // plus 1500 ms.
        long blockMs = Math.max(SystemTTS.remainingHoldMs(), VoiceAdCommandUtil.getRemainingCooldownMs());
        client.sendRecognitionAudioBlock(SystemClock.elapsedRealtime() + blockMs);
    }

    public final void flushTeamMarker() {
        // Removing the callback first means that calling this directly also cancels the timed
        // flush, so the same marker is never emitted twice.
        mainHandler.removeCallbacks(flushTeamTask);
        TeamVoiceCommandSequence.ResolvedCommand command = teamSequence.discard();
        // The pending command is taken out of the sequence even when it is not emitted. A marker
        // that expires after stop is therefore lost, not kept for the next session.
        if (command == null || destroyed || !started) {
            return;
        }
        android.util.Log.i(TAG, "stage=offline_manager action=flush_team_marker text="
                + command.text + " team=" + command.teamName);
        emitHighlight(command.text, true, command.timestamp);
    }

    /**
     * Only the keyword path does team sequencing. When both score and team are enabled, a matching
     * sequence completion wins first, then a direct score phrase, then a bare team marker, which
     * is deferred; anything else flushes the held marker and is emitted. In every other case the
     * held marker is discarded.
     */
    public final void handleKeyword(@NonNull String text, long timestampMs) {
        String compact = normalizeText(text);
        if (TextUtils.isEmpty(compact)) {
            return;
        }
        if (scoreEnabled && teamEnabled) {
            // Completes a held marker with this word if possible. The emitted text and timestamp
            // come from the resolved command, so the highlight time is taken from the resolved
            // command's timestamp.
            TeamVoiceCommandSequence.ResolvedCommand resolved = teamSequence.resolve(compact, timestampMs);
            if (resolved != null) {
                mainHandler.removeCallbacks(flushTeamTask);
                android.util.Log.i(TAG, "stage=offline_manager action=resolve_team_score_sequence text="
                        + resolved.text + " team=" + resolved.teamName + " delta=" + resolved.delta);
                emitHighlight(resolved.text, true, resolved.timestamp);
                return;
            }

            HighlightMatch score = matchScore(compact);
            if (score != null) {
                cancelTeamFlush();
                // The original text, not compact, is emitted because emitHighlight normalizes it
                // again.
                emitHighlight(text, true, timestampMs);
                return;
            }

            // Hold a bare team marker briefly so a following score word can complete it.
            String teamName = teamMarkerOf(compact);
            if (!TextUtils.isEmpty(teamName)) {
                // Emits an earlier held marker before holding the new one, so two markers in a row
                // both reach the callback. The new marker then waits up to TEAM_DEFER_MS.
                flushTeamMarker();
                teamSequence.begin(teamName, compact, timestampMs);
                mainHandler.postDelayed(flushTeamTask, TEAM_DEFER_MS);
                android.util.Log.i(TAG, "stage=offline_manager action=defer_team_marker text="
                        + compact + " team=" + teamName);
                return;
            }

            flushTeamMarker();
            emitHighlight(text, true, timestampMs);
            return;
        }

        cancelTeamFlush();
        emitHighlight(text, true, timestampMs);
    }

    /**
     * Only final text is matched. For text that is not final, no callback is made at all. For
     * final text, the transcript is always reported before matching, even when nothing matches.
     */
    public final void emitHighlight(@Nullable String rawText, boolean isFinal, long highlightMs) {
        if (TextUtils.isEmpty(rawText)) {
            return;
        }
        String text = normalizeText(rawText);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The flags are volatile and may change at any time, so one snapshot keeps a single
        // emission consistent.
        final boolean scoreSnapshot = scoreEnabled;
        final boolean teamSnapshot = teamEnabled;
        final boolean shotSnapshot = shotEnabled;
        if (isFinal) {
            callback.onTranscriptCaptured(rawText, text, highlightMs, true);
            // Drops a second match with the same key in this call. This can happen when several
            // keyword groups share the same first keyword.
            LinkedHashSet<String> emittedKeys = new LinkedHashSet<>();
            List<HighlightMatch> matches = matchHighlights(text, scoreSnapshot, teamSnapshot, shotSnapshot);
            if (matches.isEmpty()) {
                return;
            }
            // Dedupe uses elapsedRealtime rather than highlightMs, so the window measures when the
            // text is processed, not when it was spoken.
            final long nowMs = SystemClock.elapsedRealtime();
            String recognitionKey = recognitionKey(text);
            long lastSameTextAtMs = lastEmittedAtByText.containsKey(recognitionKey)
                    ? lastEmittedAtByText.get(recognitionKey)
                    : 0L;
            boolean anyEmitted = false;
            // Only the first match's type decides the exemption, so repeated serve commands are
            // never suppressed. For example, text accepted at 10000 and seen again at 11500 is
            // dropped, and the cooldown is reported with 500 ms remaining.
            if (matches.get(0).type != HighlightMatch.Type.SERVE_START
                    && nowMs - lastSameTextAtMs < DUPLICATE_WINDOW_MS) {
                long remaining = DUPLICATE_WINDOW_MS - (nowMs - lastSameTextAtMs);
                android.util.Log.i(TAG, "stage=offline_manager action=dedupe_same_text text="
                        + text + " remainingMs=" + remaining + " key=" + recognitionKey);
                notifyCooldown(matches.get(0), remaining, nowMs, recognitionKey);
                return;
            }
            for (HighlightMatch match : matches) {
                if (!emittedKeys.add(match.key)) {
                    continue;
                }
                android.util.Log.i(TAG, "stage=offline_manager action=emit text="
                        + text + " type=" + match.type + " keyword=" + match.keyword + " key=" + recognitionKey);
                boolean emitted = callback.onHighlightDetected(match, highlightMs);
                anyEmitted = anyEmitted || emitted;
            }
            // When the callback rejects every match, no time is recorded, so the same text can be
            // tried again at once.
            if (anyEmitted) {
                lastEmittedAtByText.put(recognitionKey, nowMs);
            }
        }
    }

    @NonNull
    public final String recognitionKey(@NonNull String text) {
        return "recognition_text:" + text;
    }

    /**
     * The remainingMs value is passed on as is, floored at 0. The throttle is per key, so
     * different texts report their cooldowns independently.
     */
    public final void notifyCooldown(@NonNull HighlightMatch match, long remainingMs, long nowMs, @NonNull String key) {
        long lastCooldown = lastCooldownAtByKey.containsKey(key)
                ? lastCooldownAtByKey.get(key)
                : 0L;
        if (nowMs - lastCooldown < COOLDOWN_MS) {
            return;
        }
        lastCooldownAtByKey.put(key, nowMs);
        callback.onHighlightCooldown(match, Math.max(0L, remainingMs));
    }

    /**
     * Tries each match kind in priority order and returns at the first one that matches, giving a
     * single match. Only the keyword groups can add several matches, and a score query can then be
     * added after them. The time and ad commands are checked whatever the flags are. An empty or
     * null input gives an empty list.
     */
    @NonNull
    public final List<HighlightMatch> matchHighlights(@Nullable String rawText, boolean scoreSnapshot, boolean teamSnapshot,
                                                      boolean shotSnapshot) {
        List<HighlightMatch> matches = new ArrayList<>();
        if (TextUtils.isEmpty(rawText)) {
            return matches;
        }

        if (TimeVoiceCommandUtil.isTimeCommand(rawText)) {
            matches.add(new HighlightMatch(HighlightMatch.Type.TIME_QUERY, rawText, "time_query"));
            return matches;
        }

        String adFileName = VoiceAdCommandUtil.resolveAdFile(rawText);
        if (!TextUtils.isEmpty(adFileName)) {
            matches.add(new HighlightMatch(HighlightMatch.Type.AD_AUDIO, rawText,
                    "ad_audio:" + adFileName, adFileName));
            return matches;
        }

        // In ball sports, each player's name is checked before team scores. A stat needs the whole
        // text to equal the name without spaces plus the command, while a score only needs the
        // name plus the score phrase to appear somewhere in the text.
        if (VoiceScoreScenePolicy.isBallSport(keywordConfig.getSportScene())) {
            for (String playerName : keywordConfig.getPlayerNames()) {
                String playerId = keywordConfig.resolvePlayerId(playerName);
                // Names that do not resolve to a player id are skipped, so they can match neither
                // a stat nor a score.
                if (TextUtils.isEmpty(playerId)) {
                    continue;
                }
                for (Map.Entry<String, String> statCommand
                        : BasketballPlayerVoiceCommands.getCommandsForScene(keywordConfig.getSportScene()).entrySet()) {
                    if (TextUtils.equals(rawText, playerName.replaceAll("\\s+", "") + statCommand.getKey())) {
                        matches.add(new HighlightMatch(HighlightMatch.Type.PLAYER_STAT, rawText,
                                "player_stat:" + playerId + ":" + statCommand.getValue(),
                                playerId, 0, statCommand.getValue()));
                        return matches;
                    }
                }
                HighlightMatch playerScore = playerScoreEnabled ? matchScoreWithPrefix(rawText, playerName, playerId) : null;
                if (playerScore != null) {
                    matches.add(playerScore);
                    return matches;
                }
            }
        }

        if (scoreSnapshot && isScoreUndo(rawText)) {
            matches.add(new HighlightMatch(HighlightMatch.Type.SCORE_UNDO, rawText, "score_undo"));
            return matches;
        }

        if (scoreSnapshot) {
            HighlightMatch score = matchScore(rawText);
            if (score != null) {
                matches.add(score);
                return matches;
            }
        }

        // A device alias said without a score word is consumed here and gives no match, so it
        // cannot fall through to the team, shot or keyword matching.
        if (keywordConfig.matchesConnectedScoreDeviceAlias(rawText)) {
            android.util.Log.i(TAG, "stage=offline_manager action=ignore_bare_score_device_alias text="
                    + rawText);
            return matches;
        }

        if (teamSnapshot) {
            HighlightMatch teamMarker = matchTeamMarker(rawText);
            if (teamMarker != null) {
                matches.add(teamMarker);
                return matches;
            }
        }

        if (shotSnapshot) {
            HighlightMatch shot = matchShot(rawText);
            if (shot != null) {
                matches.add(shot);
                return matches;
            }
        }

        String serveKeyword = keywordConfig.getServeCommand();
        if (!TextUtils.isEmpty(serveKeyword) && rawText.contains(serveKeyword)) {
            matches.add(new HighlightMatch(HighlightMatch.Type.SERVE_START, rawText, "serve_start", serveKeyword));
            return matches;
        }

        String rallyEndKeyword = keywordConfig.getRallyEndCommand();
        if (!TextUtils.isEmpty(rallyEndKeyword) && rawText.contains(rallyEndKeyword)) {
            matches.add(new HighlightMatch(HighlightMatch.Type.RALLY_END, rawText, "rally_end", rallyEndKeyword));
            return matches;
        }

        List<String> voiceKeywords = VoiceMarkerKeywordUtil.loadKeywords(appContext);
        // Each group adds at most one KEYWORD match, because of the break. The match is keyed by
        // the group's first keyword, so any synonym in the group reports the same keyword.
        for (String group : voiceKeywords) {
            String keyword = VoiceMarkerKeywordUtil.firstKeyword(group);
            for (String item : VoiceMarkerKeywordUtil.splitKeywords(group)) {
                if (rawText.contains(item)) {
                    matches.add(new HighlightMatch(HighlightMatch.Type.KEYWORD, rawText, "kw:" + keyword, keyword));
                    break;
                }
            }
        }

        if (scoreSnapshot && SCORE_QUERY_PATTERN.matcher(rawText).matches()) {
            matches.add(new HighlightMatch(HighlightMatch.Type.SCORE_QUERY, rawText, "score_query"));
        }
        return matches;
    }

    @Nullable
    public final HighlightMatch matchTeamMarker(@NonNull String rawText) {
        if (keywordConfig.matchesTeamMarkerAlias(rawText, true)) {
            return new HighlightMatch(HighlightMatch.Type.TEAM_MARKER, rawText, "team_marker:p1", "p1");
        }
        if (keywordConfig.matchesTeamMarkerAlias(rawText, false)) {
            return new HighlightMatch(HighlightMatch.Type.TEAM_MARKER, rawText, "team_marker:p2", "p2");
        }
        return null;
    }

    @Nullable
    public final String teamMarkerOf(@NonNull String text) {
        if (keywordConfig.matchesTeamMarkerAlias(text, true)) {
            return "p1";
        }
        if (keywordConfig.matchesTeamMarkerAlias(text, false)) {
            return "p2";
        }
        return null;
    }

    @Nullable
    public final HighlightMatch matchScore(@NonNull String rawText) {
        if (keywordConfig.isPlayerScoreMode()) {
            return matchConnectedDeviceScore(rawText);
        }
        HighlightMatch p1 = matchTeamScorePrefix(rawText, true, "p1");
        if (p1 != null) {
            return p1;
        }
        HighlightMatch p2 = matchTeamScorePrefix(rawText, false, "p2");
        if (p2 != null) {
            return p2;
        }
        return matchConnectedDeviceScore(rawText);
    }

    @Nullable
    public final HighlightMatch matchConnectedDeviceScore(@NonNull String rawText) {
        // The first prefix that resolves to an id and matches wins. Prefixes without an id are
        // skipped.
        for (String prefix : keywordConfig.getConnectedScoreDevicePrefixes()) {
            String connectedId = keywordConfig.resolveConnectedScoreDeviceId(prefix);
            if (TextUtils.isEmpty(connectedId)) {
                continue;
            }
            HighlightMatch match = matchScoreWithPrefix(rawText, prefix, connectedId);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    @Nullable
    public final HighlightMatch matchTeamScorePrefix(@NonNull String rawText,
                                                     boolean isP1,
                                                     @NonNull String teamName) {
        for (String aliasPrefix : keywordConfig.getTeamScorePrefixes(isP1)) {
            HighlightMatch match = matchScoreWithPrefix(rawText, aliasPrefix, teamName);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Tries the phrases in a fixed order and returns the first one contained in the text. Football
     * first checks scoring words, basketball checks free throws, and then each of 1, 2 and 3
     * checks plus, the point words and minus. So "队名加三" is found only after every 1 and 2 phrase
     * has failed. A null or empty prefix never matches.
     */
    @Nullable
    public final HighlightMatch matchScoreWithPrefix(@NonNull String rawText,
                                                     @Nullable String prefix,
                                                     @NonNull String storageId) {
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }
        if ("football".equals(keywordConfig.getSportScene())) {
            String[] scoreAliases = new String[]{"进球", "得分"};
            for (String scoreAlias : scoreAliases) {
                HighlightMatch match = matchTeamScoreKeyword(rawText, prefix + scoreAlias, storageId, 1);
                if (match != null) {
                    return match;
                }
            }
        }
        if (VoiceScoreScenePolicy.isBasketball(keywordConfig.getSportScene())) {
            HighlightMatch basket = matchTeamScoreKeyword(rawText, prefix + "罚球", storageId, 1);
            if (basket != null) {
                return basket;
            }
        }
        for (int number = 1; number <= 3; number++) {
            String digits = chineseNumber(number);
            // The spoken number is mapped through the sport's scoring policy, so the stored delta,
            // and with it the match key, can differ from the number that was said.
            int delta = VoiceScoreScenePolicy.adjustScore(keywordConfig.getSportScene(), number);
            HighlightMatch plus = matchTeamScoreKeyword(rawText,
                    prefix + "加" + digits,
                    storageId,
                    delta);
            if (plus != null) {
                return plus;
            }
            for (String alias : minuteWords(number)) {
                HighlightMatch minute = matchTeamScoreKeyword(rawText,
                        prefix + alias,
                        storageId,
                        delta);
                if (minute != null) {
                    return minute;
                }
            }
            HighlightMatch minus = matchTeamScoreKeyword(rawText,
                    prefix + "减" + digits,
                    storageId,
                    VoiceScoreScenePolicy.adjustScore(keywordConfig.getSportScene(), -number));
            if (minus != null) {
                return minus;
            }
        }
        return null;
    }

    @Nullable
    public final HighlightMatch matchTeamScoreKeyword(@NonNull String rawText,
                                                      @NonNull String keyword,
                                                      @NonNull String storageId,
                                                      int delta) {
        // The keyword is a substring test, so extra words before or after the phrase still match.
        if (!rawText.contains(keyword)) {
            return null;
        }
        return new HighlightMatch(HighlightMatch.Type.TEAM_SCORE, rawText,
                "team_score:" + storageId + ":" + delta, storageId, delta);
    }

    /**
     * This is a substring test against the configured undo word. An empty configured word never
     * matches.
     */
    public final boolean isScoreUndo(@NonNull String rawText) {
        String undoKeyword = BasketballVoiceCommandUtil.getUndoKeyword(appContext);
        return !TextUtils.isEmpty(undoKeyword) && rawText.contains(undoKeyword);
    }

    @NonNull
    public static String[] minuteWords(int score) {
        if (score == 1) {
            return new String[]{"一分", "1分"};
        }
        if (score == 2) {
            return new String[]{"两分", "二分", "2分"};
        }
        return new String[]{"三分", "3分"};
    }

    @Nullable
    public final HighlightMatch matchShot(@NonNull String rawText) {
        if (TextUtils.equals(rawText, BasketballVoiceCommandUtil.getMissedKeyword(appContext))) {
            return new HighlightMatch(HighlightMatch.Type.SHOT_MISSED, rawText, "shot_missed");
        }
        if (TextUtils.equals(rawText, BasketballVoiceCommandUtil.getMadeKeyword(appContext))) {
            return new HighlightMatch(HighlightMatch.Type.SHOT_MADE, rawText, "shot_made");
        }
        return null;
    }

    private final class TencentListener implements TencentRealtimeAsrClient.Callback {
        @Override
        public void onReady() {
            if (!destroyed && started) {
                callback.onRecognizerStateChanged(true, "已启用语音识别");
            }
        }

        @Override
        public void onText(@NonNull String text, long segmentStartMs, long segmentEndMs, boolean isFinal) {
            if (!destroyed && started) {
                // The highlight time is the start wall clock plus the later segment bound. For
                // example, a start of 1,000,000 with a segment ending at 4,500 gives 1,004,500.
                long highlightMs = startTimeMs + Math.max(segmentStartMs, segmentEndMs);
                emitHighlight(text, isFinal, highlightMs);
            }
        }

        @Override
        public void onSpeechEndpoint(long endMs) {
            if (!destroyed && started) {
                callback.onSpeechEndpoint(endMs);
            }
        }

        @Override
        public void onUnavailable(@NonNull String message) {
            if (!destroyed) {
                // Unlike the local listener, this only stops delivery and notifies the callback
                // each time. No reconnect is scheduled.
                started = false;
                callback.onRecognizerStateChanged(false, message);
            }
        }
    }

    public final void ensureKwsClient() {
        if (kwsClient != null) {
            return;
        }
        kwsClient = new LocalKwsRemoteClient(appContext, new Listener());
        // The config is applied on creation so that every new client starts with the current
        // keywords.
        kwsClient.setKeywordConfig(keywordConfig);
    }

    public final void ensureTencentClient() {
        if (tencentClient != null) {
            return;
        }
        tencentClient = new TencentRealtimeAsrClient(appContext, new TencentListener());
    }

    /**
     * Unlike flushTeamMarker, this drops the held marker without emitting it.
     */
    public final void cancelTeamFlush() {
        mainHandler.removeCallbacks(flushTeamTask);
        teamSequence.reset();
    }

    public final void scheduleReconnect(@NonNull String reason) {
        if (destroyed || !reconnectDesired) {
            return;
        }
        // The counter goes up before the delay is computed, so the first retry uses attempt 1,
        // which is 10 s.
        reconnectAttempts++;
        long delayMs = reconnectDelayMs(reconnectAttempts);
        // Only one retry is ever queued. A newer failure replaces the earlier delay.
        mainHandler.removeCallbacks(reconnectTask);
        mainHandler.postDelayed(reconnectTask, delayMs);
        logVoice("action=manager_reconnect_scheduled attempt=" + reconnectAttempts
                + " delayMs=" + delayMs
                + " reason=" + reason);
    }

    public final void reconnect() {
        if (destroyed || !reconnectDesired) {
            return;
        }
        logVoice("action=manager_reconnect_start attempt=" + reconnectAttempts);
        // Results are delivered again right away, without waiting for onReady. The attempt counter
        // is kept, so another failure backs off further.
        started = true;
        ensureKwsClient();
        kwsClient.start();
    }

    public final void markRecovered(@NonNull String source) {
        // The recovery is logged only when a failure came before it. The reset itself always
        // happens.
        if (reconnectAttempts != 0 || unavailableNotified) {
            logVoice("action=manager_recovered source=" + source
                    + " attempts=" + reconnectAttempts);
        }
        reconnectAttempts = 0;
        unavailableNotified = false;
        mainHandler.removeCallbacks(reconnectTask);
    }

    public final void cancelReconnect() {
        mainHandler.removeCallbacks(reconnectTask);
        reconnectAttempts = 0;
        unavailableNotified = false;
    }

    public final void logVoice(@NonNull String message) {
        android.util.Log.i(TAG, "stage=voice " + message);
        // Errors from the secondary logger are swallowed, so logging can never interrupt reconnect
        // or recovery handling.
        try {
            SecureBasketballModelManager.logInfo("stage=voice process=main " + message);
        } catch (Throwable ignored) {
        }
    }

    @NonNull
    public final String normalizeText(@Nullable String rawText) {
        // Whitespace is removed first so that an ad command can be recognized. Ad commands are
        // returned only compacted, which keeps their exact wording for resolveAdFile. All other
        // text goes through the general normalizer, which receives the original uncompacted
        // string.
        String compact = rawText == null ? "" : rawText.replaceAll("\\s+", "").trim();
        if (!TextUtils.isEmpty(VoiceAdCommandUtil.resolveAdFile(compact))) {
            return compact;
        }
        return SpeechTextNormalizer.normalize(rawText);
    }

    @NonNull
    public final String chineseNumber(int score) {
        switch (score) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            default:
                return "";
        }
    }

    /**
     * Maps an Arabic or Chinese numeral from 1 to 3 to its value. Any other character gives 0.
     */
    public final int chineseDigitValue(char ch) {
        switch (ch) {
            case '1':
            case '一':
                return 1;
            case '2':
            case '二':
                return 2;
            case '3':
            case '三':
                return 3;
            default:
                return 0;
        }
    }
}
