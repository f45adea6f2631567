/*
 * Hosts the video trimming screen: the activity shows a TrimmerFragment built from the launching
 * intent's extras, and three static launchers fill those extras under fixed keys.
 * startTrimmerForResult sends a path, a time limit and a flag asking for a result back;
 * startTrimmerWithVideo sends parcelable video, topic and dynamic-post data; startTrimmerWithPath
 * sends a path, limit, class name and flag. An intent delivered later to the running activity goes
 * to the fragment's handleNewIntent.
 */
package com.ellevan.abcplus.modules.shortvideo.clipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.evratix.baseproject.base.TSActivity;
import com.fenrerix.shortvideo.media.VideoInfo;

/**
 * @describe:视频裁剪
 */
public class TrimmerActivity extends TSActivity  {
    @Override
    public boolean useViewFullScreen() {
        return true;
    }

    @Override
    public void componentInject() {

    }

    @Override
    public TrimmerFragment getFragment() {
        // The launch extras are passed unchanged, so the keys written by the static launchers
        // below are exactly what the fragment receives.
        return TrimmerFragment.newInstance(getIntent().getExtras());
    }


    public static void startTrimmerForResult(Activity activity, String videoPath, long maxDuration, int requestCode) {
        // With a null activity or an empty path nothing is started and the caller gets no signal.
        if (activity != null && !TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", videoPath);
            // The limit is clamped to at least 1, so 0 or -5 both become 1.
            bundle.putLong("trimer_time", Math.max(1L, maxDuration));
            bundle.putBoolean("extra_return_trim_result", true);
            Intent intent = new Intent(activity, TrimmerActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startTrimmerWithVideo(Context context, VideoInfo videoInfo, SendDynamicDataBean sendDynamicDataBean, CircleListBean channelBean) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getPath())) {
            Bundle bundle = new Bundle();
            // Only videoInfo and its path are checked; a null channelBean or sendDynamicDataBean
            // is still put into the bundle.
            bundle.putParcelable("video", videoInfo);
            bundle.putParcelable("topic", channelBean);
            bundle.putParcelable("send_dynamic_data", sendDynamicDataBean);
            Intent intent = new Intent(context, TrimmerActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static void startTrimmerWithPath(Context context, String videoPath, Long maxTime, boolean isNotDynamic, String activityName) {
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", videoPath);
            // maxTime is unboxed from Long here, so passing null throws NullPointerException.
            bundle.putLong("trimer_time", maxTime);
            bundle.putString("class_name", activityName);
            bundle.putBoolean("is_not_dynamic", isNotDynamic);
            Intent intent = new Intent(context, TrimmerActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not replace getIntent(), so the new extras reach the fragment
        // only through this forward, and only when the container fragment is a TrimmerFragment.
        Fragment mContanierFragment = this.mContanierFragment;
        if (mContanierFragment instanceof TrimmerFragment) {
            ((TrimmerFragment) mContanierFragment).handleNewIntent(intent);
        }
    }

    @Override
    public boolean useWindowFullScreen() {
        return true;
    }
}
