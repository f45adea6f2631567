// Stand-in for XPopup's PhotoView (not served): an image view with a settable extra (zoom) matrix.
package com.lxj.xpopup.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix mSuppMatrix = new Matrix();
    private OnMatrixChangedListener mMatrixChangeListener;

    /**
     * This stub handles no touches, so pinch, double-tap and drag zoom do nothing, unlike XPopup's
     * PhotoView.
     */
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
    }

    public void setSuppMatrix(Matrix matrix) {
        mSuppMatrix.set(matrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mSuppMatrix);
        if (mMatrixChangeListener != null) {
            Drawable drawable = getDrawable();
            RectF rect = drawable == null ? new RectF() : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mSuppMatrix.mapRect(rect);
            mMatrixChangeListener.onMatrixChanged(rect);
        }
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }
}
