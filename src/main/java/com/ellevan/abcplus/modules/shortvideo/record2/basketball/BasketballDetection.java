/*
 * Holds one detector output, a ball, hoop or net identified by kind, with its score and bounding
 * box, and carries it across a Parcel. writeToParcel writes kind, score and box in that order and
 * the private Parcel constructor reads them back in the same order, so both must change together.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class BasketballDetection implements Parcelable {
    public static final int KIND_BALL = 0;
    public static final int KIND_HOOP = 1;
    public static final int KIND_NET = 2;

    public final int kind;
    public final float score;
    @NonNull
    public final RectF box;

    public BasketballDetection(int kind, float score, @NonNull RectF box) {
        this.kind = kind;
        this.score = score;
        this.box = box;
    }

    private BasketballDetection(@NonNull Parcel in) {
        kind = in.readInt();
        score = in.readFloat();
        RectF parsed = in.readParcelable(RectF.class.getClassLoader());
        // A missing box is replaced by an empty RectF so box stays non-null after unparcelling.
        box = parsed != null ? parsed : new RectF();
    }

    public boolean isBall() {
        return kind == KIND_BALL;
    }

    public boolean isHoop() {
        return kind == KIND_HOOP;
    }

    public boolean isNet() {
        return kind == KIND_NET;
    }

    /**
     * Kinds outside 0..2, such as an unexpected value read from a Parcel, are reported invalid,
     * and the three kind checks then all return false.
     */
    public boolean isValid() {
        return kind == KIND_BALL || kind == KIND_HOOP || kind == KIND_NET;
    }

    public float centerX() {
        return box.centerX();
    }

    public float centerY() {
        return box.centerY();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeFloat(score);
        dest.writeParcelable(box, flags);
    }

    public static final Creator<BasketballDetection> CREATOR = new Creator<BasketballDetection>() {
        @Override
        public BasketballDetection createFromParcel(Parcel in) {
            return new BasketballDetection(in);
        }

        @Override
        public BasketballDetection[] newArray(int size) {
            return new BasketballDetection[size];
        }
    };
}
