/*
 * Holds a voice quota breakdown in whole seconds, using int fields that each have only a getter.
 * No value is derived here, so available_seconds and balance_seconds are returned as stored and
 * are not computed from the other counters.
 */
package com.ellevan.abcplus.data.beans.voice;

import java.io.Serializable;

public class VoiceQuotaSummaryBean implements Serializable {
    private int purchased_seconds;
    private int granted_seconds;
    private int used_seconds;
    private int reserved_seconds;
    private int balance_seconds;
    private int available_seconds;

    public int getPurchased_seconds() {
        return purchased_seconds;
    }

    public int getGranted_seconds() {
        return granted_seconds;
    }

    public int getUsed_seconds() {
        return used_seconds;
    }

    public int getReserved_seconds() {
        return reserved_seconds;
    }

    public int getBalance_seconds() {
        return balance_seconds;
    }

    public int getAvailable_seconds() {
        return available_seconds;
    }
}
