/*
 * Immutable per-frame outcome from JumpRopeCounter: whether a person was found, whether counting
 * may start, the running count and a prompt text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;

public final class JumpRopeAnalysisResult {

    public final boolean detected;
    public final boolean ready;
    public final int jumpCount;
    public final String message;

    public JumpRopeAnalysisResult(
            boolean detected,
            boolean ready,
            int jumpCount,
            @NonNull String message
    ) {
        this.detected = detected;
        this.ready = ready;
        this.jumpCount = jumpCount;
        this.message = message;
    }
}
