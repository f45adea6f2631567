/*
 * Writes one PNG scoreboard image per score state, plus an ffconcat list that plays the images in
 * sequence with their timings. The constructor keeps the scoring records that have a team and
 * positive points, turning them into timeline events. writeConcatFile builds the states for one
 * clip, using its type-6 bonus and clamped marker, and renders each state with
 * BleScoreboardRenderer. It writes each image into dir, then writes a list entry with that state's
 * duration. The instance can be reused for several clips, because the events are fixed at
 * construction.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import android.graphics.Bitmap;

import com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** 为记分牌叠加层生成逐状态的 PNG 图片及 ffconcat 列表文件。 */
final class QuickClipScoreboardExport {
    public final List<QuickClipScoreTimeline.Event> events = new ArrayList<>();
    public final BleScoreboardRenderer.Style style;
    public final String homeName;
    public final String awayName;
    public final String title;

    public QuickClipScoreboardExport(
            List<QuickClipRepository.ClipRecord> allRecords,
            BleScoreboardRenderer.Style style,
            String homeName,
            String awayName,
            String scoreboardTitle
    ) {
        this.style = style;
        this.homeName = homeName;
        this.awayName = awayName;
        this.title = scoreboardTitle;
        for (QuickClipRepository.ClipRecord item : allRecords) {
            // Records with team 0 or non-positive points are dropped here. Other team values and
            // points above 3 pass this filter, and buildStates then ignores them.
            if (item.team == 0) {
                continue;
            }
            if (item.points <= 0) {
                continue;
            }
            events.add(new QuickClipScoreTimeline.Event(item.eventTimeMs, item.team, item.points));
        }
    }

    public File writeConcatFile(
            File dir,
            QuickClipRepository.ClipRecord clip,
            int width,
            int height,
            long clipDurationMs
    ) throws IOException {
        // The directory is created if it is missing. An IOException is thrown only when it does
        // not exist and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建记分牌临时目录");
        }
        // Clip type 6 adds 3000 ms after the marker. The marker is clamped into
        // [clipStartMs, clipEndMs] to serve as the pivot.
        boolean freeze = clip.clipType == 6;
        // For example, a marker of 500 with a clip of 2000 to 8000 clamps to 2000, and a marker of
        // 9000 clamps to 8000.
        long pivotMs = Math.max(clip.clipStartMs, Math.min(clip.clipEndMs, clip.markerOffsetMs));
        long freezeDurationMs = freeze ? 3000L : 0;
        List<QuickClipScoreTimeline.State> states = QuickClipScoreTimeline.buildStates(
                events,
                clip.clipStartMs,
                clip.clipEndMs,
                pivotMs,
                freezeDurationMs
        );
        // FileOutputStream truncates any existing file, so an older list in the same directory is
        // replaced. Numbered PNGs from an earlier run that are not rewritten are left in place.
        File concat = new File(dir, "scoreboard.ffconcat");
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(concat), StandardCharsets.UTF_8)
        )) {
            writer.write("ffconcat version 1.0\n");
            for (int i = 0; i < states.size(); i++) {
                QuickClipScoreTimeline.State state = states.get(i);
                // Each image lasts until the next state begins. The last image lasts until
                // clipDurationMs.
                long nextMs = i + 1 < states.size()
                        ? states.get(i + 1).timeMs
                        : clipDurationMs;
                // States that start at or after the clip's duration produce no image or entry.
                if (state.timeMs >= clipDurationMs) {
                    break;
                }
                // Locale.US keeps the digits ASCII, giving names such as score_0000.png and
                // score_0001.png.
                String name = String.format(Locale.US, "score_%04d.png", i);
                Bitmap bitmap = BleScoreboardRenderer.renderScoreboard(
                        width,
                        height,
                        Arrays.asList(
                                new BleScoreboardRenderer.Entry(
                                        "home",
                                        homeName,
                                        String.valueOf(state.homeScore),
                                        null
                                ),
                                new BleScoreboardRenderer.Entry(
                                        "away",
                                        awayName,
                                        String.valueOf(state.awayScore),
                                        null
                                )
                        ),
                        "",
                        style,
                        title
                );
                try (FileOutputStream output = new FileOutputStream(new File(dir, name))) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        throw new IOException("记分牌图片生成失败");
                    }
                } finally {
                    // The bitmap is recycled even when compression fails or throws. A failed
                    // compress aborts the whole export with an IOException.
                    bitmap.recycle();
                }
                // Names are written relative to the list file, so the list must stay in the same
                // directory as the images.
                writer.write("file '" + name + "'\noption framerate 1000\n");
                // The gap in milliseconds is written as seconds and is at least 1 ms. For example,
                // states at 2000 and 8000 give "duration 6.000000", and a zero gap gives "duration
                // 0.001000".
                writer.write(String.format(
                        Locale.US,
                        "duration %.6f\n",
                        Math.max(1, nextMs - state.timeMs) / 1000.0
                ));
            }
        }
        return concat;
    }
}
