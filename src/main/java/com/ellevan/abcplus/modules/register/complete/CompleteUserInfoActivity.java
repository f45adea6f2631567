/*
 * Opens the post-registration profile screen and hosts its fragment, building the injection graph
 * with that fragment as the presenter's view.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 注册后完善资料。
 */
public class CompleteUserInfoActivity extends TSActivity<CompleteUserInfoPresenter, CompleteUserInfoFragment> {

    /**
     * A null bundle starts the screen with no extras; otherwise all its entries are copied into
     * the intent. The caller is always an Activity, so no new-task flag is added.
     */
    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, CompleteUserInfoActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public void componentInject() {
        DaggerCompleteUserInfoComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CompleteUserInfoPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public CompleteUserInfoFragment getFragment() {
        return new CompleteUserInfoFragment();
    }
}
