/*
 * Immutable snapshot of one analyzed frame that can travel through a Parcel. It carries
 * detections, hoop and search regions, the ball trail and spot, court and shot flags, counters and
 * status text. The public constructor copies every rectangle, point, trail entry and the scores
 * array, and wraps both lists in read-only views. writeToParcel and the Parcel constructor handle
 * the fields in one fixed order, so a field added to one must be added to the other at the same
 * position.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parcelable per-frame basketball analysis result.
 */
public final class BasketballShotAnalysisResult implements Parcelable {
    @NonNull
    public final List<BasketballDetection> detections;
    @NonNull
    public final RectF searchRect;
    @NonNull
    public final RectF frameRect;
    @Nullable
    public final RectF hoopRect;
    @Nullable
    public final BasketballDetection ball;
    @NonNull
    public final List<PointF> ballTrail;
    @Nullable
    public final PointF ballSpot;
    public final boolean courtReady;
    public final boolean shotActive;
    public final int state;
    @Nullable
    public final PointF hoopCenter;
    public final boolean courtLocked;
    @Nullable
    public final String statusMessage;
    /**
     * May be null; writeFloatArray and createFloatArray carry a null array through as null.
     */
    @Nullable
    public final float[] scores;
    @Nullable
    public final String debugInfo;
    public final int attempts;
    public final int made;
    /**
     * Never null after unparcelling, because a null string read back becomes empty.
     */
    @NonNull
    public final String label;
    public final int processedFrames;
    public final int totalFrames;
    public final long timestampMs;

    public BasketballShotAnalysisResult(@NonNull List<BasketballDetection> detections, @NonNull RectF searchRect, @NonNull RectF frameRect,
                                        @Nullable RectF hoopRect, @Nullable BasketballDetection ball,
                                        @NonNull List<PointF> ballTrail, @Nullable PointF ballSpot, boolean courtReady,
                                        boolean shotActive,
                                        int state, @Nullable PointF hoopCenter, boolean courtLocked,
                                        @Nullable String statusMessage, @Nullable float[] scores, @Nullable String debugInfo,
                                        int attempts, int made, @NonNull String label, int processedFrames,
                                        int totalFrames, long timestampMs) {
        // The list is wrapped in a read-only view rather than copied, so its elements are the
        // caller's own detection objects.
        this.detections = Collections.unmodifiableList(detections);
        this.searchRect = new RectF(searchRect);
        this.frameRect = new RectF(frameRect);
        this.hoopRect = hoopRect != null ? new RectF(hoopRect) : null;
        // The ball detection is kept by reference, and its box is not copied.
        this.ball = ball;
        // Each trail point is copied before wrapping, unlike the detections.
        this.ballTrail = Collections.unmodifiableList(copyPoints(ballTrail));
        this.ballSpot = ballSpot != null ? new PointF(ballSpot.x, ballSpot.y) : null;
        this.courtReady = courtReady;
        this.shotActive = shotActive;
        this.state = state;
        this.hoopCenter = hoopCenter != null ? new PointF(hoopCenter.x, hoopCenter.y) : null;
        this.courtLocked = courtLocked;
        this.statusMessage = statusMessage;
        this.scores = scores != null ? scores.clone() : null;
        this.debugInfo = debugInfo;
        this.attempts = attempts;
        this.made = made;
        this.label = label;
        this.processedFrames = processedFrames;
        this.totalFrames = totalFrames;
        this.timestampMs = timestampMs;
    }

    private BasketballShotAnalysisResult(@NonNull Parcel in) {
        List<BasketballDetection> parsedDetections = new ArrayList<>();
        // readTypedList uses BasketballDetection.CREATOR, so each element is rebuilt through that
        // class's Parcel constructor.
        in.readTypedList(parsedDetections, BasketballDetection.CREATOR);
        detections = Collections.unmodifiableList(parsedDetections);
        RectF parsedSearchRect = in.readParcelable(RectF.class.getClassLoader());
        RectF parsedFrameRect = in.readParcelable(RectF.class.getClassLoader());
        // Null rectangles read back are replaced with empty ones to keep the non-null contract;
        // hoopRect, ball and the points below may stay null.
        searchRect = parsedSearchRect != null ? parsedSearchRect : new RectF();
        frameRect = parsedFrameRect != null ? parsedFrameRect : new RectF();
        hoopRect = in.readParcelable(RectF.class.getClassLoader());
        ball = in.readParcelable(BasketballDetection.class.getClassLoader());
        List<PointF> parsedTrail = new ArrayList<>();
        in.readTypedList(parsedTrail, PointF.CREATOR);
        ballTrail = Collections.unmodifiableList(parsedTrail);
        ballSpot = in.readParcelable(PointF.class.getClassLoader());
        // Booleans travel as single bytes, with 1 for true, matching writeToParcel.
        courtReady = in.readByte() != 0;
        shotActive = in.readByte() != 0;
        state = in.readInt();
        hoopCenter = in.readParcelable(PointF.class.getClassLoader());
        courtLocked = in.readByte() != 0;
        statusMessage = in.readString();
        scores = in.createFloatArray();
        debugInfo = in.readString();
        attempts = in.readInt();
        made = in.readInt();
        String parsedLabel = in.readString();
        label = parsedLabel != null ? parsedLabel : "";
        processedFrames = in.readInt();
        totalFrames = in.readInt();
        timestampMs = in.readLong();
    }

    public int accuracyPercent() {
        // Rounded percentage: 7 made of 9 attempts is 77.8, which gives 78; zero or negative
        // attempts give 0 instead of dividing.
        return attempts <= 0 ? 0 : Math.round((made * 100f) / attempts);
    }

    public int missedCount() {
        // Clamped at 0 so that made above attempts never gives a negative count.
        return Math.max(0, attempts - made);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field by field.
        dest.writeTypedList(detections);
        dest.writeParcelable(searchRect, flags);
        dest.writeParcelable(frameRect, flags);
        dest.writeParcelable(hoopRect, flags);
        dest.writeParcelable(ball, flags);
        dest.writeTypedList(ballTrail);
        dest.writeParcelable(ballSpot, flags);
        dest.writeByte((byte) (courtReady ? 1 : 0));
        dest.writeByte((byte) (shotActive ? 1 : 0));
        dest.writeInt(state);
        dest.writeParcelable(hoopCenter, flags);
        dest.writeByte((byte) (courtLocked ? 1 : 0));
        dest.writeString(statusMessage);
        dest.writeFloatArray(scores);
        dest.writeString(debugInfo);
        dest.writeInt(attempts);
        dest.writeInt(made);
        dest.writeString(label);
        dest.writeInt(processedFrames);
        dest.writeInt(totalFrames);
        dest.writeLong(timestampMs);
    }

    @NonNull
    public static List<PointF> copyPoints(@NonNull List<PointF> value) {
        // Builds new PointF objects so later changes to the caller's points do not reach the
        // snapshot.
        List<PointF> copy = new ArrayList<>(value.size());
        for (PointF point : value) {
            copy.add(new PointF(point.x, point.y));
        }
        return copy;
    }

    public static final Creator<BasketballShotAnalysisResult> CREATOR = new Creator<BasketballShotAnalysisResult>() {
        @Override
        public BasketballShotAnalysisResult createFromParcel(Parcel in) {
            return new BasketballShotAnalysisResult(in);
        }

        @Override
        public BasketballShotAnalysisResult[] newArray(int size) {
            return new BasketballShotAnalysisResult[size];
        }
    };
}
