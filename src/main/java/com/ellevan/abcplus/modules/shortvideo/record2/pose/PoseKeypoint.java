package com.ellevan.abcplus.modules.shortvideo.record2.pose;

/**
 * One body landmark of a {@link PosePerson}: its COCO index (0 nose … 16 right ankle), its position
 * in the normalized 0..1 frame and the detector's likelihood that it is in the frame.
 */
public final class PoseKeypoint {
    public final int index;
    public final float x;
    public final float y;
    public final float score;

    public PoseKeypoint(int index, float x, float y, float score) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.score = score;
    }

    public boolean isVisible(float minConfidence) {
        return score >= minConfidence;
    }

    public boolean isConfident(float minConfidence) {
        return isVisible(minConfidence);
    }
}
