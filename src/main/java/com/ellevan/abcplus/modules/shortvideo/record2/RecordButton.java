/*
 * Draws a circular record control: a filled inner shape that morphs from a circle into a smaller
 * rounded square as pressProgress goes from 0 to 1, a white outer ring, and an optional coloured
 * arc that sweeps clockwise from the top. recordAnimator runs a 200 ms press morph and then a
 * sweep to 360 degrees. releaseAnimator brings the shape back and clears the arc. Both animators
 * write the shared fields pressProgress and sweepAngle, and onDraw reads them. A tap (down then
 * up) reports to the listener and may start recordAnimator. startRecord, reset and setClickable
 * drive the animators from outside.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.R;

public class RecordButton extends View {
    public static final String TAG = "RecordButton";
    /**
     * Dimensions are read from the RecordButton styleable by index (0, 1, 2 and 4) in the
     * constructor, and each is 0 when its attribute is unset.
     */
    public float innerRadius, innerRadiusPress, outerRadius, outerStrokeWidth;
    public int viewWidth, viewHeight;
    public Paint paint;

    /**
     * The sweep animator's length is read from this value whenever recordAnimator is built, by the
     * constructor or by setRecordConfig.
     */
    public int recordDurationMs = 18000000;
    public AnimatorSet recordAnimator;
    public AnimatorSet releaseAnimator;

    /**
     * sweepAngle is in degrees, from 0 to 360. pressProgress is a 0 to 1 factor that blends
     * innerRadius toward innerRadiusPress.
     */
    public float sweepAngle = 0f, pressProgress = 0f;
    public boolean pressing = false;

    @ColorRes
    public int progressColorId = R.color.red, innerColorId = R.color.white;
    public boolean clickable = true;

    /**
     * Wall-clock time of ACTION_DOWN. It is used only to compute the press durations that are
     * logged on up or cancel.
     */
    public long pressStartTime = 0L;

    public OnRecordTouchListener listener;

    /**
     * 是否显示进度
     */
    public boolean showProgress = true;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordButton);
        innerRadius = typedArray.getDimension(0, 0);
        innerRadiusPress = typedArray.getDimension(1, 0);
        outerRadius = typedArray.getDimension(2, 0);
        outerStrokeWidth = typedArray.getDimension(4, 0);

        Log.i(TAG, "innerRadius=" + innerRadius
                + ";innerRadiusPress="+innerRadiusPress+";outRadius"+outerRadius+";outStrokeWidth="+outerStrokeWidth);
        // The TypedArray is recycled only after all reads. initPaint then builds both animators,
        // so they are non-null for the rest of the view's life.
        typedArray.recycle();
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        initRecordAnimator();
        initReleaseAnimator();
    }

    /**
     * Builds the animator only when the field is null, so a rebuild must clear it first, as
     * setRecordConfig does.
     */
    public final void initRecordAnimator() {
        if (recordAnimator == null) {
            ValueAnimator pressAnimator = ValueAnimator.ofFloat(0, 1);
            pressAnimator.setDuration(200);
            pressAnimator.setInterpolator(new LinearInterpolator());
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    pressProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360);
            valueAnimator.setInterpolator(new LinearInterpolator());
            // 200毫秒是执行上面 pressAnimator 所需时间
            valueAnimator.setDuration(recordDurationMs - 200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            // The press phase runs before the sweep, so the total equals recordDurationMs. For
            // example, 15000 ms gives 200 ms of morph and then 14800 ms of sweep. A duration below
            // 200 would give the sweep a negative length, which ValueAnimator.setDuration rejects.
            recordAnimator = new AnimatorSet();
            recordAnimator.play(pressAnimator).before(valueAnimator);
        }
    }

    public final void initReleaseAnimator() {
        if (releaseAnimator == null) {
            // Always animates from 1 to 0, whatever pressProgress was before, and zeroes the arc
            // on every frame.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(100);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    pressProgress = (float) animation.getAnimatedValue();
                    sweepAngle = 0;
                    invalidate();
                }
            });
            releaseAnimator = new AnimatorSet();
            releaseAnimator.playTogether(valueAnimator);
        }

    }

    public void startReleaseAnimation() {
        // Cancelling leaves sweepAngle where it stopped until the first release frame resets it.
        if (recordAnimator != null && recordAnimator.isRunning()) {
            recordAnimator.cancel();
        }
        releaseAnimator.start();
    }

    public void setRecordConfig(boolean showProgress, int durationMillis) {
        this.showProgress = showProgress;
        this.recordDurationMs = durationMillis;
        // The running animator is stopped before the field is replaced, so the old sweep no longer
        // updates the shared fields.
        if (recordAnimator != null && recordAnimator.isRunning()) {
            recordAnimator.cancel();
        }
        recordAnimator = null;
        initRecordAnimator();
    }

    public void startRecord() {
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
        // Clearing pressing means an ACTION_UP from a touch already in progress will not call
        // onClick.
        pressing = false;
        // Starts only when idle, so repeated calls do not restart the sweep from zero.
        if (recordAnimator != null && !recordAnimator.isRunning()) {
            recordAnimator.start();
        }
    }

    public void reset() {
        if (recordAnimator != null && recordAnimator.isRunning()) {
            recordAnimator.cancel();
        }
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
        // Cancelling does not restore the drawn values, so they are zeroed here and a redraw is
        // requested.
        pressing = false;
        pressProgress = 0f;
        sweepAngle = 0f;
        invalidate();
    }

    @Override
    public boolean isClickable() {
        // Reports this view's own flag, which onTouchEvent checks, not the flag stored by View.
        return this.clickable;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        paint.setColor(getResources().getColor(innerColorId));
        paint.setStyle(Paint.Style.FILL);
        // Blends linearly between the two radii. For example, with innerRadius 30,
        // innerRadiusPress 20 and progress 0.5, the radius is 25.
        float innerRadius = pressProgress * (innerRadiusPress - this.innerRadius) + this.innerRadius;
        // viewWidth / 2 is integer division, so on odd sizes the centre rounds down.
        RectF rf = new RectF(viewWidth / 2 - innerRadius, viewHeight / 2 - innerRadius, viewWidth / 2 + innerRadius, viewHeight / 2 + innerRadius);
        //6 is roundRectRadius
        float roundRectRadius = (float) (int) (innerRadius - pressProgress * (innerRadius - 6));
        canvas.drawRoundRect(rf, roundRectRadius, roundRectRadius, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerStrokeWidth);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, outerRadius, paint);
        if (showProgress) {
            // 是否需要展示进度条
            paint.setColor(getResources().getColor(progressColorId));
            // Starts at -90 degrees (twelve o'clock) and is drawn over the white ring with the
            // same stroke width and radius.
            canvas.drawArc(new RectF(viewWidth / 2 - outerRadius, viewHeight / 2 - outerRadius,
                            viewWidth / 2 + outerRadius, viewHeight / 2 + outerRadius),
                    -90, sweepAngle, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not clickable, events are ignored, yet they are still consumed because the method
        // returns true.
        if (this.clickable) {
            long duration;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressing = true;
                    pressStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 按下事件和抬起事件被拦截的时候，会接收到这个消息
                    if (pressing) {
                        duration = Math.max(0, System.currentTimeMillis() - pressStartTime);
                        Log.i(TAG, "touch canceled, pressDurationMs=" + duration);

                    }
                    pressing = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Only an up that follows a down seen by this view, with no cancel or
                    // startRecord in between, counts as a click.
                    if (pressing) {
                        pressing = false;
                        duration = Math.max(0, System.currentTimeMillis() - pressStartTime);
                        if (listener != null) {
                            Log.i(TAG, "call listener onClick, pressDurationMs=" + duration);
                            // The animation starts only when the listener asks for it and it is
                            // not already running. onClick is called in either case, and the press
                            // duration is only logged.
                            if (listener.shouldStartClickAnimation() && !recordAnimator.isRunning()) {
                                recordAnimator.start();
                            }
                            listener.onClick();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void setClickable(boolean enabled) {
        this.clickable = enabled;
        // The release animation plays for both true and false, so the button always animates back
        // to its idle shape.
        startReleaseAnimation();
    }

    public void setInnerColorId(@ColorRes int colorId) {
        this.innerColorId = colorId;
        invalidate();
    }

    public void setListener(OnRecordTouchListener listener) {
        this.listener = listener;
    }

    public void setProgressColorId(@ColorRes int progressColorId) {
        // No invalidate here, so the new colour shows on the next redraw.
        this.progressColorId = progressColorId;
    }

    public interface OnRecordTouchListener {

        /**
         * 长按
         */
        void onLongClick();

        void onClick();

        /**
         * Returning true makes a tap start recordAnimator just before onClick is called.
         */
        boolean shouldStartClickAnimation();
    }

}
