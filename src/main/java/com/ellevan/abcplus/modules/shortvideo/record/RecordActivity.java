/*
 * Opens the short-video recording screen and hosts a RecordFragment inside it. Callers launch it
 * through one of two static helpers, each packing its own set of extras into the intent.
 * getFragment later passes those extras unchanged to RecordFragment.newInstance. At creation the
 * window is locked to portrait except on API level 26 and handed to LiuhaiScreenTools, and back
 * presses are routed to the hosted fragment.
 */
package com.ellevan.abcplus.modules.shortvideo.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.zhiqi.liuhaitools.LiuhaiScreenTools;
import com.evratix.baseproject.base.TSActivity;

/**
 * 视频录制
 */
public class RecordActivity extends TSActivity<AppBasePresenter, RecordFragment> {

    /**
     * @param requestCode 不为0时才放入 bundle
     */
    public static void startWithDynamicData(Context context, SendDynamicDataBean sendDynamicDataBean, int requestCode,
                                            CircleListBean defaultCircle) {
        Intent intent = new Intent(context, RecordActivity.class);
        Bundle bundle = new Bundle();
        // defaultCircle is stored under "topic" even when null. startActivity is used rather than
        // startActivityForResult, so requestCode travels only as an extra and no result comes back
        // to the caller.
        bundle.putParcelable("topic", defaultCircle);
        if (requestCode != 0) {
            bundle.putInt("bundle_request_code", requestCode);
        }
        bundle.putParcelable("send_dynamic_data", sendDynamicDataBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startNotDynamic(Context context, boolean isNotDynamic, String className) {
        Intent intent = new Intent(context, RecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_not_dynamic", isNotDynamic);
        bundle.putString("class_name", className);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public RecordFragment getFragment() {
        return RecordFragment.newInstance(getIntent().getExtras());
    }


    @Override
    public void onBackPressed() {
        // The activity does not call super, so back handling depends entirely on the inherited
        // mContanierFragment.
        mContanierFragment.onBackPressed();
    }

    @Override
    public boolean useWindowFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8.0 取消设置竖排
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LiuhaiScreenTools.getInstance().applyToWindow(getWindow(),this);
    }

    @Override
    public void componentInject() {

    }


}
