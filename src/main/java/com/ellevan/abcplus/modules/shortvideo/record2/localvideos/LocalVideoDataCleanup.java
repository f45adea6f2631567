/*
 * Removes the stored per-session data for a deleted recording across several stores.
 * clearVideoData starts from a video file and keys data by its parent folder name and by a session
 * start parsed from the file name. clearSessionData starts from a name and a location path,
 * deletes transcripts and reports by folder, and uses the parsed start only for the manual player
 * stats.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiBattleReportRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiReportPreferenceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.VoiceTranscriptRepository;

import java.io.File;

final class LocalVideoDataCleanup {

    public LocalVideoDataCleanup() {
    }

    /**
     * Score events are keyed by the session's folder name (the video's folder) and are always
     * cleared. The other stores are keyed by the session start parsed from the name, and they are
     * skipped when no positive start can be parsed.
     */
    public static void clearVideoData(@Nullable File videoFile) {
        if (videoFile == null) {
            return;
        }
        String fileName = videoFile.getName();
        // A file with no parent directory falls back to its own name as the folder key.
        String folderName = videoFile.getParentFile() == null ? fileName : videoFile.getParentFile().getName();
        PlayerScoreEventStore.clearMatch(folderName);
        // Only the file name is parsed here; no location is passed.
        long sessionStart = RecordTimeResolver.parseSessionStart(fileName, null);
        if (sessionStart > 0) {
            VoiceTranscriptRepository.getInstance().deleteSessionById(sessionStart);
            AiBattleReportRepository.getInstance().deleteBySessionStart(sessionStart);
            SessionManualPlayerStatsStore.getInstance().clear(sessionStart, folderName);
            new AiReportPreferenceStore().removeSession(sessionStart);
        }
    }

    public static void clearSessionData(@Nullable String videoName, @Nullable String locationPath) {
        // Nothing is cleared without a location, because the folder-keyed deletes below need it.
        if (TextUtils.isEmpty(locationPath)) {
            return;
        }
        VoiceTranscriptRepository.getInstance().deleteSessionByFolder(locationPath);
        AiBattleReportRepository.getInstance().deleteBySessionFolder(locationPath);
        // The transcript and report deletes above run even when no start can be parsed. Manual
        // stats need a positive start and are keyed together with videoName, not the location.
        long sessionStart = RecordTimeResolver.parseSessionStart(videoName, locationPath);
        if (sessionStart > 0) {
            SessionManualPlayerStatsStore.getInstance().clear(sessionStart, videoName);
        }
    }
}
