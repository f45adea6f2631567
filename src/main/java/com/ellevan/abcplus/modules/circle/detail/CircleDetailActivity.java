/*
 * Opens the circle detail screen and hosts CircleDetailFragment inside it. The three public
 * starters all call launchCircleDetail, which writes the optional from and to ids and a create
 * flag into the intent extras. getFragment passes those same extras to the fragment.
 * componentInject builds the presenter module around mContanierFragment, so the presenter talks to
 * that fragment as its view. Activity results and back presses are routed through the fragment.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.utils.TSTouristUtils;
import com.zhiqi.liuhaitools.LiuhaiScreenTools;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

/**
 * @Describe 圈子详情
 */
public class CircleDetailActivity extends TSActivity<CircleDetailPresenter, CircleDetailFragment> {

    /**
     * 创建圈子
     */
    public static void startCreate(Context context, Long openId) {
        // Create mode passes no source id, and openId goes in as the "to" id.
        launchCircleDetail(context, null, openId, true);
    }

    public static void startDetail(Context context, Long openId) {
        launchCircleDetail(context, null, openId, false);
    }

    public static void startDetailFromTo(Context context, Long from, Long to) {
        launchCircleDetail(context, from, to, false);
    }

    /**
     * When the tourist check returns true, nothing is launched. A null from or to leaves its key
     * out of the bundle, so the reader finds no key rather than a zero. For example,
     * startDetail(ctx, 42L) yields topic_to=42 and topic_is_create=false, with no topic_from.
     */
    public static void launchCircleDetail(Context context, Long from, Long to, boolean isCreate) {
        if (TSTouristUtils.handleActivityTourist(true)) {
            return;
        }
        Intent intent = new Intent(context, CircleDetailActivity.class);
        // An application context has no calling task, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        if (from != null) {
            bundle.putLong("topic_from", from);
        }
        if (to != null) {
            bundle.putLong("topic_to", to);
        }
        bundle.putBoolean("topic_is_create", isCreate);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        DaggerCircleDetailComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .shareModule(new ShareModule(this))
                .circleDetailPresenterModule(new CircleDetailPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public CircleDetailFragment getFragment() {
        // The fragment reads the extras the launcher wrote, so the key names must match on both
        // sides.
        return CircleDetailFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share policy sees each result first, then the fragment gets it.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this);
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back. The activity closes normally only
        // when backPressed returns false.
        if (!mContanierFragment.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notch fitting runs on the window after super.onCreate has set up the activity.
        LiuhaiScreenTools.getInstance().fitNotchScreen(getWindow(), this);
    }
}
