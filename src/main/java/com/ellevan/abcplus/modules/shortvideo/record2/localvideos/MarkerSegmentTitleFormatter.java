/*
 * Builds the display title for a marker segment. A sub-camera segment gets a numbered title and a
 * marker-only bean gets a fixed highlight title; any other segment gets its trimmed label, or a
 * default, followed by the score delta when positive, or else a segment suffix.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;

final class MarkerSegmentTitleFormatter {

    public MarkerSegmentTitleFormatter() {
    }

    public static String formatTitle(@Nullable String label,
                              boolean subTracksEnabled,
                              int subSegmentIndex,
                              @Nullable RecordBean bean) {
        if (subTracksEnabled) {
            return "副机位 第" + Math.max(1, subSegmentIndex) + "段";
        }
        String text = label != null ? label.trim() : "";
        if (text.isEmpty()) {
            text = "打点";
        }
        if (bean != null && bean.isMarkerOnly()) {
            return "高光片段";
        }
        // With label "扣杀" and a delta of 2 the result is "扣杀2分"; a delta of 0 or less, or a null
        // bean, uses the segment suffix.
        int score = bean != null ? bean.getScoreDelta() : 0;
        if (score > 0) {
            return text + score + "分";
        }
        return text + " 片段";
    }
}
