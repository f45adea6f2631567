package com.ellevan.abcplus.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The video player of the short-video list (the standard player with its cover image).
 */
public class TSVideoPlayer extends StandardGSYVideoPlayer {

    public TSVideoPlayer(Context context) {
        super(context);
    }

    public TSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
