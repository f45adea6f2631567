package com.fenrerix.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** View of the recording and cover screens, found by its id; it adds nothing to AppCompatImageView. */
public class ShutterButton extends AppCompatImageView {

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
