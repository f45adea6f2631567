/*
 * Turns a stream of racket-sport analysis results into saved rally clips. inRally, rallyStartMs
 * and lastHitMs track one open rally: a RALLY result with hits opens or extends it, and a later
 * result arriving END_GAP_MS after the last hit closes it. saveRally writes a closed rally to
 * RecordTimeHelper under RALLY_TAG as a RecordBean padded by END_GAP_MS on each side.
 * flushOnStateChange and finishPendingRally close an open rally early, and resetSession clears the
 * state and reloads the stored count. All times are wall-clock milliseconds.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.CameraXManager;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

import java.util.ArrayList;

/**
 * AI 回合录制：回合结束 2 秒无击球后保存片段，片段前后各留 2 秒
 */
public final class RacketRallyClipRecorder {

    public static final String RALLY_LABEL = "AI回合";

    public static final String RALLY_TAG = "ai_rally_auto";

    /**
     * Serves both as the quiet time that ends a rally and as the padding added before and after
     * each clip.
     */
    public static final long END_GAP_MS = 2000L;

    /**
     * Padding added to the last saved clip's end when checking whether a new clip overlaps it.
     */
    public static final long MERGE_GAP_MS = 2000L;

    /**
     * Rallies shorter than this, after timestamp adjustment, are not saved.
     */
    public static final long MIN_RALLY_MS = 1200L;

    /**
     * Set up by flushOnStateChange, which is the only place lastEndMs gets a nonzero value; no
     * rally can open within this time after it.
     */
    public static final long REPLAY_COOLDOWN_MS = 1200L;

    public boolean inRally = false;

    public long rallyStartMs = 0L;

    public long lastHitMs = 0L;

    public long lastEndMs = 0L;

    /**
     * Reloaded from storage in resetSession and updated after each save.
     */
    public int savedCount = 0;

    public void onAnalysisResult(
            @Nullable Context context,
            @NonNull String sportName,
            @NonNull RacketSportAnalysisResult result,
            boolean analyzing,
            long recordStartMs,
            @Nullable CameraXManager cameraManager
    ) {
        // Outside an active racket-sport recording, any open rally is closed at its last hit and
        // nothing new opens.
        if (!analyzing || recordStartMs <= 0L || !RealtimePoseGameAnalyzer.isRacketSport(sportName)) {
            finishPendingRally(context, recordStartMs, System.currentTimeMillis(), cameraManager);
            return;
        }
        long nowMs = System.currentTimeMillis();
        if (result.state == RacketSportState.RALLY && result.hitCount > 0) {
            if (!inRally) {
                // During the cooldown the hit is dropped entirely, so it neither opens a rally nor
                // updates lastHitMs.
                if (lastEndMs > 0L && (nowMs - lastEndMs) < REPLAY_COOLDOWN_MS) {
                    return;
                }
                inRally = true;
                // The start is never earlier than the recording start.
                rallyStartMs = Math.max(recordStartMs, nowMs);
            }
            lastHitMs = nowMs;
            return;
        }
        // A rally ends only when a non-hit result arrives; if results stop, it stays open until a
        // flush. For example, with the last hit at 10000, a result at 11500 keeps it open and one
        // at 12000 saves it with end 10000.
        if (inRally && lastHitMs > 0L && (nowMs - lastHitMs) >= END_GAP_MS) {
            saveRally(context, recordStartMs, rallyStartMs, lastHitMs, cameraManager);
            resetPending();
        }
    }

    /**
     * Ends the rally at stopMs rather than at the last hit, and returns true whenever a save was
     * attempted, even if saveRally then drops it.
     */
    public boolean flushOnStateChange(
            @Nullable Context context,
            @NonNull String sportName,
            boolean analyzing,
            long recordStartMs,
            long stopMs,
            @Nullable CameraXManager cameraManager
    ) {
        if (!analyzing
                || recordStartMs <= 0L
                || stopMs <= 0L
                || !RealtimePoseGameAnalyzer.isRacketSport(sportName)
                || !inRally
                || rallyStartMs <= 0L) {
            return false;
        }
        saveRally(context, recordStartMs, rallyStartMs, stopMs, cameraManager);
        resetPending();
        lastEndMs = stopMs;
        return true;
    }

    public void finishPendingRally(
            @Nullable Context context,
            long recordStartMs,
            long stopMs,
            @Nullable CameraXManager cameraManager
    ) {
        if (!inRally) {
            return;
        }
        // Prefers the last hit time; stopMs is used only when no hit was recorded.
        long endMs = lastHitMs > 0L ? lastHitMs : stopMs;
        saveRally(context, recordStartMs, rallyStartMs, endMs, cameraManager);
        resetPending();
    }

