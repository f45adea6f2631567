package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;

/**
 * 球拍类运动（羽毛球、乒乓球、网球）的动作阈值。速度单位是“身体尺度/秒”（见
 * RacketSportActivityEstimator.relativeSpeed），能量和活跃度在 0..1 之间。
 * 乒乓球动作幅度小、步伐少，阈值最低；网球挥拍与跑动最大，阈值最高。
 */
public final class RacketSportMotionProfile {
    public static final RacketSportMotionProfile BADMINTON = new RacketSportMotionProfile("badminton",
            0.55f, 0.45f, 0.60f, 0.50f, 1.15f,
            0.20f, 0.34f, 0.26f,
            0.42f, 0.30f, 0.70f, 0.40f, 0.60f, 0.62f, 0.55f, 1.10f,
            0.78f, 0.45f);
    public static final RacketSportMotionProfile PINGPONG = new RacketSportMotionProfile("pingpong",
            0.45f, 0.30f, 0.40f, 0.40f, 1.20f,
            0.16f, 0.28f, 0.22f,
            0.36f, 0.26f, 0.45f, 0.28f, 0.45f, 0.50f, 0.35f, 0.90f,
            0.70f, 0.30f);
    public static final RacketSportMotionProfile TENNIS = new RacketSportMotionProfile("tennis",
            0.65f, 0.55f, 0.70f, 0.60f, 1.10f,
            0.22f, 0.38f, 0.30f,
            0.48f, 0.34f, 0.80f, 0.50f, 0.70f, 0.72f, 0.65f, 1.25f,
            0.85f, 0.55f);

    @NonNull
    public final String name;
    /** Speed that counts as full activeness for each body part. */
    public final float handFullSpeed;
    public final float legFullSpeed;
    public final float bodyFullSpeed;
    public final float upperFullSpeed;
    public final float coordinatedBoost;
    public final float activeEnergyThreshold;
    public final float burstEnergyThreshold;
    public final float armOnlyEnergyThreshold;
    public final float swingHandSpeed;
    public final float swingActiveness;
    public final float impactLegSpeed;
    public final float impactBodySpeed;
    public final float impactUpperSpeed;
    public final float impactHandSpeed;
    public final float impactReach;
    public final float armOnlyImpactHandSpeed;
    /** Reach (in body scales) beyond which a low stroke is a drive rather than a net shot. */
    public final float driveReach;
    /** Leg or body speed that makes an overhead stroke a smash. */
    public final float smashLegSpeed;

    public RacketSportMotionProfile(@NonNull String name,
                                    float handFullSpeed, float legFullSpeed, float bodyFullSpeed, float upperFullSpeed,
                                    float coordinatedBoost,
                                    float activeEnergyThreshold, float burstEnergyThreshold, float armOnlyEnergyThreshold,
                                    float swingHandSpeed, float swingActiveness,
                                    float impactLegSpeed, float impactBodySpeed, float impactUpperSpeed,
                                    float impactHandSpeed, float impactReach, float armOnlyImpactHandSpeed,
                                    float driveReach, float smashLegSpeed) {
        this.name = name;
        this.handFullSpeed = handFullSpeed;
        this.legFullSpeed = legFullSpeed;
        this.bodyFullSpeed = bodyFullSpeed;
        this.upperFullSpeed = upperFullSpeed;
        this.coordinatedBoost = coordinatedBoost;
        this.activeEnergyThreshold = activeEnergyThreshold;
        this.burstEnergyThreshold = burstEnergyThreshold;
        this.armOnlyEnergyThreshold = armOnlyEnergyThreshold;
        this.swingHandSpeed = swingHandSpeed;
        this.swingActiveness = swingActiveness;
        this.impactLegSpeed = impactLegSpeed;
        this.impactBodySpeed = impactBodySpeed;
        this.impactUpperSpeed = impactUpperSpeed;
        this.impactHandSpeed = impactHandSpeed;
        this.impactReach = impactReach;
        this.armOnlyImpactHandSpeed = armOnlyImpactHandSpeed;
        this.driveReach = driveReach;
        this.smashLegSpeed = smashLegSpeed;
    }

