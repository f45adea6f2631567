package com.fenrerix.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** View of the recording and cover screens, found by its id; it adds nothing to RecyclerView. */
public class AsyncRecyclerview extends RecyclerView {

    public AsyncRecyclerview(Context context) {
        super(context);
    }

    public AsyncRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