    public int getRallyCount() {
        // Takes the larger of the in-memory and stored counts, so a stale value on either side is
        // not reported low.
        return Math.max(savedCount, countSavedRallies());
    }

    public boolean hasRallies() {
        return RecordTimeHelper.getInstance().containsKey(RALLY_TAG);
    }

    public void resetSession() {
        inRally = false;
        rallyStartMs = 0L;
        lastHitMs = 0L;
        lastEndMs = 0L;
        savedCount = countSavedRallies();
    }

    public long adjustTimestamp(@Nullable CameraXManager cameraManager, long videoTimeMs) {
        // When no camera manager is present, the time passes through unchanged.
        return cameraManager != null
                ? cameraManager.normalizeTimestamp(videoTimeMs)
                : videoTimeMs;
    }

    public void saveRally(
            @Nullable Context context,
            long recordStartMs,
            long waveStartMs,
            long waveEndMs,
            @Nullable CameraXManager cameraManager
    ) {
        if (recordStartMs <= 0L) return;
        // Start is clamped to the recording start, and end is never before start.
        long startMs = Math.max(recordStartMs, adjustTimestamp(cameraManager, waveStartMs));
        long endMs = Math.max(startMs, adjustTimestamp(cameraManager, waveEndMs));
        if ((endMs - startMs) < MIN_RALLY_MS) return;

        // Each side gets END_GAP_MS of padding, the start cannot precede the recording, and the
        // clip is at least one second long. For example, a recording start of 5000 and a rally
        // from 8000 to 12000 give a clip from 6000 to 14000.
        long clipStartMs = Math.max(recordStartMs, startMs - END_GAP_MS);
        long clipEndMs = Math.max(clipStartMs + 1000L, endMs + END_GAP_MS);

        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> records = helper.getRecordsFor(RALLY_TAG);
        if (records == null) records = new ArrayList<>();
        // A clip that falls inside the padded end of the previous rally is skipped.
        if (overlapsLastRally(records, clipStartMs, clipEndMs)) return;

        int totalCount = records.size() + 1;
        // Rounds up to whole seconds with a minimum of one; 6500 ms gives 7.
        int durationSec = Math.max(1, (int) Math.ceil((clipEndMs - clipStartMs) / 1000f));
        RecordBean bean = new RecordBean(clipStartMs, RALLY_TAG, durationSec, totalCount, 0, 0);
        bean.updateTime = clipEndMs;
        // The subtitle numbers the rally and shows for at most the first three seconds.
        bean.subtitles.add(new FFBuildUtil.SubtitleInfo("第" + totalCount + "回合", 0, Math.min(3, durationSec)));
        records.add(bean);
        // The whole list, including the new bean, is handed back to the helper.
        helper.addRecords(RALLY_TAG, records);
        savedCount = records.size();

        if (context != null) {
            // Stores the display label for this tag whenever a context is available.
            SPUtils.put(context, "ble_name_" + RALLY_TAG, RALLY_LABEL);
        }
    }

    /**
     * Only the most recent record is compared, and only if its mac equals RALLY_TAG.
     */
    public boolean overlapsLastRally(
            @NonNull ArrayList<RecordBean> records,
            long clipStartMs,
            long clipEndMs
    ) {
        if (records.isEmpty()) return false;
        RecordBean last = records.get(records.size() - 1);
        if (last == null || !TextUtils.equals(last.mac, RALLY_TAG)) return false;
        long lastPadEnd = Math.max(last.time, last.updateTime) + MERGE_GAP_MS;
        // True only when both new edges fall at or before the last clip's end plus MERGE_GAP_MS.
        // For example, after a clip from 6000 to 14000, a new clip from 15000 to 15800 is skipped
        // and one from 15000 to 20000 is saved.
        return clipStartMs <= lastPadEnd && clipEndMs <= lastPadEnd;
    }

    public int countSavedRallies() {
        ArrayList<RecordBean> records = RecordTimeHelper.getInstance().getRecordsFor(RALLY_TAG);
        return records == null ? 0 : records.size();
    }

    /**
     * Clears only the open-rally fields; lastEndMs and savedCount keep their values so the
     * cooldown and count survive.
     */
    public void resetPending() {
        inRally = false;
        rallyStartMs = 0L;
        lastHitMs = 0L;
    }
}
