/*
 * Builds the toll-comment screen's injector and the fragment hosted as its content.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class DynamicCommentTollActivity extends TSActivity<DynamicCommentTollPresenter, DynamicCommentTollFragment> {

    @Override
    public void componentInject() {
        // The hosted fragment is passed as the contract view; if it is still null here, creating
        // the presenter throws.
        DaggerDynamicCommentTollComponent
            .builder()
            .setAppComponent(AppApplication.AppComponentHolder.getComponent())
            .setPresenterModule(new DynamicCommentTollPresenterModule(mContanierFragment))
            .build()
            .inject(this);

    }

    @Override
    public DynamicCommentTollFragment getFragment() {
        // Arguments come from the bundle stored under "toll_dynamic_comment"; a missing extra
        // yields null.
        return DynamicCommentTollFragment.newInstance(getIntent().getBundleExtra("toll_dynamic_comment"));
    }

}
