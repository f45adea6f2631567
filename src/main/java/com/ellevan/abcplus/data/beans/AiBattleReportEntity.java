/*
 * Holds one row of the AI_BATTLE_REPORT_ENTITY table, read and written through
 * AiBattleReportEntityDao. Reference-typed fields may be null and map to nullable columns, while
 * the primitive fields map to NOT NULL columns.
 */
package com.ellevan.abcplus.data.beans;


/** Entity stored by AiBattleReportEntityDao; the fields are the columns. */
public class AiBattleReportEntity {

    /**
     * Null until the entity is inserted; the DAO then writes the assigned row id here.
     */
    private Long id;
    /**
     * The DAO's column for this field is UNIQUE, so two rows cannot share the same non-null value;
     * rows with a null value are not limited by it.
     */
    private String reportUid;
    /**
     * This field is a primitive, so it is never null and defaults to 0 in an entity built with the
     * empty constructor; the DAO always binds it.
     */
    private long sessionStartTime;
    private String sessionFolderName;
    private String sourceVideoPath;
    private String transcriptDigest;
    private String provider;
    private String modelName;
    private String summaryText;
    private String timelineJson;
    /**
     * Kept as its own NOT NULL integer column, separate from the timelineJson text.
     */
    private int timelineCount;
    /**
     * Stored by the DAO as 1 for true and 0 for false.
     */
    private boolean remote;
    private long createdAt;
    private long updatedAt;

    public AiBattleReportEntity() {
    }

    /**
     * The argument order matches the column ordinals 0 to 13, which is the order readEntity passes
     * the cursor values in.
     */
    public AiBattleReportEntity(Long id, String reportUid, long sessionStartTime, String sessionFolderName, String sourceVideoPath, String transcriptDigest, String provider, String modelName, String summaryText, String timelineJson, int timelineCount, boolean remote, long createdAt, long updatedAt) {
        this.id = id;
        this.reportUid = reportUid;
        this.sessionStartTime = sessionStartTime;
        this.sessionFolderName = sessionFolderName;
        this.sourceVideoPath = sourceVideoPath;
        this.transcriptDigest = transcriptDigest;
        this.provider = provider;
        this.modelName = modelName;
        this.summaryText = summaryText;
        this.timelineJson = timelineJson;
        this.timelineCount = timelineCount;
        this.remote = remote;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportUid() {
        return reportUid;
    }

    public void setReportUid(String reportUid) {
        this.reportUid = reportUid;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getSessionFolderName() {
        return sessionFolderName;
    }

    public void setSessionFolderName(String sessionFolderName) {
        this.sessionFolderName = sessionFolderName;
    }

    public String getSourceVideoPath() {
        return sourceVideoPath;
    }

    public void setSourceVideoPath(String sourceVideoPath) {
        this.sourceVideoPath = sourceVideoPath;
    }

    public String getTranscriptDigest() {
        return transcriptDigest;
    }

    public void setTranscriptDigest(String transcriptDigest) {
        this.transcriptDigest = transcriptDigest;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getTimelineJson() {
        return timelineJson;
    }

    public void setTimelineJson(String timelineJson) {
        this.timelineJson = timelineJson;
    }

    public int getTimelineCount() {
        return timelineCount;
    }

    public void setTimelineCount(int timelineCount) {
        this.timelineCount = timelineCount;
    }

    /**
     * Named getRemote rather than isRemote; the DAO calls it by this name, so renaming it means
     * changing the DAO too.
     */
    public boolean getRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
