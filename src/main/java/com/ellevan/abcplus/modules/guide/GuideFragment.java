/*
 * Splash fragment that drives launch: initData asks the presenter for feed types, the boot advert
 * and a fresh advert fetch, and initAdvertData either shows the first advert with a countdown or
 * leaves at once. Each exit (no advert, countdown end, skip text, advert tap) goes through
 * leave(), whose mLeaving flag lets checkLogin run once. The presenter then calls
 * startActivity(Class), which forwards the launch extras and finishes the host activity.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.evratix.baseproject.base.TSFragment;

import java.util.List;

/**
 * 启动引导页：有开屏广告时显示广告并倒计时（可跳过、可点击），没有时直接检查登录并进入下一页。
 */
public class GuideFragment extends TSFragment<GuideContract.Presenter> implements GuideContract.View {

    /** 开屏广告显示的秒数 */
    public static final int ADVERT_SECONDS = 3;

    @BindView(R.id.guide_image)
    ImageView mGuideImage;
    @BindView(R.id.guide_text)
    TextView mGuideText;

    /**
     * Seconds still to show; countDown shows it and then decrements, so ADVERT_SECONDS = 3 shows
     * 3, 2, 1 and the fourth tick (value 0) calls leave().
     */
    private int mSecondsLeft = ADVERT_SECONDS;
    private boolean mLeaving = false;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean setUseSatusbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        mGuideText.setVisibility(View.GONE);
        mGuideText.setOnClickListener(v -> leave());
    }

    @Override
    public void initData() {
        mPresenter.updateFeedTypesData();
        mPresenter.getBootAdvert();
        // 刷新广告缓存，供下次启动使用
        mPresenter.requestBootAdvert();
    }

    @Override
    public void initAdvertData(List<RealAdvertListBean> adverts) {
        // 已在显示广告或已离开时，后到的数据不再处理
        if (mLeaving || mGuideText.getVisibility() == View.VISIBLE) {
            return;
        }
        // Only the first advert is used; a missing format or image counts as no advert and goes
        // straight to the login check.
        if (adverts == null || adverts.isEmpty() || adverts.get(0).getAdvertFormat() == null
                || adverts.get(0).getAdvertFormat().getImage() == null) {
            leave();
            return;
        }
        RealAdvertListBean advert = adverts.get(0);
        Glide.with(this).load(advert.getAdvertFormat().getImage().getImage()).into(mGuideImage);
        // leave() runs before the click is handled, which sets mLeaving so the pending countdown
        // tick returns without a second checkLogin.
        mGuideImage.setOnClickListener(v -> {
            leave();
            RealAdvertListBean.handleAdervtClick(mActivity, advert.getAdvertFormat().getImage().getLink(), advert.getTitle());
        });
        mGuideText.setVisibility(View.VISIBLE);
        mSecondsLeft = ADVERT_SECONDS;
        countDown();
    }

    private void countDown() {
        // Ends the chain of posted ticks once leaving or once the fragment is detached, since
        // getString throws on a fragment without a host.
        if (mLeaving || !isAdded()) {
            return;
        }
        if (mSecondsLeft <= 0) {
            leave();
            return;
        }
        mGuideText.setText(getString(R.string.guide_skip_format, mSecondsLeft));
        mSecondsLeft--;
        mGuideText.postDelayed(this::countDown, 1000);
    }

    /** 只检查一次登录，避免倒计时和点击重复跳转 */
    private void leave() {
        if (mLeaving) {
            return;
        }
        mLeaving = true;
        mPresenter.checkLogin();
    }

    @Override
    public void startActivity(Class aClass) {
        if (mActivity == null) {
            return;
        }
        if (aClass != null) {
            Intent intent = new Intent(mActivity, aClass);
            // 透传启动时的 extras（如推送、外链带来的参数）
            if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {
                intent.putExtras(mActivity.getIntent().getExtras());
            }
            startActivity(intent);
        }
        mActivity.finish();
    }

    @Override
    public Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Replaces the host's intent so a relaunch's extras are the ones startActivity copies into the
     * next screen.
     */
    public void handleNewIntent(Intent intent) {
        if (mActivity != null) {
            mActivity.setIntent(intent);
        }
    }
}