    /** Unknown keys fall back to badminton, the sport the stroke labels are named after. */
    @NonNull
    public static RacketSportMotionProfile forKey(String key) {
        if ("pingpong".equals(key)) {
            return PINGPONG;
        }
        if ("tennis".equals(key)) {
            return TENNIS;
        }
        return BADMINTON;
    }

    /** Hand 45%, legs 25%, body 15%, upper body 15%; each part saturates at its full speed. */
    public float activenessOf(float bodySpeed, float handSpeed, float legSpeed, float upperSpeed) {
        return 0.45f * ratio(handSpeed, handFullSpeed)
                + 0.25f * ratio(legSpeed, legFullSpeed)
                + 0.15f * ratio(bodySpeed, bodyFullSpeed)
                + 0.15f * ratio(upperSpeed, upperFullSpeed);
    }

    /** A swinging hand together with moving legs or a moving body. */
    public boolean isCoordinated(float bodySpeed, float handSpeed, float legSpeed, float upperSpeed) {
        return handSpeed >= swingHandSpeed
                && (legSpeed >= legFullSpeed * 0.5f || bodySpeed >= bodyFullSpeed * 0.5f)
                && upperSpeed >= upperFullSpeed * 0.3f;
    }

    /** A swinging hand while legs and body stay still: waving, not playing. */
    public boolean isArmOnly(float bodySpeed, float handSpeed, float legSpeed, float upperSpeed) {
        return handSpeed >= swingHandSpeed
                && legSpeed < legFullSpeed * 0.3f
                && bodySpeed < bodyFullSpeed * 0.3f;
    }

    public boolean isActive(float activeness, boolean coordinated, boolean armOnly,
                            float bodySpeed, float legSpeed, float upperSpeed) {
        if (armOnly && !coordinated) {
            return false;
        }
        return activeness >= activeEnergyThreshold
                || legSpeed >= legFullSpeed * 0.6f
                || bodySpeed >= bodyFullSpeed * 0.6f
                || upperSpeed >= upperFullSpeed * 0.8f;
    }

    public boolean isBurst(float activeness, boolean coordinated, boolean armOnly) {
        return !armOnly && (activeness >= burstEnergyThreshold * 1.5f
                || coordinated && activeness >= burstEnergyThreshold);
    }

    /**
     * Frame counts are over the 2.2 s signal window. An impact with players in view always
     * counts; otherwise the window needs whole-body activity rather than arm waving alone.
     */
    public boolean isRallyFrame(boolean hasPlayers, int activeFrames, int burstFrames, int armOnlyFrames,
                                int coordinatedFrames, float quality, boolean hasImpact) {
        if (!hasPlayers) {
            return false;
        }
        if (hasImpact) {
            return true;
        }
        if (armOnlyFrames > activeFrames) {
            return false;
        }
        return burstFrames >= 1 && coordinatedFrames >= 1 && quality >= activeEnergyThreshold
                || activeFrames >= 4 && quality >= burstEnergyThreshold;
    }

    public boolean keepsRally(int activeFrames, int armOnlyFrames, float quality) {
        return activeFrames >= 2 && armOnlyFrames <= activeFrames && quality >= armOnlyEnergyThreshold * 0.6f;
    }

    @NonNull
    public RacketStrokeType classifyStroke(boolean notPlaying, boolean highAboveShoulder, boolean highAboveHead,
                                           float wristDistance, float handSpeed, float legSpeed, float bodySpeed,
                                           float upperSpeed, float activeness) {
        if (notPlaying && !highAboveHead) {
            return RacketStrokeType.SERVE;
        }
        if (highAboveHead && (legSpeed >= smashLegSpeed || bodySpeed >= smashLegSpeed
                || handSpeed >= armOnlyImpactHandSpeed)) {
            return RacketStrokeType.SMASH;
        }
        // The caller's highAboveShoulder is true while the wrist is no more than 0.12 body scales
        // above the shoulder line (image y grows downward): a low, short stroke is a net shot.
        if (highAboveShoulder && wristDistance < driveReach && activeness < burstEnergyThreshold * 2f) {
            return RacketStrokeType.NET_SHOT;
        }
        return RacketStrokeType.DRIVE;
    }

    private static float ratio(float value, float full) {
        return full <= 0f ? 0f : Math.min(1f, Math.max(0f, value / full));
    }
}
