/*
 * Drives the guide screen: checkLogin picks the next screen, getBootAdvert reads cached boot ads,
 * requestBootAdvert refreshes them from the network, and updateFeedTypesData reloads feed types
 * into the current auth. Results reach the screen only through mRootView, and initAdvertData
 * always receives either a non-empty list or null. Network and IO work run as RxJava subscriptions
 * passed to addSubscribe, with results delivered on the main thread.
 */
package com.ellevan.abcplus.modules.guide;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.login.bind.BindPhoneActivity;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuidePresenter extends AppBasePresenter<GuideContract.View>
        implements GuideContract.Presenter {

    public static final String CLEAR_AUTH_KEY = "sp_clear_auth";

    @Inject
    public GuidePresenter(GuideContract.View rootView) {
        super(rootView);
    }

    @Override
    public void checkLogin() {
        boolean isClearAuth = SharePreferenceUtils.getBoolean(mContext, CLEAR_AUTH_KEY);
        // Phone-binding routing needs both a logged-in user and the clear-auth flag; for example,
        // a logged-in user whose flag is false goes straight to HomeActivity.
        if (getAuthRepository().isLogin() && isClearAuth) {
            // A null user takes the else branch to HomeActivity, so only a present user with an
            // empty phone starts BindPhoneActivity, after which the view receives
            // startActivity(null).
            if (getAuthRepository().getAuthBean().getUser() != null &&
                    TextUtils.isEmpty(getAuthRepository().getAuthBean().getUser().getPhone())) {
                BindPhoneActivity.start(mRootView.getCurrentActivity());
                mRootView.startActivity(null);
            } else {
                mRootView.startActivity(HomeActivity.class);
            }
        } else {
            mRootView.startActivity(HomeActivity.class);
        }
    }

    @Override
    public void getBootAdvert() {
        try {
            AllAdverListBean cacheData = getBaseDynamicRepository().getAllAdvertList();
            // A null bean, a null list, an empty list and any exception all fall through to
            // initAdvertData(null).
            if (cacheData != null && cacheData.getMRealAdvertListBeen() != null
                    && !cacheData.getMRealAdvertListBeen().isEmpty()) {
                mRootView.initAdvertData(cacheData.getMRealAdvertListBeen());
                return;
            }
        } catch (Exception ignored) {
        }
        mRootView.initAdvertData(null);
    }

    @Override
    public void requestBootAdvert() {
        // 设置超时, 3秒未返回则放弃获取新的广告数据
        Subscription subscription = mBaseDynamicRepository.requestBootAdvertList()
                .timeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBootAdvertLoaded, this::onBootAdvertError);
        addSubscribe(subscription);
    }

    public final void onBootAdvertLoaded(List urls) {
        // Shows ads by reading the repository cache again through getBootAdvert.
        getBootAdvert();
    }

    public final void onBootAdvertError(Throwable throwable) {
        // 出错时仍回调空数据
        mRootView.initAdvertData(null);
    }

    @Override
    public void updateFeedTypesData() {
        // Loads feed types from the DAO cache on the IO thread only when a current auth exists,
        // then completes without emitting any item.
        Subscription subscription = Observable.create(subscriber -> {
                    if (AppApplication.currentAuth() != null) {
                        AppApplication.currentAuth().setFeedTypeBeans(AppApplication.getAppInstance().getAuthRepository().getFeedTypeBeanDao().getMultiDataFromCache());
                    }
                    subscriber.onCompleted();
                }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });

        addSubscribe(subscription);
    }
}
