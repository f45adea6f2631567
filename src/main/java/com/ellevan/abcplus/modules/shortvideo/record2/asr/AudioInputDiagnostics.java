/*
 * Keeps the system AudioManager and running counters over PCM samples (total, zero, blocked,
 * voice-active, absolute and squared sums, peak) for audio input diagnostics, and formats an input
 * device as one text line.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.SystemClock;

final class AudioInputDiagnostics {
    private final AudioManager manager;
    /**
     * Starts at construction time on the elapsed-realtime clock, which wall-clock changes do not
     * move.
     */
    private long lastLogMs = SystemClock.elapsedRealtime();

    private long samples;
    private long zeroSamples;
    private long blockedSamples;
    private long vadSamples;
    private long absoluteSum;
    private long squareSum;
    private int peak;

    public AudioInputDiagnostics(Context ctx) {
        manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onPcm(AudioRecord record, short[] pcm, int read, boolean blocked, boolean speech) {
    }

    public void snapshot(AudioRecord record, String event) {
    }

    public static void log(String line) {
    }

    public static String device(AudioDeviceInfo device) {
        // A null device yields {none}; otherwise id, type, product name and source flag are
        // joined, e.g. {id=7,type=15,name=Mic,input=true}.
        if (device == null) return "{none}";
        return "{id=" + device.getId()
                + ",type=" + device.getType()
                + ",name=" + device.getProductName()
                + ",input=" + device.isSource()
                + "}";
    }
}
