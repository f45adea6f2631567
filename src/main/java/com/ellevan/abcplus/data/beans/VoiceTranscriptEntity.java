package com.ellevan.abcplus.data.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class VoiceTranscriptEntity {
    @Id
    private Long id;

    // Stable local identity of a transcript.
    @Unique
    private String transcriptUid;

    // Session identity used to separate one recording session from others.
    private long sessionStartTime;
    private String sessionFolderName;
    private String sourceVideoPath;

    private long transcriptTime;
    private long relativeTimeMs;
    private String rawText;
    private String normalizedText;
    private boolean finalResult;

    private long createdAt;
    private long updatedAt;

    @Generated
    public VoiceTranscriptEntity(Long id, String transcriptUid, long sessionStartTime, String sessionFolderName, String sourceVideoPath, long transcriptTime,
            long relativeTimeMs, String rawText, String normalizedText, boolean finalResult, long createdAt, long updatedAt) {
        this.id = id;
        this.transcriptUid = transcriptUid;
        this.sessionStartTime = sessionStartTime;
        this.sessionFolderName = sessionFolderName;
        this.sourceVideoPath = sourceVideoPath;
        this.transcriptTime = transcriptTime;
        this.relativeTimeMs = relativeTimeMs;
        this.rawText = rawText;
        this.normalizedText = normalizedText;
        this.finalResult = finalResult;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    @Generated
    public VoiceTranscriptEntity() {
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean getFinalResult() {
        return finalResult;
    }

    public Long getId() {
        return id;
    }

    public String getNormalizedText() {
        return normalizedText;
    }

    public String getRawText() {
        return rawText;
    }

    public long getRelativeTimeMs() {
        return relativeTimeMs;
    }

    public String getSessionFolderName() {
        return sessionFolderName;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public String getSourceVideoPath() {
        return sourceVideoPath;
    }

    public long getTranscriptTime() {
        return transcriptTime;
    }

    public String getTranscriptUid() {
        return transcriptUid;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFinalResult(boolean finalResult) {
        this.finalResult = finalResult;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNormalizedText(String normalizedText) {
        this.normalizedText = normalizedText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setRelativeTimeMs(long relativeTimeMs) {
        this.relativeTimeMs = relativeTimeMs;
    }

    public void setSessionFolderName(String sessionFolderName) {
        this.sessionFolderName = sessionFolderName;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setSourceVideoPath(String sourceVideoPath) {
        this.sourceVideoPath = sourceVideoPath;
    }

    public void setTranscriptTime(long transcriptTime) {
        this.transcriptTime = transcriptTime;
    }

    public void setTranscriptUid(String transcriptUid) {
        this.transcriptUid = transcriptUid;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
