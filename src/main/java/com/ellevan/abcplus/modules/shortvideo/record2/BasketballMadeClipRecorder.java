/*
 * Turns running attempt and made-shot totals into timed clip marks, one RecordBean per new event,
 * stored per type in the shared RecordTimeHelper. updateShots appends a mark for each new attempt
 * and updateMades one for each new make. Each mark is bounded around the event time and carries a
 * subtitle with the attempt and made numbers. Both methods then refresh the totals on the last
 * mark of the other type, as setCounts does when only the totals change. The instance counters
 * remember how far each list has been filled, so totals only add marks when they exceed those
 * counters; reset zeroes them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

import java.util.ArrayList;

public final class BasketballMadeClipRecorder {

    public static final String AI_MADE_TYPE = "ai_basketball_made_auto";
    public static final String AI_SHOT_TYPE = "ai_basketball_shot_auto";
    public static final String AI_MADE_NAME = "AI进球";
    public static final String AI_SHOT_NAME = "AI全部投篮";
    /**
     * A clip starts up to MADE_CLIP_MS before the event and ends SHOT_LEAD_MS after it, but never
     * runs shorter than SHOT_TAIL_MS.
     */
    public static final long MADE_CLIP_MS = 3500;
    public static final long SHOT_LEAD_MS = 2500;
    public static final long SHOT_TAIL_MS = 2000;

    /**
     * Despite its name, this counts the made-shot marks already added under AI_MADE_TYPE;
     * updateMades only adds marks for made totals above it.
     */
    public int shotCount;
    /**
     * Despite its name, this counts the attempt marks already added under AI_SHOT_TYPE;
     * updateShots only adds marks for attempt totals above it.
     */
    public int madeCount;
    /**
     * These are the totals last written into the records. setCounts skips work when both are
     * unchanged, and updateShots uses lastMadeCount to split new attempts into misses and makes.
     */
    public int lastAttemptCount;
    public int lastMadeCount;

    public int getMaxCount() {
        return Math.max(shotCount, getMadeRecordCount());
    }

    public final int getMadeRecordCount() {
        ArrayList<RecordBean> records = RecordTimeHelper.getInstance().getRecordsFor(AI_MADE_TYPE);
        return records == null ? 0 : records.size();
    }

    public boolean hasMadeRecords() {
        return RecordTimeHelper.getInstance().containsKey(AI_MADE_TYPE);
    }

    public void reset(boolean clearStoredMarks) {
        // Counters are always zeroed, but the helper is handed null for both types only when
        // clearStoredMarks is true.
        if (clearStoredMarks) {
            RecordTimeHelper.getInstance().addRecords(AI_SHOT_TYPE, null);
            RecordTimeHelper.getInstance().addRecords(AI_MADE_TYPE, null);
        }
        lastMadeCount = 0;
        lastAttemptCount = 0;
        madeCount = 0;
        shotCount = 0;
    }

    public void updateShots(@Nullable Context context, long recordStartTime, long shotTime, int totalShots, int totalMade) {
        // Also returns when the attempt total did not grow, so a repeated or stale total adds
        // nothing.
        if (recordStartTime <= 0 || shotTime <= 0 || totalShots <= madeCount) {
            return;
        }
        int safeTotalMade = Math.max(0, Math.min(totalMade, totalShots));
        int deltaShots = totalShots - madeCount;
        // The new misses come first, the newly made shots follow them.
        int missDelta = Math.max(0, deltaShots - Math.max(0, safeTotalMade - lastMadeCount));

        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> records = helper.getRecordsFor(AI_SHOT_TYPE);
        if (records == null) {
            records = new ArrayList<>();
        }
        // Example: madeCount 2, lastMadeCount 1 and totals 5 and 2 give deltaShots 3 and missDelta
        // 2, so attempts 3, 4 and 5 get made numbers 1, 1 and 2.
        for (int i = 0; i < deltaShots; i++) {
            int shotIndex = madeCount + i + 1;
            int subIndex = lastMadeCount + (i >= missDelta ? i - missDelta + 1 : 0);
            // Events in one batch are spaced 10 ms apart and end at shotTime, so each gets its own
            // time.
            long officialShotTime = shotTime - (deltaShots - i - 1) * 10L;
            // With the shot at 10000 and recording from 1000, the clip runs 6500 to 12500, 6
            // seconds. Recording from 9000 clamps the start instead, giving 9000 to 12500 and
            // ceil(3.5) = 4 seconds.
            long startTime = Math.max(recordStartTime, officialShotTime - MADE_CLIP_MS);
            long endTime = Math.max(startTime + SHOT_TAIL_MS, officialShotTime + SHOT_LEAD_MS);
            long timeLength = Math.max(1, (int) Math.ceil((endTime - startTime) / 1000f));
            // The sequence argument is the 1-based position the mark takes in its list.
            RecordBean record = new RecordBean(startTime, AI_SHOT_TYPE, (int) timeLength, records.size() + 1, shotIndex, subIndex);
            record.updateTime = endTime;
            addSubtitle(record, officialShotTime, shotIndex, subIndex);
            records.add(record);
        }
        helper.addRecords(AI_SHOT_TYPE, records);
        // Copies the new totals onto the last made mark so that both lists agree.
        updateLastRecord(AI_MADE_TYPE, totalShots, safeTotalMade);

        lastAttemptCount = totalShots;
        lastMadeCount = safeTotalMade;
        madeCount = totalShots;

        if (context != null) {
            // Stores the display name for this mark type under a key built from the type.
            SPUtils.put(context, "ble_name_" + AI_SHOT_TYPE, AI_SHOT_NAME);
        }
    }

    public void updateMades(@Nullable Context context, long recordStartTime, long ballIn, int totalShots, int totalMade) {
        if (recordStartTime <= 0 || ballIn <= 0 || totalMade <= shotCount) {
            return;
        }
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> records = helper.getRecordsFor(AI_MADE_TYPE);
        if (records == null) {
            records = new ArrayList<>();
        }
        int deltaMade = totalMade - shotCount;
        for (int i = 0; i < deltaMade; i++) {
            int exactMadeIndex = shotCount + i + 1;
            // The last new make is tied to attempt totalShots and earlier makes to the attempts
            // before it, never below their own made number. With shotCount 1 and totals 7 and 3,
            // makes 2 and 3 map to attempts 6 and 7.
            int exactShotIndex = Math.max(exactMadeIndex, totalShots - (deltaMade - i - 1));
            long officialMadeTime = ballIn - (deltaMade - i - 1) * 10L;
            long startTime = Math.max(recordStartTime, officialMadeTime - MADE_CLIP_MS);
            long endTime = Math.max(startTime + SHOT_TAIL_MS, officialMadeTime + SHOT_LEAD_MS);
            long timeLength = Math.max(1, (int) Math.ceil((endTime - startTime) / 1000f));
            RecordBean record = new RecordBean(startTime, AI_MADE_TYPE, (int) timeLength, records.size() + 1, exactShotIndex, exactMadeIndex);
            record.updateTime = endTime;
            addSubtitle(record, officialMadeTime, exactShotIndex, exactMadeIndex);
            records.add(record);
        }
        helper.addRecords(AI_MADE_TYPE, records);
        updateLastRecord(AI_SHOT_TYPE, totalShots, totalMade);
        shotCount = totalMade;
        lastAttemptCount = Math.max(0, totalShots);
        // Unlike in the loop above, the stored made total is clamped to the attempt total here.
        lastMadeCount = Math.max(0, Math.min(totalMade, lastAttemptCount));
        if (context != null) {
            SPUtils.put(context, "ble_name_" + AI_MADE_TYPE, AI_MADE_NAME);
        }
    }

    public void setCounts(int totalShots, int totalMade) {
        int safeAttempts = Math.max(0, totalShots);
        int safeMade = Math.max(0, Math.min(totalMade, safeAttempts));
        // Equal clamped totals mean there is nothing to write, so the store is left untouched.
        if (safeAttempts == lastAttemptCount && safeMade == lastMadeCount) {
            return;
        }
        updateLastRecord(AI_SHOT_TYPE, safeAttempts, safeMade);
        updateLastRecord(AI_MADE_TYPE, safeAttempts, safeMade);
        lastAttemptCount = safeAttempts;
        lastMadeCount = safeMade;
    }

    public final void updateLastRecord(@NonNull String type, int totalShots, int totalMade) {
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> records = helper.getRecordsFor(type);
        if (records == null || records.isEmpty()) {
            return;
        }
        RecordBean record = records.get(records.size() - 1);
        if (record == null) {
            return;
        }
        // The list is written back only when a total actually changed, with the made total clamped
        // to 0..attempts.
        if (record.totalBall != totalShots || record.okBall != totalMade) {
            record.totalBall = Math.max(0, totalShots);
            record.okBall = Math.max(0, Math.min(totalMade, record.totalBall));
            helper.addRecords(type, records);
        }
    }

    public final void addSubtitle(@NonNull RecordBean record, long officialShotTime, int shotIndex, int subIndex) {
        // Offsets are whole seconds from record.time, truncated. The subtitle lasts up to 3
        // seconds but not past the mark's added duration, which is taken as at least 1.
        int maxDuration = Math.max(1, record.getAddDuration());
        int start = Math.max(0, (int) ((officialShotTime - record.time) / 1000L));
        int end = Math.min(maxDuration, start + 3);
        // When that cap falls at or before the start, the subtitle gets one second and may run
        // past the duration; start 3 with duration 3 gives 3 to 4.
        if (end <= start) {
            end = start + 1;
        }
        // The label is the attempt number, 投, the made number, then 中, for example 5投2中.
        record.subtitles.add(new FFBuildUtil.SubtitleInfo(shotIndex + "投" + subIndex + "中", start, end));
    }
}
