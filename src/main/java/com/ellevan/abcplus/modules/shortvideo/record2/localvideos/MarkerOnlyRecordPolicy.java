/*
 * Static rules for marker-based record beans. One rule decides whether a marker source came from
 * the user rather than from voice, AI, hardware or automatic triggers. Others derive a display
 * duration in seconds from a bean's count or score, and the points a single press added.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;

public final class MarkerOnlyRecordPolicy {

    public static final String SUB_CAMERA_ORPHAN_SOURCE = "__sub_camera_orphan__";
    public static final String COMBINED_HIGHLIGHT_SOURCE = "combined_highlight";
    public static final String RALLY_END_SOURCE = "rally_end";
    public static final String MANUAL_GOOD_BALL_SOURCE = "manual_good_ball";
    public static final String VOICE_SOURCE = "voice";
    public static final String VOICE_KEYWORD_PREFIX = "voice_keyword_";
    public static final String LIFE_SPEECH_AUTO_SOURCE = "life_speech_auto";
    public static final String VOLUME_HARDWARE_SOURCE = "volume_hardware";

    public static boolean isMarkerOnlyBean(@NonNull RecordBean bean) {
        return bean.isMarkerOnly();
    }

    /**
     * True only for a non-empty source that is none of the constants above and starts with neither
     * voice_keyword_ nor ai_; for example "ai_cut" gives false.
     */
    public static boolean isUserSource(@Nullable String source) {
        return source != null
                && !source.isEmpty()
                && !VOICE_SOURCE.equals(source)
                && !source.startsWith(VOICE_KEYWORD_PREFIX)
                && !source.startsWith("ai_")
                && !VOLUME_HARDWARE_SOURCE.equals(source)
                && !COMBINED_HIGHLIGHT_SOURCE.equals(source)
                && !LIFE_SPEECH_AUTO_SOURCE.equals(source)
                && !MANUAL_GOOD_BALL_SOURCE.equals(source)
                && !RALLY_END_SOURCE.equals(source)
                && !SUB_CAMERA_ORPHAN_SOURCE.equals(source);
    }

    public static int getMarkerCount(@NonNull RecordBean bean) {
        // The larger of count and score, never below zero; count 3 with score -1 gives 3.
        return Math.max(0, Math.max(bean.count, bean.score));
    }

    public static int computeDisplayDuration(@Nullable String source, @NonNull RecordBean bean, boolean clipFinal,
                                              boolean excludeBallCountTailBuffer, int tailBufferSeconds) {
        // A final clip, a non-user source or any ball tally gives no marker duration.
        if (clipFinal || !isUserSource(source) || bean.totalBall > 0 || bean.okBall > 0) {
            return 0;
        }
        if (bean.hasScoreDelta()) {
            return bean.getScoreDelta();
        }
        int durationSeconds = getMarkerCount(bean);
        if (!excludeBallCountTailBuffer) {
            return durationSeconds;
        }
        // Trace with a tail buffer of 3: count 8 gives 5, count 3 gives 0, and count 2 is below
        // the buffer and is returned unchanged as 2.
        if (durationSeconds > tailBufferSeconds) {
            return durationSeconds - tailBufferSeconds;
        }
        if (durationSeconds == tailBufferSeconds) {
            return 0;
        }
        return durationSeconds;
    }

    /** The running score stored on the bean, which is the side's total after this press. */
    public static int scoreOf(@NonNull RecordBean bean) {
        return bean.score;
    }

    /**
     * Points one press added for key: none for a marker-only press, else the stored delta, else
     * the rise over the previous press's score (the whole score for the first press).
     */
    public static int pointValue(@Nullable String key, @NonNull RecordBean bean, boolean markerOnly,
                                 boolean hasPrevious, int previousScore) {
        if (markerOnly) {
            return 0;
        }
        if (bean.hasScoreDelta()) {
            return bean.getScoreDelta();
        }
        // Score 7 after a previous 4 gives 3; a drop such as 4 after 7 is clamped to 0.
        return Math.max(0, hasPrevious ? bean.score - previousScore : bean.score);
    }
}
