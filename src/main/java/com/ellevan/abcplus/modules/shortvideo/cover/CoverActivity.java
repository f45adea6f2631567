/*
 * Opens the short-video cover screen. The static launchers pack the clip paths and flags into one
 * Bundle; the topic variant also adds a topic and dynamic data. The activity hands those extras
 * unchanged to CoverFragment.newInstance. It runs full screen, with back presses routed to that
 * fragment.
 */
package com.ellevan.abcplus.modules.shortvideo.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.evratix.baseproject.base.TSActivity;

import java.util.ArrayList;

/**
 * {@link #start(Context, ArrayList, boolean, boolean, boolean)}   ：  传路径集合启动本界面（路径是那么多短片，所以是集合）
 * {@link #startWithTopic(Context, ArrayList, boolean, boolean, boolean, SendDynamicDataBean, int, CircleListBean)} ：同上但这个是携带话题跳转的本界面
 */

public class CoverActivity extends TSActivity<AppBasePresenter, CoverFragment> {

    /**
     * Both full-screen hooks return true, so the screen takes both the view-level and the
     * window-level full-screen path of TSActivity.
     */
    @Override
    public boolean useViewFullScreen() {
        return true;
    }

    @Override
    public boolean useWindowFullScreen() {
        return true;
    }

    @Override
    public CoverFragment getFragment() {
        // The whole launch Bundle, including the path, the flags and any topic extras, is what the
        // fragment receives as its arguments.
        return CoverFragment.newInstance(getIntent().getExtras());
    }



    /**
     * From an Activity, the screen is started for a result under request code 1999. Any other
     * Context gets FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from
     * outside an Activity, and no result comes back. The playBack and add arguments are stored
     * under the keys "preview" and "filter".
     */
    public static void start(Context context, ArrayList<String> filePathArr, boolean playBack, boolean add, boolean backtorecord) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("path", filePathArr);
        bundle.putBoolean("preview", playBack);
        bundle.putBoolean("filter", add);
        bundle.putBoolean("backtorecord", backtorecord);
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1999);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startWithTopic(Context context, ArrayList<String> filePathArr, boolean preview, boolean add, boolean backupRecord, SendDynamicDataBean sendDynamicDataBean, int requestCode, CircleListBean topic) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("path", filePathArr);
        bundle.putBoolean("preview", preview);
        bundle.putBoolean("filter", add);
        bundle.putParcelable("topic", topic);
        // A requestCode of 0 leaves "bundle_request_code" out of the extras; the launch below
        // still uses 1999 either way.
        if (requestCode != 0) {
            bundle.putInt("bundle_request_code", requestCode);
        }
        bundle.putParcelable("send_dynamic_data", sendDynamicDataBean);
        bundle.putBoolean("backtorecord", backupRecord);
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1999);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void componentInject() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is decided by the
        // fragment.
        mContanierFragment.onBackPressed();
    }
}
