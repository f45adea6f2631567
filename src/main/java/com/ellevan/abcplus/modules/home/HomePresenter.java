/*
 * Presenter behind the home shell: loginTask refreshes the signed-in user and may show a welcome
 * card, initIM starts chat receiving, and updateChatGroupMemberCount does nothing.
 * mBaseMessageRepository is not set by the constructor; HomePresenter_MembersInjector fills it
 * afterwards.
 */
package com.ellevan.abcplus.modules.home;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;
import com.ellevan.abcplus.modules.login.WelcomeCard;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主页：登录后的用户信息刷新（登录任务）、聊天初始化与群成员数。
 */
public class HomePresenter extends AppBasePresenter<HomeContract.View> implements HomeContract.Presenter {

    BaseMessageRepository mBaseMessageRepository;

    @Inject
    public HomePresenter(HomeContract.View rootView) {
        super(rootView);
    }

    /**
     * 已登录时向服务器取一次当前用户信息（更新本地缓存）；取到后检查是否要弹出欢迎卡片。
     * 游客不做任何请求。
     */
    @Override
    public void loginTask() {
        if (!getAuthRepository().isLogin()) {
            return;
        }
        // The fetch runs on the io scheduler and delivers on the main thread; the subscription is
        // handed to addSubscribe rather than kept here.
        Subscription subscription = AppApplication.getAppInstance().getUserInfoRepository()
                .getCurrentLoginUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> WelcomeCard.INSTANCE.showWelcomeIfNeeded(3), throwable -> {
                });
        addSubscribe(subscription);
    }

    /**
     * 开始接收聊天消息（经服务器中转，见 TSEMHyphenate）：在任何页面都能收到消息和来电。
     */
    @Override
    public void initIM() {
        TSEMHyphenate.getInstance().startReceiving();
    }

    /**
     * 成员数只在聊天会话里显示；没有聊天 SDK 时不更新，返回 false。
     */
    @Override
    public boolean updateChatGroupMemberCount(String groupId, int total, boolean isNeedRefresh) {
        return false;
    }
}
