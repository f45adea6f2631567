/*
 * Pairs a quota summary with a session record in one response. Either getter returns null if that
 * part was never set.
 */
package com.ellevan.abcplus.data.beans.voice;

import java.io.Serializable;

public class VoiceQuotaSessionResponseBean implements Serializable {
    private VoiceQuotaSummaryBean quota;
    private VoiceAsrSessionBean session;

    public VoiceQuotaSummaryBean getQuota() {
        return quota;
    }

    public VoiceAsrSessionBean getSession() {
        return session;
    }
}
