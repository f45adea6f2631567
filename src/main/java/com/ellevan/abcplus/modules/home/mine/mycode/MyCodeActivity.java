/*
 * Hosts MyCodeFragment, builds the screen's component and forwards activity-result and destroy
 * events to the share implementation.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

public class MyCodeActivity extends TSActivity<MyCodePresenter, MyCodeFragment> {
    @Override
    public void componentInject() {
        // The container fragment becomes the presenter's view, and this activity goes to
        // ShareModule; inject then assigns the presenter through the base activity.
        DaggerMyCodeComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .myCodePresenterModule(new MyCodePresenterModule(mContanierFragment))
                .shareModule(new ShareModule(this))
                .build()
                .inject(this);
    }

    @Override
    public MyCodeFragment getFragment() {
        return new MyCodeFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the base class first, then to the share implementation so it can handle a
        // share flow's callback.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onDestroy() {
        // Share cleanup runs before the base teardown, while the activity is still intact.
        UmengSharePolicyImpl.onDestroy(this);
        super.onDestroy();
    }
}
