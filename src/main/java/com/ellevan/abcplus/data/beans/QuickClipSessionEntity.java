/*
 * Holds one row of the QUICK_CLIP_SESSION_ENTITY table as plain fields with getters and setters,
 * with no logic beyond assignment. QuickClipSessionEntityDao builds instances through the full
 * constructor when it reads a cursor, refreshes them through the setters, and reads the getters
 * when it binds insert and update parameters.
 */
package com.ellevan.abcplus.data.beans;

public class QuickClipSessionEntity {
    /**
     * Boxed so it can be null. Null marks an entity not yet inserted, and the DAO fills it from
     * the row id after the insert.
     */
    private Long id;

    /**
     * Stored in a column declared UNIQUE, so two saved sessions cannot share the same non-null
     * value.
     */
    private String sessionId;
    private String sourceKey;
    private String draftStatus;
    private String draftStateJson;
    private String sourceVideoPath;
    private String sourceVideoName;
    /**
     * Primitive, so it defaults to 0 and is always written, matching its NOT NULL column.
     */
    private long sourceVideoDurationMs;
    private String outputFolderName;
    private String timeBase;
    /**
     * This field, afterSeconds and markerCount are ints stored in NOT NULL INTEGER columns. They
     * are never null and start at 0 when the no-argument constructor is used.
     */
    private int beforeSeconds;
    private int afterSeconds;
    private int markerCount;
    private long createdAt;
    private long updatedAt;

    /**
     * The parameter order matches the column order that QuickClipSessionEntityDao.readEntity
     * passes in. Reordering parameters here silently misassigns fields of the same type, such as
     * the several String arguments.
     */
    public QuickClipSessionEntity(Long id, String sessionId, String sourceKey,
            String draftStatus, String draftStateJson, String sourceVideoPath,
            String sourceVideoName, long sourceVideoDurationMs,
            String outputFolderName, String timeBase, int beforeSeconds,
            int afterSeconds, int markerCount, long createdAt, long updatedAt) {
        this.id = id;
        this.sessionId = sessionId;
        this.sourceKey = sourceKey;
        this.draftStatus = draftStatus;
        this.draftStateJson = draftStateJson;
        this.sourceVideoPath = sourceVideoPath;
        this.sourceVideoName = sourceVideoName;
        this.sourceVideoDurationMs = sourceVideoDurationMs;
        this.outputFolderName = outputFolderName;
        this.timeBase = timeBase;
        this.beforeSeconds = beforeSeconds;
        this.afterSeconds = afterSeconds;
        this.markerCount = markerCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves every reference field null and every primitive 0. An entity built this way and
     * inserted as is gets an auto-assigned id and NULL text columns.
     */
    public QuickClipSessionEntity() {
    }

    public int getAfterSeconds() {
        return this.afterSeconds;
    }

    public int getBeforeSeconds() {
        return this.beforeSeconds;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getDraftStateJson() {
        return this.draftStateJson;
    }

    public String getDraftStatus() {
        return this.draftStatus;
    }

    public Long getId() {
        return this.id;
    }

    public int getMarkerCount() {
        return this.markerCount;
    }

    public String getOutputFolderName() {
        return this.outputFolderName;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getSourceKey() {
        return this.sourceKey;
    }

    public long getSourceVideoDurationMs() {
        return this.sourceVideoDurationMs;
    }

    public String getSourceVideoName() {
        return this.sourceVideoName;
    }

    public String getSourceVideoPath() {
        return this.sourceVideoPath;
    }

    public String getTimeBase() {
        return this.timeBase;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setAfterSeconds(int afterSeconds) {
        this.afterSeconds = afterSeconds;
    }

    public void setBeforeSeconds(int beforeSeconds) {
        this.beforeSeconds = beforeSeconds;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDraftStateJson(String draftStateJson) {
        this.draftStateJson = draftStateJson;
    }

    public void setDraftStatus(String draftStatus) {
        this.draftStatus = draftStatus;
    }

    /**
     * The DAO calls this with the row id after an insert. Setting it by hand targets whichever row
     * has that _id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setMarkerCount(int markerCount) {
        this.markerCount = markerCount;
    }

    public void setOutputFolderName(String outputFolderName) {
        this.outputFolderName = outputFolderName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setSourceVideoDurationMs(long sourceVideoDurationMs) {
        this.sourceVideoDurationMs = sourceVideoDurationMs;
    }

    public void setSourceVideoName(String sourceVideoName) {
        this.sourceVideoName = sourceVideoName;
    }

    public void setSourceVideoPath(String sourceVideoPath) {
        this.sourceVideoPath = sourceVideoPath;
    }

    /**
     * May be set to null. The DAO then leaves the TIME_BASE parameter unbound, so the column
     * stores NULL.
     */
    public void setTimeBase(String timeBase) {
        this.timeBase = timeBase;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
