/*
 * Holds one voice session's ids, status and second counters. Only six of its ten fields have
 * getters here. started_at, heartbeat_at, expires_at and ended_at are stored but cannot be read
 * through this class.
 */
package com.ellevan.abcplus.data.beans.voice;

import java.io.Serializable;

public class VoiceAsrSessionBean implements Serializable {
    private long id;
    private String client_session_id;
    private String status;
    private int reserved_seconds;
    private int used_seconds;
    private String record_id;
    private String started_at;
    private String heartbeat_at;
    private String expires_at;
    private String ended_at;

    public long getId() {
        return id;
    }

    public String getClient_session_id() {
        return client_session_id;
    }

    public String getStatus() {
        return status;
    }

    public int getReserved_seconds() {
        return reserved_seconds;
    }

    public int getUsed_seconds() {
        return used_seconds;
    }

    public String getRecord_id() {
        return record_id;
    }
}
