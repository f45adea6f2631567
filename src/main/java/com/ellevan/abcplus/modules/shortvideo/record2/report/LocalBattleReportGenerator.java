/*
 * Builds a rule-based report without any remote call. Each usable transcript is formatted by
 * BasketballReportRules, deduplicated and turned into a timed item. The items are sorted newest
 * first and condensed into a summary string. The result is labelled as a local, non-remote
 * provider.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocalBattleReportGenerator implements BattleReportGenerator {

    /**
     * Two identical formatted lines no more than 3.5 s apart count as one event.
     */
    public static final long MERGE_WINDOW_MS = 3500L;

    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    @NonNull
    @Override
    public AiBattleReportResult generate(@NonNull List<VoiceTranscriptEntity> source) {
        List<BattleReportItem> items = new ArrayList<>();
        if (source.isEmpty()) {
            return AiBattleReportResult.empty();
        }

        Set<String> seen = new LinkedHashSet<>();
        String lastNormalized = null;
        long lastTimestamp = -1L;
        for (VoiceTranscriptEntity entity : source) {
            if (entity == null || TextUtils.isEmpty(entity.getNormalizedText())) {
                continue;
            }
            String normalized = BasketballReportRules.formatReport(entity.getNormalizedText());
            if (TextUtils.isEmpty(normalized)) {
                continue;
            }
            // Exact repeats of the unformatted normalized text are dropped wherever they occur.
            // The window check below then catches different inputs that format to the same text
            // back to back.
            if (!seen.add(entity.getNormalizedText())) {
                continue;
            }
            // The window is measured only against the last kept item, and only when that item's
            // timestamp is positive.
            if (lastNormalized != null
                    && lastNormalized.equals(normalized)
                    && lastTimestamp > 0L
                    && Math.abs(entity.getTranscriptTime() - lastTimestamp) <= MERGE_WINDOW_MS) {
                continue;
            }
            items.add(new BattleReportItem(
                    timeFormat.format(new Date(entity.getTranscriptTime())),
                    normalized,
                    entity.getRawText(),
                    entity.getTranscriptTime()
            ));
            lastNormalized = normalized;
            lastTimestamp = entity.getTranscriptTime();
        }

        Collections.sort(items, (first, second) -> compareByTime(first, second));

        return new AiBattleReportResult(
                buildSummary(items),
                "本地整理",
                "local-rule",
                false,
                System.currentTimeMillis(),
                new ArrayList<>()
        );
    }

    /**
     * Orders by descending timestamp so the newest item comes first. A null item counts as time 0
     * and so sorts after all positive times.
     */
    public static int compareByTime(BattleReportItem first, BattleReportItem second) {
        long firstTime = first == null ? 0L : first.getTimestamp();
        long secondTime = second == null ? 0L : second.getTimestamp();
        return Long.compare(secondTime, firstTime);
    }

    /**
     * Writes a count sentence followed by up to the first four items separated by "；", then cuts
     * the text to 120 UTF-16 chars. An empty list yields an empty string.
     */
    public final String buildSummary(@NonNull List<BattleReportItem> items) {
        if (items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("本场比赛现场语音共整理出")
                .append(items.size())
                .append("条关键事件，");
        for (int i = 0; i < Math.min(items.size(), 4); i++) {
            BattleReportItem item = items.get(i);
            if (item == null || TextUtils.isEmpty(item.getTitle())) {
                continue;
            }
            if (i > 0) {
                builder.append("；");
            }
            builder.append(item.getReportId()).append(item.getTitle());
        }
        if (builder.length() > 120) {
            return builder.substring(0, 120);
        }
        return builder.toString();
    }

}
