/*
 * Phases of a swing, each carrying a Chinese display label that is available through the public
 * field and through getLabel.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;

/**
 * 挥拍阶段
 */
public enum RacketStrokePhase {
    /**
     * The shorter RacketSportAnalysisResult constructors default to this phase.
     */
    UNKNOWN("识别中"),
    READY("准备"),
    BACKSWING("引拍"),
    IMPACT("击球"),
    FOLLOW_THROUGH("随挥"),
    FINISHED("结束");

    @NonNull
    public final String label;

    RacketStrokePhase(@NonNull String label) {
        this.label = label;
    }

    @NonNull
    public String getLabel() {
        return label;
    }
}
