/*
 * Plain entity with ten fields, a constructor that sets them all in declaration order, and a
 * getter and setter for each field. Only id is a boxed Long and can be null. The other number
 * fields are primitives and read 0 when the no-argument constructor is used.
 */
package com.ellevan.abcplus.data.beans;


/** Entity stored by QuickClipMarkerEntityDao; the fields are the columns. */
public class QuickClipMarkerEntity {

    private Long id;
    private String recordUid;
    private String sessionId;
    /**
     * payloadJson is held as a raw String; nothing in this class parses or checks it.
     */
    private String payloadJson;
    /**
     * The class keeps no rule tying markerOffsetMs, clipStartMs and clipEndMs together; callers
     * must enforce any order they rely on.
     */
    private long markerOffsetMs;
    private long clipStartMs;
    private long clipEndMs;
    private int sortIndex;
    /**
     * createdAt and updatedAt change only through the constructor and their setters; changing
     * another field does not touch updatedAt.
     */
    private long createdAt;
    private long updatedAt;

    public QuickClipMarkerEntity() {
    }

    /**
     * Arguments follow field order. Several of them are adjacent longs, so swapping two, such as
     * clipStartMs and clipEndMs, still compiles.
     */
    public QuickClipMarkerEntity(Long id, String recordUid, String sessionId, String payloadJson, long markerOffsetMs, long clipStartMs, long clipEndMs, int sortIndex, long createdAt, long updatedAt) {
        this.id = id;
        this.recordUid = recordUid;
        this.sessionId = sessionId;
        this.payloadJson = payloadJson;
        this.markerOffsetMs = markerOffsetMs;
        this.clipStartMs = clipStartMs;
        this.clipEndMs = clipEndMs;
        this.sortIndex = sortIndex;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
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

    public String getPayloadJson() {
        return payloadJson;
    }

    public void setPayloadJson(String payloadJson) {
        this.payloadJson = payloadJson;
    }

    public long getMarkerOffsetMs() {
        return markerOffsetMs;
    }

    public void setMarkerOffsetMs(long markerOffsetMs) {
        this.markerOffsetMs = markerOffsetMs;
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

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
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
