/*
 * Plain mutable record with one getter and setter per field, and no logic or checks. The fields
 * can be set one by one after the empty constructor, or all at once through the long constructor.
 */
package com.ellevan.abcplus.data.beans;


/** Entity stored by MarkerPointEntityDao; the fields are the columns. */
public class MarkerPointEntity {

    /**
     * A Long, so an unsaved record can have a null id; every other numeric field is primitive and
     * defaults to 0 or false, so an unset score or time cannot be told apart from a real zero.
     */
    private Long id;
    private String recordUid;
    private String sessionId;
    private long sessionStartTime;
    private String deviceMac;
    private String deviceName;
    private long markerTime;
    private long updateTime;
    private int addDuration;
    private int count;
    private int score;
    /**
     * Exposed through getTrans rather than an is-prefixed getter.
     */
    private boolean trans;
    /**
     * totalBall and okBall are stored independently; neither is checked against or derived from
     * the other.
     */
    private int totalBall;
    private int okBall;
    /**
     * Kept as a raw JSON string; this class never parses it.
     */
    private String subtitlesJson;
    private String sourceDeviceId;
    private String remoteRecordId;
    private String mergeGroupId;
    /**
     * createdAt and updatedAt are plain longs separate from markerTime and updateTime; this class
     * sets none of them itself.
     */
    private long createdAt;
    private long updatedAt;
    private boolean markerOnly;
    /**
     * clipStartMs and clipEndMs are stored as given, with no ordering kept between them.
     */
    private long clipStartMs;
    private long clipEndMs;
    /**
     * Stored on its own; it is not recomputed from score.
     */
    private int scoreDelta;
    private int rosterGroup;

    public MarkerPointEntity() {
    }

    /**
     * Parameters follow field declaration order; many neighbours share a type, such as the long
     * times and the int counts, so swapping two arguments still compiles.
     */
    public MarkerPointEntity(Long id, String recordUid, String sessionId, long sessionStartTime, String deviceMac, String deviceName, long markerTime, long updateTime, int addDuration, int count, int score, boolean trans, int totalBall, int okBall, String subtitlesJson, String sourceDeviceId, String remoteRecordId, String mergeGroupId, long createdAt, long updatedAt, boolean markerOnly, long clipStartMs, long clipEndMs, int scoreDelta, int rosterGroup) {
        this.id = id;
        this.recordUid = recordUid;
        this.sessionId = sessionId;
        this.sessionStartTime = sessionStartTime;
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
        this.markerTime = markerTime;
        this.updateTime = updateTime;
        this.addDuration = addDuration;
        this.count = count;
        this.score = score;
        this.trans = trans;
        this.totalBall = totalBall;
        this.okBall = okBall;
        this.subtitlesJson = subtitlesJson;
        this.sourceDeviceId = sourceDeviceId;
        this.remoteRecordId = remoteRecordId;
        this.mergeGroupId = mergeGroupId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.markerOnly = markerOnly;
        this.clipStartMs = clipStartMs;
        this.clipEndMs = clipEndMs;
        this.scoreDelta = scoreDelta;
        this.rosterGroup = rosterGroup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getMarkerTime() {
        return markerTime;
    }

    public void setMarkerTime(long markerTime) {
        this.markerTime = markerTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAddDuration() {
        return addDuration;
    }

    public void setAddDuration(int addDuration) {
        this.addDuration = addDuration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Boolean getter uses the get prefix, matching getMarkerOnly below.
     */
    public boolean getTrans() {
        return trans;
    }

    public void setTrans(boolean trans) {
        this.trans = trans;
    }

    public int getTotalBall() {
        return totalBall;
    }

    public void setTotalBall(int totalBall) {
        this.totalBall = totalBall;
    }

    public int getOkBall() {
        return okBall;
    }

    public void setOkBall(int okBall) {
        this.okBall = okBall;
    }

    public String getSubtitlesJson() {
        return subtitlesJson;
    }

    public void setSubtitlesJson(String subtitlesJson) {
        this.subtitlesJson = subtitlesJson;
    }

    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    public String getRemoteRecordId() {
        return remoteRecordId;
    }

    public void setRemoteRecordId(String remoteRecordId) {
        this.remoteRecordId = remoteRecordId;
    }

    public String getMergeGroupId() {
        return mergeGroupId;
    }

    public void setMergeGroupId(String mergeGroupId) {
        this.mergeGroupId = mergeGroupId;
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

    /**
     * Returns the flag as stored; nothing in this class sets it from other fields.
     */
    public boolean getMarkerOnly() {
        return markerOnly;
    }

    public void setMarkerOnly(boolean markerOnly) {
        this.markerOnly = markerOnly;
    }

    public long getClipStartMs() {
        return clipStartMs;
    }

    public void setClipStartMs(long clipStartMs) {
        this.clipStartMs = clipStartMs;
    }

    public long getClipEndMs() {
        return clipEndMs;
    }

    public void setClipEndMs(long clipEndMs) {
        this.clipEndMs = clipEndMs;
    }

    public int getScoreDelta() {
        return scoreDelta;
    }

    public void setScoreDelta(int scoreDelta) {
        this.scoreDelta = scoreDelta;
    }

    public int getRosterGroup() {
        return rosterGroup;
    }

    /**
     * Takes any int; no range is enforced here.
     */
    public void setRosterGroup(int rosterGroup) {
        this.rosterGroup = rosterGroup;
    }
}
