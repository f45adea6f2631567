/*
 * Hosts the screen for creating or editing a Q&A topic. start opens it with an optional topic,
 * componentInject builds the Dagger component that gives it a presenter, and getFragment passes
 * the launch extras on to the fragment.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.evratix.baseproject.base.TSActivity;

/**
 * @Describe 创建问答话题
 */
public class CreateQATopicActivity extends TSActivity<CreateQATopicPresenter, CreateQATopicFragment> {

    public static void start(Context mContext, QATopicListBean data) {
        Intent toCreateTopic = new Intent(mContext, CreateQATopicActivity.class);
        Bundle bundle = new Bundle();
        if (data != null) {
            bundle.putParcelable("bundle_qa_topic_data", data);
        }
        toCreateTopic.putExtras(bundle);
        // Only an edit launched from an Activity uses startActivityForResult with request code
        // 1998, so that caller can read back the edited topic. A create, or a launch from a
        // non-Activity Context, uses plain startActivity and returns no result.
        if (mContext instanceof Activity && data != null) {
            ((Activity) mContext).startActivityForResult(toCreateTopic, 1998);
        } else {
            mContext.startActivity(toCreateTopic);
        }
    }

    @Override
    public void componentInject() {
        DaggerCreateQATopicComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new CreateQATopicPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public CreateQATopicFragment getFragment() {
        return CreateQATopicFragment.newInstance(getIntent().getExtras());
    }
}
