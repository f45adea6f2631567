/*
 * Declares one call that turns voice transcripts into an AiBattleReportResult, annotated as never
 * null.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;

import java.util.List;

public interface BattleReportGenerator {
    @NonNull
    AiBattleReportResult generate(@NonNull List<VoiceTranscriptEntity> transcripts);
}
