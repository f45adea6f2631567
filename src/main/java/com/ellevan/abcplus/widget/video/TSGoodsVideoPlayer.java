package com.ellevan.abcplus.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The video player of a goods' banner (the standard player, full screen on demand).
 */
public class TSGoodsVideoPlayer extends StandardGSYVideoPlayer {

    public TSGoodsVideoPlayer(Context context) {
        super(context);
    }

    public TSGoodsVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
