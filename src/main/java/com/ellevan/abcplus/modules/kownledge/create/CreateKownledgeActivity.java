/*
 * Opens the screen that creates a knowledge item or edits the one passed in. It hosts
 * CreateKownledgeFragment and wires CreateKownledgePresenter to it through Dagger. start packs the
 * item into the intent extras, and getFragment gives those extras to the fragment as its
 * arguments. componentInject builds the component with the fragment as the contract view. Activity
 * results and back presses are passed on to the fragment.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.evratix.baseproject.base.TSActivity;

/**
 * Creates a knowledge item, or edits the one passed in.
 */
public class CreateKownledgeActivity extends TSActivity<CreateKownledgePresenter, CreateKownledgeFragment> {

    /**
     * Unlike MineCircleListActivity.start, this adds no new-task flag when context is not an
     * Activity.
     */
    public static void start(Context context, KownledgeBean kownledgeBean) {
        Intent intent = new Intent(context, CreateKownledgeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CreateKownledgeFragment.KOWNLEDGE_BUNDLE_KEY, kownledgeBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        // mContanierFragment becomes the contract view the presenter is built with, so it must
        // already hold the fragment when this runs.
        DaggerCreateKownledgeComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CreateKownledgePresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public CreateKownledgeFragment getFragment() {
        CreateKownledgeFragment fragment = new CreateKownledgeFragment();
        // The intent's extras, including the item under KOWNLEDGE_BUNDLE_KEY, become the
        // fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment sees the results of activities started through its host
        // activity.
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so only the fragment decides whether the screen
        // closes.
        mContanierFragment.onBackPressed();
    }
}
