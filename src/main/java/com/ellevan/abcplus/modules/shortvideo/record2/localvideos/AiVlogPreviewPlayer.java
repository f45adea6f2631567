/*
 * A GSY standard video player for previews that keeps four controls hidden: the bottom container,
 * bottom progress bar, fullscreen button and start button. It does this whatever visibility the
 * base player requests, and passes every other view's state through unchanged. All constructors
 * only delegate to the parent.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class AiVlogPreviewPlayer extends StandardGSYVideoPlayer {
    public AiVlogPreviewPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AiVlogPreviewPlayer(Context context) {
        super(context);
    }

    public AiVlogPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // The views are matched by reference against the parent's fields, and any request for
        // these controls is rewritten to GONE.
        if (view == mBottomContainer || view == mBottomProgressBar ||
            view == mFullscreenButton || view == mStartButton) {
            super.setViewShowState(view, GONE); // these controls always stay hidden
        } else {
            super.setViewShowState(view, visibility);
        }
    }
}
