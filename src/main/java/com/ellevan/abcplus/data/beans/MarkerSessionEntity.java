/*
 * Holds one marker session as a plain mutable bean: identifiers, start and end times,
 * source-device details, remote and merge ids, two counters and creation and update times. It has
 * no logic of its own. Each getter and setter reads or writes one field directly, so values are
 * neither checked nor derived here.
 */
package com.ellevan.abcplus.data.beans;

public class MarkerSessionEntity {

    /**
     * Boxed Long so it can be null, unlike the primitive fields, which default to 0.
     */
    private Long id;

    private String sessionId;

    /**
     * Nothing here keeps sessionEndTime at or after sessionStartTime; either may be 0 when never
     * set.
     */
    private long sessionStartTime;
    private long sessionEndTime;

    private String sourceType;
    private String sourceDeviceId;
    private String sourceDeviceName;
    private String remoteSessionId;
    private String mergeGroupId;

    /**
     * Plain stored numbers set by callers, not computed here from any devices or markers.
     */
    private int deviceCount;
    private int markerCount;

    private long createdAt;
    private long updatedAt;

    /**
     * Assigns each argument unchanged to the field of the same name, in the order listed.
     */
    public MarkerSessionEntity(Long id, String sessionId, long sessionStartTime,
            long sessionEndTime, String sourceType, String sourceDeviceId,
            String sourceDeviceName, String remoteSessionId, String mergeGroupId,
            int deviceCount, int markerCount, long createdAt, long updatedAt) {
        this.id = id;
        this.sessionId = sessionId;
        this.sessionStartTime = sessionStartTime;
        this.sessionEndTime = sessionEndTime;
        this.sourceType = sourceType;
        this.sourceDeviceId = sourceDeviceId;
        this.sourceDeviceName = sourceDeviceName;
        this.remoteSessionId = remoteSessionId;
        this.mergeGroupId = mergeGroupId;
        this.deviceCount = deviceCount;
        this.markerCount = markerCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Leaves the id and every String field null and every numeric field 0 until setters are
     * called.
     */
    public MarkerSessionEntity() {
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getDeviceCount() {
        return this.deviceCount;
    }

    public Long getId() {
        return this.id;
    }

    public int getMarkerCount() {
        return this.markerCount;
    }

    public String getMergeGroupId() {
        return this.mergeGroupId;
    }

    public String getRemoteSessionId() {
        return this.remoteSessionId;
    }

    public long getSessionEndTime() {
        return this.sessionEndTime;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getSessionStartTime() {
        return this.sessionStartTime;
    }

    public String getSourceDeviceId() {
        return this.sourceDeviceId;
    }

    public String getSourceDeviceName() {
        return this.sourceDeviceName;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMarkerCount(int markerCount) {
        this.markerCount = markerCount;
    }

    public void setMergeGroupId(String mergeGroupId) {
        this.mergeGroupId = mergeGroupId;
    }

    public void setRemoteSessionId(String remoteSessionId) {
        this.remoteSessionId = remoteSessionId;
    }

    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    public void setSourceDeviceName(String sourceDeviceName) {
        this.sourceDeviceName = sourceDeviceName;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
