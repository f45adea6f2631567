// Stand-in for GSYVideoPlayer's OrientationUtils (not served): turns the activity to landscape and back for a
// player's full screen. Sensor-driven turning is not rebuilt.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private boolean mEnable = true;
    private boolean mIsPause;
    private int mIsLand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player, OrientationOption option) {
        mActivity = activity;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setIsPause(boolean isPause) {
        mIsPause = isPause;
    }

    /** 1 while turned to landscape, else 0. */
    public int getIsLand() {
        return mIsLand;
    }

    /** Turns to landscape, or back to portrait when already there. */
    public void resolveByClick() {
        if (mIsLand == 0) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mIsLand = 1;
        } else {
            backToProtVideo();
        }
    }

    /** Turns back to portrait; returns how long the turn takes (0 when already portrait). */
    public int backToProtVideo() {
        if (mIsLand == 0) return 0;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIsLand = 0;
        return 500;
    }

    public void releaseListener() {
        mEnable = false;
    }
}
