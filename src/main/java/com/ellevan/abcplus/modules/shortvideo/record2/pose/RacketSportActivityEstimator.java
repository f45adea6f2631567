/*
 * Turns a stream of timestamped pose detections into a racket-sport state, an intensity and
 * quality score, a stroke phase and running stroke counts. Each analyze call filters the persons
 * and matches each one to a Track, whose per-keypoint filters smooth its points. From the offsets
 * that Track stored on the previous frame it derives body, hand, leg and upper speeds, then folds
 * them into one FrameSignal. Signals stay in a deque covering the last SIGNAL_WINDOW_MS, and
 * counts over that window feed the profile's rally tests, a bounded rally score and an idle timer
 * that together drive the state. All timing works on differences from earlier timestamps held in
 * fields, so calls are made in time order and reset clears everything between sessions.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RacketSportActivityEstimator {
    /**
     * Frames older than this, measured from the newest timestamp, leave the window; e.g. at 3200
     * ms a frame stamped 1000 stays, and at 3201 ms it goes.
     */
    public static final long SIGNAL_WINDOW_MS = 2200L;
    /**
     * How long a rally may stay idle, counted from its first idle frame, before the state leaves
     * RALLY.
     */
    public static final long RALLY_TIMEOUT_MS = 2000L;
    /**
     * A Track not updated for more than this is removed, so a person who returns later gets a
     * fresh Track with fresh filters.
     */
    public static final long TRACK_TIMEOUT_MS = 1100L;
    /**
     * After this long without a new stroke, strokeType falls back to NONE while the counters keep
     * their values.
     */
    public static final long STROKE_TIMEOUT_MS = 1800L;
    /**
     * Keypoints below this confidence count as missing for the filters, which then predict instead
     * of measuring.
     */
    public static final float MIN_KEYPOINT_CONFIDENCE = 0.16f;

    /**
     * Sliding window of per-frame signals, oldest first; every window count reads from it.
     */
    public final ArrayDeque<FrameSignal> frames = new ArrayDeque<>();
    /**
     * Tracks persist across calls; each frame matches one to each valid person, and pruneTracks
     * drops them.
     */
    public final ArrayList<Track> tracks = new ArrayList<>();

    public RacketSportState state = RacketSportState.UNKNOWN;
    /**
     * Timestamp of the first frame that failed keepsRally during a rally, or 0 while not idle.
     */
    public long rallyIdleSince;
    /**
     * Rally evidence kept between 0 and 7: plus one per rally frame, minus two otherwise, and
     * RALLY starts at 2.
     */
    public int rallyScore;
    public RacketStrokeType strokeType = RacketStrokeType.NONE;
    public RacketStrokePhase strokePhase = RacketStrokePhase.UNKNOWN;
    public int strokeCount;
    public int serveCount;
    public int smashCount;
    public int netShotCount;
    /**
     * 0 until the first stroke; updateStrokeState reads it to expire strokeType.
     */
    public long lastStrokeTime;

    /**
     * Runs one step of the pipeline and returns a snapshot. The order matters: the frame signal is
     * built with the previous call's state, stroke counters are updated from it before it joins
     * the window, and the window is pruned only after adding, so the current frame always counts.
     * The rally score then moves by +1 or -2; e.g. two rally frames in a row take it from 0 to 2
     * and switch to RALLY, and two non-rally frames bring it back to 0.
     */
    @NonNull
    public RacketSportAnalysisResult analyze(long timestampMs,
                                             @NonNull List<PosePerson> persons,
                                             @NonNull String profileKey) {
        RacketSportMotionProfile profile = RacketSportMotionProfile.forKey(profileKey);
        List<PosePerson> valid = filterValid(persons);
        FrameSignal current = buildFrameSignal(timestampMs, valid, profile);
        updateStrokeState(current, timestampMs);
        frames.addLast(current);
        pruneFrames(timestampMs);

        int playerFrames = countPlayerFrames();
        int activeFrames = countActiveFrames(profile);
        int burstFrames = countBurstFrames(profile);
        int armOnlyFrames = countArmOnlyFrames(profile);
        int coordinatedFrames = countCoordinatedFrames();
        int maxPlayers = maxPlayers();
        float quality = computeQuality();
        // Requires at least two frames with a valid person inside the window, so a single
        // detection does not make players present.
        boolean hasPlayers = playerFrames >= 2 && maxPlayers > 0;

        if (profile.isRallyFrame(hasPlayers, activeFrames, burstFrames, armOnlyFrames, coordinatedFrames, quality, current.hasImpact)) {
            rallyScore = Math.min(7, rallyScore + 1);
        } else {
            rallyScore = Math.max(0, rallyScore - 2);
        }

        // Resolves the starting state from player presence; the branch below then refines any
        // non-RALLY state.
        if (state == RacketSportState.UNKNOWN) {
            state = hasPlayers ? RacketSportState.NOT_STARTED : RacketSportState.UNKNOWN;
        }

        // Outside a rally the state is re-derived each frame: RALLY once the score reaches 2,
        // READY when players show activity or quality is at least 0.18, NOT_STARTED when players
        // are merely present, and UNKNOWN otherwise.
        if (state != RacketSportState.RALLY) {
            if (rallyScore >= 2) {
                state = RacketSportState.RALLY;
                rallyIdleSince = 0L;
            } else if (hasPlayers && (activeFrames > 0 || quality >= 0.18f)) {
                state = RacketSportState.READY;
            } else if (hasPlayers) {
                state = RacketSportState.NOT_STARTED;
            } else {
                state = RacketSportState.UNKNOWN;
            }
        } else if (profile.keepsRally(activeFrames, armOnlyFrames, quality) && hasPlayers) {
            // Passing keepsRally with players present clears the idle timer, so the timeout
            // measures only uninterrupted idle time.
            rallyIdleSince = 0L;
        } else {
            // The first idle frame starts the timer; e.g. idle from 5000 ms, the rally ends on the
            // first idle frame at or after 7000 ms, and the score reset means a new rally needs
            // two more rally frames.
            if (rallyIdleSince <= 0L) {
                rallyIdleSince = timestampMs;
            } else if (timestampMs - rallyIdleSince >= RALLY_TIMEOUT_MS) {
                state = hasPlayers ? RacketSportState.NOT_STARTED : RacketSportState.UNKNOWN;
                rallyScore = 0;
                rallyIdleSince = 0L;
            }
        }

        // Intensity uses the state just updated above; persons.size() below is the raw count
        // before filtering, while maxPlayers counts only valid persons.
        float intensity = computeIntensity(state, quality, playerFrames, activeFrames, armOnlyFrames, maxPlayers);
        return new RacketSportAnalysisResult(
                state,
                intensity,
                quality,
                maxPlayers,
                persons.size(),
                describe(profile, current, quality, playerFrames, activeFrames, burstFrames, armOnlyFrames, coordinatedFrames),
                resolvePhase(current, hasPlayers),
                strokeType,
                strokeCount,
                serveCount,
                smashCount,
                netShotCount
        );
    }

    /**
     * Returns every field to its initial value, including counters, window and tracks, so the next
     * analyze starts as a fresh session.
     */
    public void reset() {
        frames.clear();
        tracks.clear();
        state = RacketSportState.UNKNOWN;
        rallyIdleSince = 0L;
        rallyScore = 0;
        strokeType = RacketStrokeType.NONE;
        strokePhase = RacketStrokePhase.UNKNOWN;
        strokeCount = 0;
        serveCount = 0;
        smashCount = 0;
        netShotCount = 0;
        lastStrokeTime = 0L;
    }

    /**
     * Keeps the persons that pass PosePersonQuality.isStrictlyValid, in their original order, in a
     * new list.
     */
    @NonNull
    public final List<PosePerson> filterValid(@NonNull List<PosePerson> persons) {
        ArrayList<PosePerson> valid = new ArrayList<>();
        for (PosePerson person : persons) {
            if (PosePersonQuality.isStrictlyValid(person)) {
                valid.add(person);
            }
        }
        return valid;
    }

    /**
     * Builds one frame's summary. Track seen flags are cleared first so that matchTrack assigns
     * each track to at most one person in this frame. For each person, speeds are computed only
     * when the matched track was seen before, using the offsets it stored last frame; the track is
     * then updated with this frame's points for the next call. Peaks are taken over persons,
     * counts are summed over persons, and the phase is the highest-ranked one reported.
     */
    @NonNull
    public final FrameSignal buildFrameSignal(long timestampMs,
                                              @NonNull List<PosePerson> persons,
                                              @NonNull RacketSportMotionProfile profile) {
        resetTrackFlags();
        int activeCount = 0;
        float peakScore = 0f;
        float peakHandSpeed = 0f;
        float peakLegSpeed = 0f;
        float peakBodySpeed = 0f;
        float peakUpperSpeed = 0f;
        int burstCount = 0;
        int armOnlyCount = 0;
        int coordinatedCount = 0;
        // Starts at READY whenever someone is present, and UNKNOWN ranks lowest, so a frame with
        // persons never ends with an UNKNOWN phase.
        RacketStrokePhase phase = persons.isEmpty() ? RacketStrokePhase.UNKNOWN : RacketStrokePhase.READY;
        RacketStrokeType detectedStroke = RacketStrokeType.NONE;
        boolean hasImpact = false;

        for (PosePerson person : persons) {
            Track track = matchTrack(person);
            // Captured before update overwrites it; a new track has 0 here, which skips the speed
            // block for its first frame.
            long previousSeen = track.lastSeen;
            FilteredPose pose = track.toFilteredPose(person, timestampMs);
            // The floor keeps speeds finite when the pose scale is tiny; getScale already floors
            // at 0.05, and this raises that to 0.06.
            float scale = Math.max(0.06f, pose.getScale());
            PointSample center = pose.getCenter();
            // Each group averages its visible filtered points; when none is visible, the sample
            // sits on the center and is marked invalid, which makes relativeSpeed return 0 for it.
            PointSample leftHand = averageOrCenter(pose, 9, 19, 21, 17);
            PointSample rightHand = averageOrCenter(pose, 10, 20, 22, 18);
            PointSample leftLeg = averageOrCenter(pose, 15, 23, 25);
            PointSample rightLeg = averageOrCenter(pose, 16, 24, 26);
            PointSample upper = averageOrCenter(pose, 5, 6, 7, 8);
            PointSample head = averageOrCenter(pose, 5, 6);
            PointSample shoulders = averageOrCenter(pose, 11, 12);

            float handSpeed = 0f;
            float leftHandSpeed = 0f;
            float rightHandSpeed = 0f;
            float legSpeed = 0f;
            float bodySpeed = 0f;
            float upperSpeed = 0f;
            if (previousSeen > 0L) {
                // Elapsed seconds clamped to 0.06..0.5; e.g. a 33 ms gap counts as 0.06 s and a
                // 700 ms gap as 0.5 s, so very short gaps do not inflate speeds and long gaps do
                // not shrink them toward zero.
                float dt = Math.max(0.06f, Math.min(0.50f, (timestampMs - previousSeen) / 1000f));
                // Speeds are in body scales per second: a center shift of 0.03 with scale 0.2 over
                // 0.1 s gives 0.03 / 0.2 / 0.1 = 1.5.
                bodySpeed = distance(center.x, center.y, track.x, track.y) / scale / dt;
                // Limb speeds use the change of the limb's offset from the center, so moving the
                // whole body without moving a limb relative to it gives 0.
                leftHandSpeed = relativeSpeed(leftHand, center, track.leftHandDx, track.leftHandDy, track.leftHandValid, scale, dt);
                rightHandSpeed = relativeSpeed(rightHand, center, track.rightHandDx, track.rightHandDy, track.rightHandValid, scale, dt);
                handSpeed = Math.max(leftHandSpeed, rightHandSpeed);
                float leftLegSpeed = relativeSpeed(leftLeg, center, track.leftLegDx, track.leftLegDy, track.leftLegValid, scale, dt);
                float rightLegSpeed = relativeSpeed(rightLeg, center, track.rightLegDx, track.rightLegDy, track.rightLegValid, scale, dt);
                legSpeed = Math.max(leftLegSpeed, rightLegSpeed);
                upperSpeed = relativeSpeed(upper, center, track.upperDx, track.upperDy, track.upperValid, scale, dt);
            }

            peakHandSpeed = Math.max(peakHandSpeed, handSpeed);
            peakLegSpeed = Math.max(peakLegSpeed, legSpeed);
            peakBodySpeed = Math.max(peakBodySpeed, bodySpeed);
            peakUpperSpeed = Math.max(peakUpperSpeed, upperSpeed);

            // Profile thresholds set these flags; the coordinated boost scales activeness before
            // it feeds the peak, active and burst tests.
            boolean coordinated = profile.isCoordinated(bodySpeed, handSpeed, legSpeed, upperSpeed);
            boolean armOnly = profile.isArmOnly(bodySpeed, handSpeed, legSpeed, upperSpeed);
            float activeness = profile.activenessOf(bodySpeed, handSpeed, legSpeed, upperSpeed);
            if (coordinated) {
                activeness *= profile.coordinatedBoost;
            }
            peakScore = Math.max(peakScore, activeness);
            if (profile.isActive(activeness, coordinated, armOnly, bodySpeed, legSpeed, upperSpeed)) {
                activeCount++;
            }
            if (profile.isBurst(activeness, coordinated, armOnly)) {
                burstCount++;
            }
            // A person counts as arm-only only when not also coordinated, so no person lands in
            // both counts.
            if (armOnly && !coordinated) {
                armOnlyCount++;
            }
            if (coordinated) {
                coordinatedCount++;
            }

            // The last argument uses the state from the previous analyze call, because the state
            // is updated only after this signal is built.
            StrokeSignal stroke = track.classifyStroke(
                    timestampMs,
                    center,
                    leftHand,
                    rightHand,
                    head,
                    shoulders,
                    scale,
                    leftHandSpeed,
                    rightHandSpeed,
                    legSpeed,
                    bodySpeed,
                    upperSpeed,
                    activeness,
                    profile,
                    state != RacketSportState.RALLY
            );
            // With several persons, the most advanced phase by phaseRank wins.
            if (phaseRank(stroke.phase) > phaseRank(phase)) {
                phase = stroke.phase;
            }
            // Any detected stroke forces IMPACT; if several persons strike in the same frame, the
            // type from the last one in list order is kept.
            if (stroke.strokeType != RacketStrokeType.NONE) {
                detectedStroke = stroke.strokeType;
                phase = RacketStrokePhase.IMPACT;
                hasImpact = true;
            }
            // Must run after the speed block and classifyStroke, which still need last frame's
            // center and offsets.
            track.update(timestampMs, center, leftHand, rightHand, leftLeg, rightLeg, upper, scale);
        }

        // Runs after matching, so tracks seen this frame carry a fresh lastSeen and survive.
        pruneTracks(timestampMs);
        // Share of active persons, e.g. 1 of 2 gives 0.5; energy below weights the strongest
        // person at 92%, so a 0.8 peak with a 0.5 share gives 0.736 + 0.04 = 0.776.
        float avgScore = persons.isEmpty() ? 0f : clamp01((float) activeCount / persons.size());
        return new FrameSignal(
                timestampMs,
                persons.size(),
                activeCount,
                burstCount,
                armOnlyCount,
                coordinatedCount,
                clamp01(peakScore * 0.92f + avgScore * 0.08f),
                peakBodySpeed,
                peakHandSpeed,
                peakLegSpeed,
                peakUpperSpeed,
                phase,
                detectedStroke,
                hasImpact
        );
    }

    /**
     * Averages the visible points at the given indices; when none is visible, returns the pose center marked invalid.
     */
    @NonNull
    public final PointSample averageOrCenter(@NonNull FilteredPose pose, int... indices) {
        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int index : indices) {
            FilteredPoint point = pose.getPoint(index);
            if (point != null && point.visible) {
                sumX += point.x;
                sumY += point.y;
                count++;
            }
        }
        // Marked invalid so callers skip speeds and offsets for this group, while its position
        // stays usable.
        if (count <= 0) {
            PointSample center = pose.getCenter();
            return new PointSample(center.x, center.y, false);
        }
        return new PointSample(sumX / count, sumY / count, true);
    }

    /**
     * Records the frame's phase. On an impact that carries a stroke type, it bumps strokeCount and
     * at most one of the serve, smash or net-shot counters; other types raise only strokeCount. A
     * frame without players clears phase and type but keeps the counters and lastStrokeTime.
     */
    public final void updateStrokeState(@NonNull FrameSignal current, long timestampMs) {
        if (current.playerCount <= 0) {
            strokePhase = RacketStrokePhase.UNKNOWN;
            strokeType = RacketStrokeType.NONE;
            return;
        }
        strokePhase = current.phase;
        if (current.hasImpact && current.strokeType != RacketStrokeType.NONE) {
            strokeType = current.strokeType;
            lastStrokeTime = timestampMs;
            strokeCount++;
            if (strokeType == RacketStrokeType.SERVE) {
                serveCount++;
            } else if (strokeType == RacketStrokeType.SMASH) {
                smashCount++;
            } else if (strokeType == RacketStrokeType.NET_SHOT) {
                netShotCount++;
            }
            return;
        }
        // Strict comparison: with a stroke at 10000 ms, the type still shows at 11800 ms and is
        // cleared at 11801 ms.
        if (lastStrokeTime > 0L && timestampMs - lastStrokeTime > STROKE_TIMEOUT_MS) {
            strokeType = RacketStrokeType.NONE;
        }
    }

    /**
     * Drops from the front only, since frames are appended in call order; the loop stops at the
     * first frame inside the window.
     */
    public final void pruneFrames(long timestampMs) {
        while (!frames.isEmpty() && timestampMs - frames.peekFirst().timestamp > SIGNAL_WINDOW_MS) {
            frames.removeFirst();
        }
    }

    /**
     * Removes tracks not updated for over TRACK_TIMEOUT_MS; removing through the iterator avoids a
     * concurrent-modification error.
     */
    public final void pruneTracks(long timestampMs) {
        Iterator<Track> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            if (timestampMs - iterator.next().lastSeen > TRACK_TIMEOUT_MS) {
                iterator.remove();
            }
        }
    }

    /**
     * Must precede matching each frame; Track.update sets the flag back to true.
     */
    public final void resetTrackFlags() {
        for (Track track : tracks) {
            track.seen = false;
        }
    }

    /**
     * Greedy nearest match in person order: each person takes the closest unseen track whose
     * stored center lies within max(0.11, 0.9 × its scale), e.g. 0.198 for scale 0.22 and 0.11 for
     * scale 0.1. The detector's raw center is compared with the track's filtered center. When no
     * track qualifies, a new one is added and returned, so every person gets a track.
     */
    @NonNull
    public final Track matchTrack(@NonNull PosePerson person) {
        float px = person.getCenterX();
        float py = person.getCenterY();
        Track bestTrack = null;
        float bestDistance = Float.MAX_VALUE;
        for (Track track : tracks) {
            if (track.seen) {
                continue;
            }
            float distance = distance(px, py, track.x, track.y);
            float maxDistance = Math.max(0.11f, track.scale * 0.9f);
            if (distance < maxDistance && distance < bestDistance) {
                bestTrack = track;
                bestDistance = distance;
            }
        }
        if (bestTrack != null) {
            return bestTrack;
        }
        Track created = new Track();
        tracks.add(created);
        return created;
    }

    /**
     * Counts window frames with at least one valid person, the current frame included.
     */
    public final int countPlayerFrames() {
        int count = 0;
        for (FrameSignal frame : frames) {
            if (frame.playerCount > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The active, burst and arm-only counts each need a nonzero per-frame count and a frame energy
     * at or above the profile's threshold for that kind.
     */
    public final int countActiveFrames(@NonNull RacketSportMotionProfile profile) {
        int count = 0;
        for (FrameSignal frame : frames) {
            if (frame.activeCount > 0 && frame.energy >= profile.activeEnergyThreshold) {
                count++;
            }
        }
        return count;
    }

    public final int countBurstFrames(@NonNull RacketSportMotionProfile profile) {
        int count = 0;
        for (FrameSignal frame : frames) {
            if (frame.burstCount > 0 && frame.energy >= profile.burstEnergyThreshold) {
                count++;
            }
        }
        return count;
    }

    public final int countArmOnlyFrames(@NonNull RacketSportMotionProfile profile) {
        int count = 0;
        for (FrameSignal frame : frames) {
            if (frame.armOnlyCount > 0 && frame.energy >= profile.armOnlyEnergyThreshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts frames where someone moved in a coordinated way and nobody moved arm-only; this test
     * uses no energy threshold.
     */
    public final int countCoordinatedFrames() {
        int count = 0;
        for (FrameSignal frame : frames) {
            if (frame.coordinatedCount > 0 && frame.armOnlyCount <= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Largest valid-person count in any window frame; 0 when the window is empty.
     */
    public final int maxPlayers() {
        int max = 0;
        for (FrameSignal frame : frames) {
            max = Math.max(max, frame.playerCount);
        }
        return max;
    }

    /**
     * Blends mean energy, peak energy and the share of frames with any active person at
     * 0.55/0.30/0.15; e.g. mean 0.4, peak 0.8 and half the frames active give 0.22 + 0.24 + 0.075
     * = 0.535. Unlike countActiveFrames, the share ignores the energy threshold.
     */
    public final float computeQuality() {
        if (frames.isEmpty()) {
            return 0f;
        }
        int count = 0;
        float total = 0f;
        float peak = 0f;
        int activeFrames = 0;
        for (FrameSignal frame : frames) {
            total += frame.energy;
            peak = Math.max(peak, frame.energy);
            if (frame.activeCount > 0) {
                activeFrames++;
            }
            count++;
        }
        float avg = count == 0 ? 0f : total / count;
        float activeRatio = count == 0 ? 0f : (float) activeFrames / count;
        return clamp01(avg * 0.55f + peak * 0.30f + activeRatio * 0.15f);
    }

    /**
     * The baseline saturates at 8 player frames, 5 active, 4 arm-only and 2 players, giving at
     * most 0.76. RALLY adds 0.32 and 0.44 of quality, so a full baseline is clamped to 1, and
     * READY uses 0.34, 70% of the baseline and 0.28 of quality. NOT_STARTED rises with player
     * frames and with lower quality, from 0.42 up to 0.96, and UNKNOWN is fixed at 0.2.
     */
    public final float computeIntensity(@NonNull RacketSportState state,
                                        float quality,
                                        int playerFrames,
                                        int activeFrames,
                                        int armOnlyFrames,
                                        int maxPlayers) {
        float playerScore = clamp01(playerFrames / 8f) * 0.22f;
        float activeScore = clamp01(activeFrames / 5f) * 0.24f;
        float strokeScore = clamp01(armOnlyFrames / 4f) * 0.20f;
        float multiScore = clamp01(maxPlayers / 2f) * 0.10f;
        float baseline = playerScore + activeScore + strokeScore + multiScore;
        if (state == RacketSportState.RALLY) {
            return clamp01(0.32f + baseline + quality * 0.44f);
        }
        if (state == RacketSportState.READY) {
            return clamp01(0.34f + baseline * 0.7f + quality * 0.28f);
        }
        if (state == RacketSportState.NOT_STARTED) {
            return clamp01(0.42f + clamp01(playerFrames / 8f) * 0.32f + (1f - quality) * 0.22f);
        }
        return 0.2f;
    }

    /**
     * The current phase is UNKNOWN only when the frame had no valid person. The stored strokePhase
     * is then used, and because updateStrokeState sets it to UNKNOWN for such frames, the result
     * is READY while the window still holds players.
     */
    @NonNull
    public final RacketStrokePhase resolvePhase(@NonNull FrameSignal current, boolean hasPlayers) {
        if (!hasPlayers) {
            return RacketStrokePhase.UNKNOWN;
        }
        RacketStrokePhase currentPhase = current.phase;
        if (currentPhase != RacketStrokePhase.UNKNOWN) {
            return currentPhase;
        }
        return strokePhase == RacketStrokePhase.UNKNOWN ? RacketStrokePhase.READY : strokePhase;
    }

    /**
     * Orders phases so the most advanced one per frame can be picked: IMPACT ranks highest, and
     * UNKNOWN or any unlisted value ranks lowest.
     */
    public final int phaseRank(@NonNull RacketStrokePhase phase) {
        switch (phase) {
            case IMPACT:
                return 5;
            case FOLLOW_THROUGH:
                return 4;
            case BACKSWING:
                return 3;
            case READY:
                return 2;
            case FINISHED:
                return 1;
            case UNKNOWN:
            default:
                return 0;
        }
    }

    /**
     * Builds a one-line debug text: quality is printed under energy, the window counts are joined
     * as player/active/burst, and peak speeds are printed as hand/leg/body/upper with two
     * decimals. Locale.US fixes the decimal separator to a point.
     */
    @NonNull
    public final String describe(@NonNull RacketSportMotionProfile profile,
                                 @NonNull FrameSignal current,
                                 float quality,
                                 int playerFrames,
                                 int activeFrames,
                                 int burstFrames,
                                 int armOnlyFrames,
                                 int coordinatedFrames) {
        return "profile=" + profile.name
                + ", players=" + current.playerCount
                + ", active=" + current.activeCount
                + ", burst=" + current.burstCount
                + ", energy=" + String.format(Locale.US, "%.2f", quality)
                + ", frames=" + playerFrames + "/" + activeFrames + "/" + burstFrames
                + ", coord=" + armOnlyFrames
                + ", armOnly=" + coordinatedFrames
                + ", phase=" + current.phase
                + ", stroke=" + current.strokeType
                + ", speed=" + String.format(Locale.US, "%.2f/%.2f/%.2f/%.2f",
                current.peakHandSpeed, current.peakLegSpeed, current.peakBodySpeed, current.peakUpperSpeed);
    }

    /**
     * Returns 0 unless the point is visible now and its offset was stored last frame; otherwise it
     * gives the offset change per scale per second, e.g. an offset moving by 0.04 with scale 0.2
     * over 0.1 s gives 2.0.
     */
    public final float relativeSpeed(@NonNull PointSample point,
                                     @NonNull PointSample center,
                                     float previousDx,
                                     float previousDy,
                                     boolean previousValid,
                                     float scale,
                                     float dt) {
        if (!point.valid || !previousValid) {
            return 0f;
        }
        float dx = point.x - center.x;
        float dy = point.y - center.y;
        return distance(dx, dy, previousDx, previousDy) / scale / dt;
    }

    /**
     * Euclidean distance in the pose's coordinate space.
     */
    public final float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Bounds blended scores and ratios to [0,1].
     */
    public final float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    /**
     * Immutable per-frame summary held in the window; counts are per person, and energy and peaks
     * come from buildFrameSignal.
     */
    public static final class FrameSignal {
        public final long timestamp;
        public final int playerCount;
        public final int activeCount;
        public final int burstCount;
        public final int armOnlyCount;
        public final int coordinatedCount;
        public final float energy;
        public final float peakBodySpeed;
        public final float peakHandSpeed;
        public final float peakLegSpeed;
        public final float peakUpperSpeed;
        public final RacketStrokePhase phase;
        public final RacketStrokeType strokeType;
        public final boolean hasImpact;

        public FrameSignal(long timestamp,
                           int playerCount,
                           int activeCount,
                           int burstCount,
                           int armOnlyCount,
                           int coordinatedCount,
                           float energy,
                           float peakBodySpeed,
                           float peakHandSpeed,
                           float peakLegSpeed,
                           float peakUpperSpeed,
                           @NonNull RacketStrokePhase phase,
                           @NonNull RacketStrokeType strokeType,
                           boolean hasImpact) {
            this.timestamp = timestamp;
            this.playerCount = playerCount;
            this.activeCount = activeCount;
            this.burstCount = burstCount;
            this.armOnlyCount = armOnlyCount;
            this.coordinatedCount = coordinatedCount;
            this.energy = energy;
            this.peakBodySpeed = peakBodySpeed;
            this.peakHandSpeed = peakHandSpeed;
            this.peakLegSpeed = peakLegSpeed;
            this.peakUpperSpeed = peakUpperSpeed;
            this.phase = phase;
            this.strokeType = strokeType;
            this.hasImpact = hasImpact;
        }
    }

    /**
     * A position plus whether visible points produced it; invalid samples still carry a fallback
     * position.
     */
    public static final class PointSample {
        public final float x;
        public final float y;
        public final boolean valid;

        public PointSample(float x, float y, boolean valid) {
            this.x = x;
            this.y = y;
            this.valid = valid;
        }
    }

    /**
     * One person's classifyStroke result: the track's current phase and a stroke type that is NONE
     * except on a detected impact.
     */
    public static final class StrokeSignal {
        public final RacketStrokePhase phase;
        public final RacketStrokeType strokeType;

        public StrokeSignal(@NonNull RacketStrokePhase phase, @NonNull RacketStrokeType strokeType) {
            this.phase = phase;
            this.strokeType = strokeType;
        }
    }

    /**
     * A smoothed keypoint: visible is false for points never measured or missing longer than
     * STALE_MS, and score is the last confident score, reduced on missing frames.
     */
    public static final class FilteredPoint {
        public final float x;
        public final float y;
        public final float score;
        public final boolean visible;

        public FilteredPoint(float x, float y, float score, boolean visible) {
            this.x = x;
            this.y = y;
            this.score = score;
            this.visible = visible;
        }
    }

    /**
     * Per-keypoint smoother with a constant-velocity prediction and a single variance shared by x
     * and y, similar in form to a one-dimensional Kalman filter. Each call predicts from the last
     * velocity, then either blends in a confident measurement or returns the prediction.
     */
    public static final class KeypointFilter {
        public static final long STALE_MS = 280L;
        public static final float PROCESS_NOISE = 0.012f;
        public static final float MEASUREMENT_NOISE = 0.038f;

        public float x;
        public float y;
        public float vx;
        public float vy;
        /**
         * Uncertainty of the estimate: it grows with time during prediction and shrinks with each
         * measurement, floored at 0.006.
         */
        public float variance = 1f;
        public float score;
        public long lastTime;
        /**
         * Time of the last confident measurement, used only for the staleness check.
         */
        public long lastValidTime;
        public boolean initialized;

        private KeypointFilter() {}

        @NonNull
        public FilteredPoint filter(@Nullable PoseKeypoint keypoint, long timestampMs) {
            // 0 on the very first call, which disables prediction and velocity updates; otherwise
            // clamped to 0.01..0.5 s.
            float dt = lastTime <= 0L ? 0f : Math.max(0.01f, Math.min(0.50f, (timestampMs - lastTime) / 1000f));
            // Predict with the last velocity before blending in a new measurement.
            if (initialized && dt > 0f) {
                x = clamp01(x + vx * dt);
                y = clamp01(y + vy * dt);
                variance += PROCESS_NOISE * dt;
            }
            if (keypoint != null && keypoint.isConfident(MIN_KEYPOINT_CONFIDENCE)) {
                // The first confident sample is taken as is, with zero velocity and a moderate
                // variance.
                if (!initialized) {
                    x = keypoint.x;
                    y = keypoint.y;
                    vx = 0f;
                    vy = 0f;
                    variance = 0.12f;
                    initialized = true;
                } else {
                    float previousX = x;
                    float previousY = y;
                    // A gain near 1 trusts the measurement and near 0 trusts the prediction; e.g.
                    // after the first sample (variance 0.12) and a 0.1 s gap, variance becomes
                    // 0.1212, the gain is 0.1212 / 0.1592 ≈ 0.76, and variance drops to about
                    // 0.029.
                    float gain = variance / (variance + MEASUREMENT_NOISE);
                    x = clamp01(x + gain * (keypoint.x - x));
                    y = clamp01(y + gain * (keypoint.y - y));
                    if (dt > 0f) {
                        // Velocity blends 62% of the old value with 38% of the corrected motion
                        // over dt, which damps jitter.
                        vx = vx * 0.62f + 0.38f * ((x - previousX) / dt);
                        vy = vy * 0.62f + 0.38f * ((y - previousY) / dt);
                    }
                    variance = Math.max(0.006f, variance * (1f - gain));
                }
                score = keypoint.score;
                lastValidTime = timestampMs;
                lastTime = timestampMs;
                return new FilteredPoint(x, y, score, true);
            }

            // Missing measurement: keep the prediction visible only for a short while.
            lastTime = timestampMs;
            // Stays visible for up to STALE_MS after the last confident sample while the position
            // drifts with the predicted velocity. The returned score is 55% of the stored one, and
            // the stored score is not changed, so it does not shrink further on later misses.
            boolean visible = initialized && timestampMs - lastValidTime <= STALE_MS;
            return new FilteredPoint(x, y, score * 0.55f, visible);
        }

        /**
         * Keeps predicted and corrected coordinates inside [0,1].
         */
        public final float clamp01(float value) {
            if (value < 0f) {
                return 0f;
            }
            if (value > 1f) {
                return 1f;
            }
            return value;
        }
    }

    /**
     * A person paired with one filtered point per keypoint index from its Track.
     */
    public static final class FilteredPose {
        public final PosePerson person;
        public final FilteredPoint[] points;

        public FilteredPose(@NonNull PosePerson person, @NonNull FilteredPoint[] points) {
            this.person = person;
            this.points = points;
        }

        /**
         * Out-of-range indices return null, which callers treat like an invisible point.
         */
        @Nullable
        public FilteredPoint getPoint(int index) {
            if (index < 0 || index >= points.length) {
                return null;
            }
            return points[index];
        }

        /**
         * Averages the visible points; when none is visible it returns (0,0) marked invalid,
         * unlike averageOrCenter.
         */
        @NonNull
        public final PointSample averageOf(int... indices) {
            float sumX = 0f;
            float sumY = 0f;
            int count = 0;
            for (int index : indices) {
                FilteredPoint point = getPoint(index);
                if (point == null || !point.visible) {
                    continue;
                }
                sumX += point.x;
                sumY += point.y;
                count++;
            }
            if (count <= 0) {
                return new PointSample(0f, 0f, false);
            }
            return new PointSample(sumX / count, sumY / count, true);
        }

        /**
         * Tries points 11 and 12, then 5, 6, 11 and 12, then the person's own center; the last
         * fallback is marked valid, so the result is always valid.
         */
        @NonNull
        public PointSample getCenter() {
            PointSample hips = averageOf(11, 12);
            if (hips.valid) {
                return hips;
            }
            PointSample shoulders = averageOf(5, 6, 11, 12);
            if (shoulders.valid) {
                return shoulders;
            }
            return new PointSample(person.getCenterX(), person.getCenterY(), true);
        }

        /**
         * Vertical distance between the average of points 5 and 6 and the average of the second
         * group, at least 0.05; when either group has no visible point it falls back to the
         * person's body height.
         */
        public float getScale() {
            PointSample shoulders = averageOf(5, 6);
            PointSample hips = averageOf(15, 16, 23, 24, 25, 26);
            if (shoulders.valid && hips.valid) {
                return Math.max(0.05f, Math.abs(hips.y - shoulders.y));
            }
            return Math.max(0.05f, person.getBodyHeight());
        }
    }

    /**
     * Per-person state that persists across frames: keypoint filters, last center and scale, limb
     * offsets used for speeds, and the stroke phase machine.
     */
    public static final class Track {
        /**
         * One filter per keypoint index 0 to 32, all created in the constructor, so toFilteredPose
         * never meets a null entry.
         */
        public final KeypointFilter[] filters = new KeypointFilter[33];

        /**
         * 0 until the first update, which tells buildFrameSignal to skip speeds.
         */
        public long lastSeen;
        /**
         * Set by update and cleared by resetTrackFlags, so a track matches at most one person per
         * frame.
         */
        public boolean seen;
        /**
         * A new track's center and scale are overwritten by update in the same buildFrameSignal
         * iteration, before matchTrack can compare against them.
         */
        public float x = 0.5f;
        public float y = 0.5f;
        public float scale = 0.22f;
        /**
         * Limb offsets from the center at the last update; a false valid flag makes relativeSpeed
         * return 0 next frame, while the old offset values are left in place.
         */
        public float leftHandDx;
        public float leftHandDy;
        public float rightHandDx;
        public float rightHandDy;
        public float leftLegDx;
        public float leftLegDy;
        public float rightLegDx;
        public float rightLegDy;
        public float upperDx;
        public float upperDy;
        public boolean leftHandValid;
        public boolean rightHandValid;
        public boolean leftLegValid;
        public boolean rightLegValid;
        public boolean upperValid;

        /**
         * Current state of the stroke phase machine, advanced by classifyStroke.
         */
        public RacketStrokePhase phase = RacketStrokePhase.READY;
        public long phaseSince;
        /**
         * Time of the last detected impact, used for the 650 ms cooldown; starts at 0.
         */
        public long lastImpact;

        public Track() {
            for (int index = 0; index < filters.length; index++) {
                filters[index] = new KeypointFilter();
            }
        }

        /**
         * Runs every keypoint filter once per frame, missing keypoints included, so predictions
         * and staleness move forward even when the detector drops points.
         */
        @NonNull
        public FilteredPose toFilteredPose(@NonNull PosePerson person, long timestampMs) {
            FilteredPoint[] filtered = new FilteredPoint[33];
            for (int index = 0; index < filtered.length; index++) {
                filtered[index] = filters[index].filter(person.getKeypoint(index), timestampMs);
            }
            return new FilteredPose(person, filtered);
        }

        /**
         * Stores this frame's center, scale and limb offsets for the next frame's speeds, and
         * marks the track seen.
         */
        public void update(long timestampMs,
                           @NonNull PointSample center,
                           @NonNull PointSample leftHand,
                           @NonNull PointSample rightHand,
                           @NonNull PointSample leftLeg,
                           @NonNull PointSample rightLeg,
                           @NonNull PointSample upper,
                           float scale) {
            this.x = center.x;
            this.y = center.y;
            this.scale = scale;
            if (leftHand.valid) {
                this.leftHandDx = leftHand.x - center.x;
                this.leftHandDy = leftHand.y - center.y;
                this.leftHandValid = true;
            } else {
                this.leftHandValid = false;
            }
            if (rightHand.valid) {
                this.rightHandDx = rightHand.x - center.x;
                this.rightHandDy = rightHand.y - center.y;
                this.rightHandValid = true;
            } else {
                this.rightHandValid = false;
            }
            if (leftLeg.valid) {
                this.leftLegDx = leftLeg.x - center.x;
                this.leftLegDy = leftLeg.y - center.y;
                this.leftLegValid = true;
            } else {
                this.leftLegValid = false;
            }
            if (rightLeg.valid) {
                this.rightLegDx = rightLeg.x - center.x;
                this.rightLegDy = rightLeg.y - center.y;
                this.rightLegValid = true;
            } else {
                this.rightLegValid = false;
            }
            if (upper.valid) {
                this.upperDx = upper.x - center.x;
                this.upperDy = upper.y - center.y;
                this.upperValid = true;
            } else {
                this.upperValid = false;
            }
            this.lastSeen = timestampMs;
            this.seen = true;
        }

        /**
         * Stroke detection plus a phase state machine for one person. An impact needs a fast hand
         * far enough from the center, together with leg, body or upper-body speed over the
         * profile's impact thresholds or a hand speed over the arm-only impact threshold. It also
         * needs racket activity and 650 ms since the last impact, after which the profile chooses
         * the type. Otherwise no type is returned and the phase advances by time and activity.
         */
        @NonNull
        public StrokeSignal classifyStroke(long timestampMs,
                                           @NonNull PointSample center,
                                           @NonNull PointSample leftHand,
                                           @NonNull PointSample rightHand,
                                           @NonNull PointSample eyeCenter,
                                           @NonNull PointSample shoulderCenter,
                                           float scale,
                                           float leftHandSpeed,
                                           float rightHandSpeed,
                                           float legSpeed,
                                           float bodySpeed,
                                           float upperSpeed,
                                           float activeness,
                                           @NonNull RacketSportMotionProfile profile,
                                           boolean notPlaying) {
            // The faster hand is treated as the striking one, and ties pick the left hand.
            PointSample wrist = leftHandSpeed >= rightHandSpeed ? leftHand : rightHand;
            PointSample racket = leftHandSpeed >= rightHandSpeed ? rightHand : leftHand;
            float handSpeed = Math.max(leftHandSpeed, rightHandSpeed);

            // Fall back to the slower hand when the faster one is not visible.
            if (!wrist.valid && racket.valid) {
                // E.g. an invisible left hand has speed 0; if the visible right hand is also at 0,
                // the tie picks left first, then this swaps to right.
                handSpeed = Math.min(leftHandSpeed, rightHandSpeed);
                PointSample temp = wrist;
                wrist = racket;
                racket = temp;
            }
            // Without a visible hand and valid head and shoulder samples, the phase resets to
            // UNKNOWN and no stroke is reported; the next frame can start again from UNKNOWN.
            if (!wrist.valid || !eyeCenter.valid || !shoulderCenter.valid) {
                phase = RacketStrokePhase.UNKNOWN;
                return new StrokeSignal(phase, RacketStrokeType.NONE);
            }

            float shoulderY = shoulderCenter.y;
            float eyeY = eyeCenter.y;
            float wristY = wrist.y;
            // Reach in body scales, e.g. 0.3 from the center with scale 0.2 gives 1.5.
            float wristDistance = distance(wrist.x, wrist.y, center.x, center.y) / scale;
            // True when the hand's y is below the head sample's y by more than 0.04 scales; the
            // next flag is true when the hand's y exceeds the shoulder y minus 0.12 scales.
            boolean highAboveHead = (wristY - eyeY) / scale < -0.04f;
            boolean highAboveShoulder = (wristY - shoulderY) / scale > -0.12f;
            boolean racketActive = handSpeed >= profile.swingHandSpeed || activeness >= profile.swingActiveness;
            boolean fullBodyTransition = legSpeed >= profile.impactLegSpeed || bodySpeed >= profile.impactBodySpeed || upperSpeed >= profile.impactUpperSpeed;
            boolean directImpact = handSpeed >= profile.impactHandSpeed && wristDistance >= profile.impactReach && (fullBodyTransition || handSpeed >= profile.armOnlyImpactHandSpeed);

            RacketStrokeType detectedType = RacketStrokeType.NONE;
            // A 650 ms cooldown: an impact at 1000 ms blocks new ones until 1650 ms, so one swing
            // seen over several frames counts once.
            if (directImpact && racketActive && timestampMs - lastImpact >= 650L) {
                detectedType = profile.classifyStroke(notPlaying, highAboveShoulder, highAboveHead, wristDistance, handSpeed, legSpeed, bodySpeed, upperSpeed, activeness);
                lastImpact = timestampMs;
                phase = RacketStrokePhase.IMPACT;
                phaseSince = timestampMs;
                return new StrokeSignal(phase, detectedType);
            }

            switch (phase) {
                case READY:
                case FINISHED:
                case UNKNOWN:
                    // From idle phases, a backswing starts on impact-like motion with hand speed
                    // of at least 0.42 that failed the racket-activity or cooldown test. Calm
                    // frames (activeness below 0.18 and hand below 0.34) set READY, and any other
                    // frame leaves the phase unchanged.
                    if (directImpact && handSpeed >= 0.42f) {
                        phase = RacketStrokePhase.BACKSWING;
                        phaseSince = timestampMs;
                    } else if (activeness < 0.18f && handSpeed < 0.34f) {
                        phase = RacketStrokePhase.READY;
                        phaseSince = timestampMs;
                    }
                    break;
                case BACKSWING:
                    // A backswing with no impact ends as FINISHED after more than 900 ms, once
                    // activeness drops below 0.22.
                    if (timestampMs - phaseSince > 900L && activeness < 0.22f) {
                        phase = RacketStrokePhase.FINISHED;
                        phaseSince = timestampMs;
                    }
                    break;
                case IMPACT:
                    // The phase stays IMPACT for at least 120 ms; frames in that span report
                    // IMPACT without a stroke type, so counters are not bumped again.
                    if (timestampMs - phaseSince >= 120L) {
                        phase = RacketStrokePhase.FOLLOW_THROUGH;
                        phaseSince = timestampMs;
                    }
                    break;
                case FOLLOW_THROUGH:
                    // && binds tighter than ||: the phase finishes after 300 ms once calm
                    // (activeness below 0.24 and hand below 0.38), or after 900 ms regardless.
                    if (timestampMs - phaseSince >= 300L && activeness < 0.24f && handSpeed < 0.38f
                            || timestampMs - phaseSince >= 900L) {
                        phase = RacketStrokePhase.FINISHED;
                        phaseSince = timestampMs;
                    }
                    break;
                default:
                    break;
            }
            return new StrokeSignal(phase, RacketStrokeType.NONE);
        }

        /**
         * Same Euclidean distance as the outer class, available inside this static nested class.
         */
        public final float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
