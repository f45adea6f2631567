package com.ellevan.abcplus.widget.coordinatorlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * App bar behaviour of the detail screens: as the bar collapses it reports how far (0 expanded,
 * 1 collapsed) with the toolbar's colours for that point; pulled down further than
 * REFRESH_DISTANCE_DP while fully expanded, it asks for a refresh once the finger lets go.
 */
public class RefreshAppBarBehavior extends AppBarLayout.Behavior {
    public static final int REFRESH_DISTANCE_DP = 60;

    /** What the screens listen to. */
    public interface Listener {
        void alphaChange(float fraction, int titleColor, int bgColor, int titleIconColor);

        void onRefreshShow();

        void doRefresh();

        void stopRefresh();
    }

    private Listener listener;
    private int pulled;
    private boolean refreshing;
    private float lastFraction = -1;
    private final int refreshDistance;

    public RefreshAppBarBehavior() {
        this(null, null);
    }

    public RefreshAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        refreshDistance = (int) (REFRESH_DISTANCE_DP * density);
    }

    protected void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefreshing() {
        refreshing = true;
    }

    public void stopRefreshing() {
        refreshing = false;
        pulled = 0;
        if (listener != null) listener.stopRefresh();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        report(abl);
        return handled;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        report(child);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                type, consumed);
        // A pull down that the expanded bar cannot take any more counts towards a refresh.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            onPull(-dyUnconsumed);
        }
        report(child);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl,
                                   @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (type == ViewCompat.TYPE_TOUCH) onRelease();
    }

    /** Adds a pull of dy px; shows the refresh sign when it first passes the distance. */
    void onPull(int dy) {
        if (refreshing) return;
        boolean wasBelow = pulled < refreshDistance;
        pulled += dy;
        if (wasBelow && pulled >= refreshDistance && listener != null) listener.onRefreshShow();
    }

    /** The finger let go: refreshes when the pull passed the distance. */
    void onRelease() {
        if (!refreshing && pulled >= refreshDistance) {
            refreshing = true;
            if (listener != null) listener.doRefresh();
        }
        pulled = 0;
    }

    private void report(AppBarLayout abl) {
        int range = abl.getTotalScrollRange();
        float fraction = range <= 0 ? 0f : Math.min(1f, -getTopAndBottomOffset() / (float) range);
        if (fraction == lastFraction || listener == null) return;
        lastFraction = fraction;
        int title = blend(Color.WHITE, Color.BLACK, fraction);
        int bg = Color.argb((int) (255 * fraction), 255, 255, 255);
        listener.alphaChange(fraction, title, bg, title);
    }

    /** Colour between from (fraction 0) and to (fraction 1). */
    static int blend(int from, int to, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
