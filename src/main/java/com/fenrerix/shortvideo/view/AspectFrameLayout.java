package com.fenrerix.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/** View of the recording and cover screens, found by its id; it adds nothing to FrameLayout. */
public class AspectFrameLayout extends FrameLayout {

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
