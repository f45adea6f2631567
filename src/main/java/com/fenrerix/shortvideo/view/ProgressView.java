package com.fenrerix.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

/** View of the recording and cover screens, found by its id; it adds nothing to View. */
public class ProgressView extends View {

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
