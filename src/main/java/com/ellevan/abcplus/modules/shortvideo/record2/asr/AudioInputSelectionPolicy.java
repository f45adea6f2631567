/*
 * Stateless rules for picking the audio source and input device.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import java.util.function.Supplier;

final class AudioInputSelectionPolicy {
    public AudioInputSelectionPolicy() {
    }

    public static boolean useCommunicationSource(boolean apiReady, boolean routedAsVoice) {
        return apiReady && routedAsVoice;
    }

    /**
     * The fallback supplier runs only when preferred is null.
     */
    public static <T> T selectInput(T preferred, Supplier<T> fallback) {
        return preferred != null ? preferred : fallback.get();
    }
}
