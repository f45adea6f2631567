/*
 * Screen that shows one dynamic in detail. start() launches it with the dynamic id in the extras,
 * getFragment hands those extras to DynamicDetailFragment, and componentInject wires the presenter
 * with that fragment as its view and a share module bound to this activity. Activity results,
 * destruction and back presses are passed on to the share policy and the fragment.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

public class DynamicDetailActivity extends TSActivity<DynamicDetailPresenter, DynamicDetailFragment> {

    /**
     * id must not be null, because putLong unboxes it; the value travels under "source_id" and
     * reaches the fragment as part of its arguments.
     */
    public static void start(Context context, Long id) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("source_id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        DaggerDynamicDetailPresenterCompnent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .shareModule(new ShareModule(this))
                .dynamicDetailPresenterModule(new DynamicDetailPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public DynamicDetailFragment getFragment() {
        return DynamicDetailFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share policy before the fragment, and both receive every result
        // whatever its request code.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this);
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        UmengSharePolicyImpl.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back press; the activity's default handling
        // runs only when backPressed returns false.
        if (!mContanierFragment.backPressed()) {
            super.onBackPressed();
        }
    }
}
