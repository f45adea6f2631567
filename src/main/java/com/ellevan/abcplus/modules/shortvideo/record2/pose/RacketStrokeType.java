/*
 * Stroke types, each with a Chinese display label; NONE has an empty label and is the default of
 * the shorter result constructors.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;

/**
 * 击球类型
 */
public enum RacketStrokeType {
    NONE(""),
    SERVE("发球"),
    SMASH("杀球"),
    NET_SHOT("网前球"),
    DRIVE("平抽/对拉");

    @NonNull
    public final String label;

    RacketStrokeType(@NonNull String label) {
        this.label = label;
    }

    @NonNull
    public String getLabel() {
        return label;
    }
}
