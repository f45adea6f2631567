/*
 * Immutable snapshot of one analysis step: state, intensity and quality, hit counts, summary text,
 * stroke phase and type, and frame ranges. The shorter constructors fill in the rest. The
 * five-argument form sets totalHits equal to hitCount. The six-argument form sets the phase to
 * UNKNOWN, the type to NONE and all frame indices to 0.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;

/**
 * 实时球拍类姿态分析结果
 */
public final class RacketSportAnalysisResult {

    @NonNull
    public final RacketSportState state;

    public final float intensity;

    public final float quality;

    /**
     * RacketRallyClipRecorder counts a result as a hit only when this is positive and the state is
     * RALLY.
     */
    public final int hitCount;

    public final int totalHits;

    @NonNull
    public final String summary;

    @NonNull
    public final RacketStrokePhase strokePhase;

    @NonNull
    public final RacketStrokeType strokeType;

    /**
     * Both frame fields are zero when built through the shorter constructors.
     */
    public final int startFrame;
    public final int endFrame;

    /**
     * Both swing fields are zero when built through the shorter constructors.
     */
    public final int swingStart;
    public final int swingEnd;

    public RacketSportAnalysisResult(
            @NonNull RacketSportState state,
            float intensity,
            float quality,
            int hitCount,
            @NonNull String summary
    ) {
        this(state, intensity, quality, hitCount, hitCount, summary);
    }

    public RacketSportAnalysisResult(
            @NonNull RacketSportState state,
            float intensity,
            float quality,
            int hitCount,
            int totalHits,
            @NonNull String summary
    ) {
        this(state, intensity, quality, hitCount, totalHits, summary,
                RacketStrokePhase.UNKNOWN, RacketStrokeType.NONE, 0, 0, 0, 0);
    }

    public RacketSportAnalysisResult(
            @NonNull RacketSportState state,
            float intensity,
            float quality,
            int hitCount,
            int totalHits,
            @NonNull String summary,
            @NonNull RacketStrokePhase strokePhase,
            @NonNull RacketStrokeType strokeType,
            int startFrame,
            int endFrame,
            int swingStart,
            int swingEnd
    ) {
        this.state = state;
        this.intensity = intensity;
        this.quality = quality;
        this.hitCount = hitCount;
        this.totalHits = totalHits;
        this.summary = summary;
        this.strokePhase = strokePhase;
        this.strokeType = strokeType;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.swingStart = swingStart;
        this.swingEnd = swingEnd;
    }

    public boolean isRally() {
        return state == RacketSportState.RALLY;
    }
}
