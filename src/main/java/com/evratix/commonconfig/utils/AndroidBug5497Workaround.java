/*
 * Watches global layouts of the activity's content child. When the visible frame's bottom changes,
 * it sets the child's height to the visible part while the keyboard seems open, and back to the
 * full root height otherwise.
 */
package com.evratix.commonconfig.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not shrink for the soft keyboard; this keeps the
 * content's height to the part of the screen the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Call this after setContentView, since child 0 of android.R.id.content is the inflated
        // layout. The listener lambda keeps this instance alive.
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Only a changed bottom triggers requestLayout. That layout fires the listener again,
        // which then stops on the unchanged value.
        if (usableHeight != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeight;
            // More than a quarter hidden counts as the keyboard. With a root of 2000 and a bottom
            // of 1200, 800 > 500 is hidden, so the height becomes 1200; a bottom of 1900 keeps
            // 2000.
            mLayoutParams.height = keyboardHeight > fullHeight / 4 ? usableHeight : fullHeight;
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
