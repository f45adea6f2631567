/*
 * Stores speech transcript lines for each recording session in a local store, keyed by session
 * start time and folder name, and keeps no more than the retained-session limit. saveTranscript
 * inserts a line and then trims surplus sessions. Trimming and both delete methods also clear that
 * session's player stats, battle report and report preferences, so those stay in step with the
 * transcripts. Once a session's joined text passes the trigger length, scheduleSummary queues
 * generateSummary on a background executor, which replaces the session's lines with one condensed
 * entry. Every write to the store is synchronized on the repository instance.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.data.source.local.VoiceTranscriptEntityGreenDaoImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceTranscriptRepository {

    /**
     * Summaries start only when the joined text is strictly longer than this, so exactly 500
     * characters is left alone.
     */
    public static final int SUMMARY_TRIGGER_LENGTH = 500;
    /**
     * Upper bound on the summary text, whether it comes from the condense service or from tail
     * truncation.
     */
    public static final int SUMMARY_MAX_LENGTH = 300;
    /**
     * Passed to trimOldSessions after every save.
     */
    public static final int MAX_RETAINED_SESSIONS = 10;

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    public static volatile VoiceTranscriptRepository instance;

    public final VoiceTranscriptEntityGreenDaoImpl transcriptStore;
    /**
     * Session start times with a summary job queued or running. It is guarded by its own monitor
     * rather than the repository lock, so scheduleSummary can check it without waiting on a
     * long-running summary.
     */
    public final Set<Long> pendingSummarySessions = new HashSet<>();

    public VoiceTranscriptRepository() {
        AppApplication application = AppApplication.getAppInstance();
        transcriptStore = new VoiceTranscriptEntityGreenDaoImpl(application);
    }

    /**
     * Double-checked locking: the unlocked null check avoids taking the class lock once the
     * instance exists.
     */
    public static VoiceTranscriptRepository getInstance() {
        if (instance == null) {
            synchronized (VoiceTranscriptRepository.class) {
                if (instance == null) {
                    instance = new VoiceTranscriptRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the line when the session start time is not positive or the normalized text is empty.
     * Otherwise it builds an entity whose uid depends only on the session, the transcript time and
     * the normalized text, so the same line saved twice gets the same uid.
     */
    public synchronized void saveTranscript(long sessionStartTime,
                                            @Nullable String sessionFolderName,
                                            @Nullable String sourceVideoPath,
                                            long transcriptTime,
                                            long relativeTimeMs,
                                            @NonNull String rawText,
                                            @NonNull String normalizedText,
                                            boolean finalResult) {
        if (sessionStartTime <= 0 || TextUtils.isEmpty(normalizedText)) {
            return;
        }
        VoiceTranscriptEntity entity = new VoiceTranscriptEntity();
        long now = System.currentTimeMillis();
        entity.setTranscriptUid(buildTranscriptUid(sessionStartTime, transcriptTime, normalizedText));
        entity.setSessionStartTime(sessionStartTime);
        entity.setSessionFolderName(sessionFolderName);
        entity.setSourceVideoPath(sourceVideoPath);
        entity.setTranscriptTime(transcriptTime);
        // Negative offsets are stored as 0.
        entity.setRelativeTimeMs(Math.max(0L, relativeTimeMs));
        entity.setRawText(rawText);
        entity.setNormalizedText(normalizedText);
        entity.setFinalResult(finalResult);
        entity.setCreatedAt(now);
        entity.setUpdatedAt(now);
        transcriptStore.insertOrReplace(entity);
        // Trims after each insert, so the session count drops back to the limit as soon as a new
        // session pushes it over.
        trimOldSessions(MAX_RETAINED_SESSIONS);
    }

    @NonNull
    public synchronized List<VoiceTranscriptEntity> getTranscriptsByFolder(@Nullable String folderPath) {
        // An empty or null path returns a fresh empty list without querying the store.
        if (TextUtils.isEmpty(folderPath)) {
            return new ArrayList<>();
        }
        return transcriptStore.queryByFolder(folderPath);
    }

    @NonNull
    public synchronized List<VoiceTranscriptEntity> getTranscriptsBySession(long sessionStartTime) {
        if (sessionStartTime <= 0) {
            return new ArrayList<>();
        }
        return transcriptStore.queryBySessionStartTime(sessionStartTime);
    }

    @NonNull
    public synchronized List<VoiceTranscriptEntity> getFolderTranscripts(@Nullable String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return new ArrayList<>();
        }
        return transcriptStore.queryBySessionFolder(folderPath);
    }

    @NonNull
    public synchronized List<VoiceTranscriptEntity> getTranscriptsInRange(long startMs, long endMs) {
        // Needs a positive start and an end no earlier than it; start equal to end is accepted.
        if (startMs <= 0 || endMs < startMs) {
            return new ArrayList<>();
        }
        return transcriptStore.queryBetween(startMs, endMs);
    }

    public synchronized void deleteSessionById(long sessionStartTime) {
        if (sessionStartTime <= 0) {
            return;
        }
        // Reads the folder name before deleting, because the player stats store is cleared by both
        // start time and folder name, and that name only lives on the rows about to be removed.
        List<VoiceTranscriptEntity> existing = transcriptStore.queryBySessionStartTime(sessionStartTime);
        String sessionFolderName = existing != null && !existing.isEmpty() ? existing.get(0).getSessionFolderName() : null;
        transcriptStore.deleteBySessionStartTime(sessionStartTime);
        SessionPlayerStatsStore.getInstance().clear(sessionStartTime, sessionFolderName);
        AiBattleReportRepository.getInstance().deleteBySessionStart(sessionStartTime);
        new AiReportPreferenceStore().removeSession(sessionStartTime);
    }

    /**
     * Finds the session through its transcript rows. When the folder has no rows, nothing is
     * deleted and no related stats, report or preferences are cleared.
     */
    public synchronized void deleteSessionByFolder(@Nullable String sessionFolderName) {
        if (TextUtils.isEmpty(sessionFolderName)) {
            return;
        }
        List<VoiceTranscriptEntity> existing = transcriptStore.queryBySessionFolder(sessionFolderName);
        if (existing == null || existing.isEmpty()) {
            return;
        }
        // Both keys for the related cleanup come from the first row returned.
        long sessionStartTime = existing.get(0).getSessionStartTime();
        String startFolderName = existing.get(0).getSessionFolderName();
        transcriptStore.deleteBySessionFolder(sessionFolderName);
        SessionPlayerStatsStore.getInstance().clear(sessionStartTime, startFolderName);
        AiBattleReportRepository.getInstance().deleteBySessionStart(sessionStartTime);
        new AiReportPreferenceStore().removeSession(sessionStartTime);
    }

    /**
     * Removes every session after the first {@code maxSessionCount} together with its stats,
     * battle report and report preferences.
     */
    public synchronized void trimOldSessions(int maxSessionCount) {
        // keepCount is at least 1, so 0 or a negative argument still keeps one session. Which
        // sessions survive depends on the order querySessions returns. Example: 12 sessions with a
        // limit of 10 removes the entries at indexes 10 and 11.
        int keepCount = Math.max(1, maxSessionCount);
        List<VoiceTranscriptEntityGreenDaoImpl.TranscriptSession> sessions = transcriptStore.querySessions();
        if (sessions == null || sessions.size() <= keepCount) {
            return;
        }
        List<Long> staleSessionEpochs = new ArrayList<>();
        for (int i = keepCount; i < sessions.size(); i++) {
            VoiceTranscriptEntityGreenDaoImpl.TranscriptSession session = sessions.get(i);
            // Entries with no usable start time are skipped, both for cleanup and for transcript
            // deletion.
            if (session == null || session.sessionStartTime <= 0) {
                continue;
            }
            staleSessionEpochs.add(session.sessionStartTime);
            SessionPlayerStatsStore.getInstance().clear(session.sessionStartTime, session.sessionFolderName);
            AiBattleReportRepository.getInstance().deleteBySessionStart(session.sessionStartTime);
            new AiReportPreferenceStore().removeSession(session.sessionStartTime);
        }
        if (!staleSessionEpochs.isEmpty()) {
            // All stale transcript rows are deleted in one batch, after the related data for each
            // session has been cleared.
            transcriptStore.deleteBySessionStartTimes(staleSessionEpochs);
        }
    }

    /**
     * Checks the length on the calling thread, so short sessions never reach the executor. The
     * pending set is checked and updated inside one lock, so concurrent calls queue at most one
     * job per session.
     */
    public final void scheduleSummary(long sessionStartTime) {
        if (sessionStartTime <= 0) {
            return;
        }
        List<VoiceTranscriptEntity> items = transcriptStore.queryBySessionStartTime(sessionStartTime);
        String fullText = joinTranscriptTexts(items);
        if (fullText.length() <= SUMMARY_TRIGGER_LENGTH) {
            return;
        }
        synchronized (pendingSummarySessions) {
            if (pendingSummarySessions.contains(sessionStartTime)) {
                return;
            }
            pendingSummarySessions.add(sessionStartTime);
        }
        TaskExecutor.execute(() -> summarizeSessionSafely(sessionStartTime));
    }

    /**
     * The finally block takes the session out of the pending set even if summarizing throws.
     * Without it, that session could never be scheduled again.
     */
    public final void summarizeSessionSafely(long sessionStartTime) {
        try {
            generateSummary(sessionStartTime);
        } finally {
            synchronized (pendingSummarySessions) {
                pendingSummarySessions.remove(sessionStartTime);
            }
        }
    }

    /**
     * Condenses a long session transcript into a single summary entry.
     */
    public final synchronized void generateSummary(long sessionStartTime) {
        // Re-reads and re-checks the rows because lines may have been saved or deleted between
        // scheduling and running.
        List<VoiceTranscriptEntity> items = transcriptStore.queryBySessionStartTime(sessionStartTime);
        String fullText = joinTranscriptTexts(items);
        if (items == null || items.isEmpty() || fullText.length() <= SUMMARY_TRIGGER_LENGTH) {
            return;
        }
        String summary = "";
        DeepSeekAiConfigStore configStore = DeepSeekAiConfigStore.getInstance();
        // The condense service is called only when an API key is stored. Any exception it throws
        // is swallowed, leaving the summary empty so the tail fallback below is used.
        if (configStore.hasApiKey()) {
            try {
                summary = new DeepSeekBattleReportService()
                        .condenseTranscript(configStore, fullText, SUMMARY_MAX_LENGTH);
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(summary)) {
            // Fallback keeps the last 300 characters of the joined text.
            summary = truncateTailText(fullText, SUMMARY_MAX_LENGTH);
        }
        // Clamps whatever the service returned to 300 characters.
        summary = truncateText(summary, SUMMARY_MAX_LENGTH);
        if (TextUtils.isEmpty(summary)) {
            return;
        }
        // The summary entry copies folder, video path, times and creation time from the first row,
        // so folder and session queries still find it.
        VoiceTranscriptEntity base = items.get(0);
        long now = System.currentTimeMillis();
        VoiceTranscriptEntity summaryEntity = new VoiceTranscriptEntity();
        // The "_summary_" infix keeps this uid apart from line uids, which are built as
        // start_time_hash.
        summaryEntity.setTranscriptUid(sessionStartTime + "_summary_" + summary.hashCode());
        summaryEntity.setSessionStartTime(sessionStartTime);
        summaryEntity.setSessionFolderName(base.getSessionFolderName());
        summaryEntity.setSourceVideoPath(base.getSourceVideoPath());
        summaryEntity.setTranscriptTime(base.getTranscriptTime());
        summaryEntity.setRelativeTimeMs(base.getRelativeTimeMs());
        summaryEntity.setRawText(summary);
        summaryEntity.setNormalizedText(summary);
        summaryEntity.setFinalResult(true);
        summaryEntity.setCreatedAt(base.getCreatedAt() > 0 ? base.getCreatedAt() : now);
        summaryEntity.setUpdatedAt(now);
        // A summary holds at most 300 characters, below the 500-character trigger, so a session
        // holding only its summary is not condensed again.
        transcriptStore.replaceSessionTranscripts(sessionStartTime, summaryEntity);
    }

    @NonNull
    public final String joinTranscriptTexts(@Nullable List<VoiceTranscriptEntity> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (VoiceTranscriptEntity item : items) {
            if (item == null) {
                continue;
            }
            String text = !TextUtils.isEmpty(item.getNormalizedText()) ? item.getNormalizedText() : item.getRawText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("。");
            }
            builder.append(text.trim());
        }
        return builder.toString();
    }

    @NonNull
    public final String truncateText(@Nullable String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String clean = text.trim();
        if (clean.length() <= maxLength) {
            return clean;
        }
        return clean.substring(0, maxLength);
    }

    @NonNull
    public final String truncateTailText(@NonNull String text, int maxLength) {
        // Drops carriage returns, turns each newline into "。" and collapses doubled marks in one
        // pass. Example: "x\n\ny" becomes "x。。y", then "x。y". Keeps the last maxLength characters,
        // and truncateText trims that tail again.
        String clean = text.replace("\r", "").replace("\n", "。").replace("。。", "。").trim();
        if (clean.length() > maxLength) {
            clean = clean.substring(Math.max(0, clean.length() - maxLength));
        }
        return truncateText(clean, maxLength);
    }

    @NonNull
    public static String buildTranscriptUid(long sessionStartTime, long transcriptTime, @NonNull String normalizedText) {
        return sessionStartTime + "_" + transcriptTime + "_" + normalizedText.hashCode();
    }

}
