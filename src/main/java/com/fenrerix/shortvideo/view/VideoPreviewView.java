package com.fenrerix.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import android.view.TextureView;

/** View of the recording and cover screens, found by its id; it adds nothing to TextureView. */
public class VideoPreviewView extends TextureView {

    public VideoPreviewView(Context context) {
        super(context);
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
