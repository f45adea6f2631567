/*
 * Holds one process-wide record of the current call's type (voice or video) and state, reached
 * through getInstance; the setters store any int without checking it against the constants.
 */
package com.evratix.baseproject.em.manager;

/**
 * The state of the current voice or video call.
 */
public class TSEMCallStatus {

    public static final int CALL_TYPE_VOICE = 0;
    public static final int CALL_TYPE_VIDEO = 1;

    public static final int CALL_STATE_IDLE = 0;

    private static final TSEMCallStatus INSTANCE = new TSEMCallStatus();

    /**
     * Starts as a voice call in the idle state until a caller sets otherwise.
     */
    private int mCallType = CALL_TYPE_VOICE;
    private int mCallState = CALL_STATE_IDLE;

    private TSEMCallStatus() {
    }

    public static TSEMCallStatus getInstance() {
        return INSTANCE;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public int getCallState() {
        return mCallState;
    }

    public void setCallState(int callState) {
        mCallState = callState;
    }
}
