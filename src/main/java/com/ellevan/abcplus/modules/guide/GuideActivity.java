/*
 * Hosts GuideFragment in the guide layout and injects GuidePresenter through DaggerGuideComponent,
 * with the fragment acting as the view. It switches the window to fullscreen after creation and
 * forwards new intents to the fragment.
 */
package com.ellevan.abcplus.modules.guide;

import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.zhiqi.liuhaitools.LiuhaiScreenTools;
import com.evratix.baseproject.base.TSActivity;

public class GuideActivity extends TSActivity<GuidePresenter, GuideFragment> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide_splash;
    }

    @Override
    public void componentInject() {
       // mContanierFragment must already be set here, because a null view makes the generated
       // provider throw during injection.
       DaggerGuideComponent.builder()
               .appComponent(AppApplication.AppComponentHolder.getComponent())
               .guidePresenterModule(new GuidePresenterModule(mContanierFragment))
               .build()
               .inject(this);
    }

    @Override
    public GuideFragment getFragment() {
        return new GuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiuhaiScreenTools.getInstance().setFullScreen(getWindow(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent sent with SINGLE_TOP from ColdStartSplashActivity arrives here when this
        // activity is already on top.
        mContanierFragment.handleNewIntent(intent);
    }
}
