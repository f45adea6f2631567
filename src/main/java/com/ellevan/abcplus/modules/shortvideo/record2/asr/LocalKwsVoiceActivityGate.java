/*
 * Two pure predicates: whether a speech span is long enough to decode, and whether audio should
 * keep being fed.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

final class LocalKwsVoiceActivityGate {

    private LocalKwsVoiceActivityGate() {
    }

    /**
     * A start of 0 counts as unset, and a negative minimum becomes 0; for example, 1000 to 1300
     * with minimum 250 passes.
     */
    public static boolean canDecode(long speechStartAtMs, long speechEndAtMs, long minSpeechDurationMs) {
        return speechStartAtMs > 0L
                && speechEndAtMs >= speechStartAtMs
                && speechEndAtMs - speechStartAtMs >= Math.max(0L, minSpeechDurationMs);
    }

    public static boolean shouldFeedAudio(boolean voiceActive, boolean captureUntilEndpoint) {
        return voiceActive || captureUntilEndpoint;
    }
}
