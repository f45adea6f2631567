/*
 * Starts the post editor with the caller's draft and an optional circle in the intent extras, and
 * hosts the editor fragment, which reads both back under the same two keys. Every start and launch
 * overload ends in startToSendDynamicActivity, and a missing circle is stored as null.
 * componentInject builds the presenter with the container fragment as its view.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.evratix.baseproject.base.TSActivity;

/**
 * @Describe 发布动态
 * Opens the post editor on the draft the caller prepared (its pictures, video, the goods,
 * knowledge, news, activity or question it is about), and the circle it goes to when given.
 */
public class SendDynamicActivity extends TSActivity<SendDynamicPresenter, SendDynamicFragment> {

    /**
     * These keys are shared with SendDynamicFragment.initView, which reads the draft and the
     * circle under them; renaming one on either side loses that value.
     */
    public static final String SEND_DYNAMIC_DATA = "send_dynamic_data";
    public static final String SEND_DYNAMIC_TOPIC = "send_dynamic_topic";

    public static void startToSendDynamicActivity(Context context, SendDynamicDataBean sendDynamicDataBean) {
        startToSendDynamicActivity(context, sendDynamicDataBean, null);
    }

    public static void startToSendDynamicActivity(Context context, SendDynamicDataBean sendDynamicDataBean, CircleListBean topic) {
        Intent intent = new Intent(context, SendDynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(SEND_DYNAMIC_DATA, sendDynamicDataBean);
        bundle.putParcelable(SEND_DYNAMIC_TOPIC, topic);
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, SendDynamicDataBean sendDynamicDataBean) {
        startToSendDynamicActivity(context, sendDynamicDataBean, null);
    }

    public static void start(Context context, SendDynamicDataBean sendDynamicDataBean, CircleListBean topic) {
        startToSendDynamicActivity(context, sendDynamicDataBean, topic);
    }

    public static void launch(Context context, SendDynamicDataBean sendDynamicDataBean) {
        startToSendDynamicActivity(context, sendDynamicDataBean, null);
    }

    @Override
    public void componentInject() {
        // Uses mContanierFragment as the presenter's view, so that fragment must already exist
        // when this runs.
        DaggerSendDynamicPresenterComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new SendDynamicPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public SendDynamicFragment getFragment() {
        // The fragment receives the intent's extras unchanged as its arguments, so the two keys
        // above keep working.
        return SendDynamicFragment.newInstance(getIntent().getExtras());
    }
}
