/*
 * Serves the mine tab's View. The current user comes first from the local store, then from the
 * server, and the server's copy is saved back to the store before it is shown. The requests for
 * joined circles, for notice presence and for invite-code submission each report to the View, and
 * only on success, except that a rejected invite code is also reported. Each request is registered
 * through addSubscribe. shareCircle makes no request.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.graphics.Bitmap;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.InviteCodeResultBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.evratix.common.dagger.scope.FragmentScoped;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The mine tab: the user from the local store, then from the server; the circles the user joined;
 * the invite code. The server keeps no circle notification count, so getCircleNotification has
 * nothing to ask for.
 */
@FragmentScoped
public class MinePresenter extends AppBasePresenter<MineContract.View> implements MineContract.Presenter {

    public BaseCircleRepository mBaseCircleRepository;

    @Inject
    public MinePresenter(MineContract.View rootView, BaseCircleRepository baseCircleRepository) {
        super(rootView);
        // The circle repository comes through the constructor, unlike the repositories the base
        // class reaches through its getters.
        mBaseCircleRepository = baseCircleRepository;
    }

    @Override
    public void getCircleNotification() {
    }

    @Override
    public void getUserInfoFromDB() {
        // The stored user is read by the current user ID. When nothing is stored for that ID the
        // view is left as is.
        UserInfoBean user = getUserInfoBeanGreenDao().getSingleDataFromCache(AppApplication.getCurrentUserId());
        if (user != null) {
            mRootView.setUserInfo(user);
        }
    }

    @Override
    public void updateUserCircles() {
        // Asks for circles of type "join". Only a success reaches the view, and the count shown is
        // the size of that list.
        addSubscribe(mBaseCircleRepository.getCircleList("join", null, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<List<CircleListBean>>() {
                    @Override
                    public void onSuccess(List<CircleListBean> data) {
                        // No new-joiner tip is passed, only the list.
                        mRootView.updateUserCircles(data, null);
                    }
                }));
    }

    @Override
    public void updateUserInfo() {
        addSubscribe(getUserInfoRepository().getCurrentLoginUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean data) {
                        // The server copy is saved first, so a later getUserInfoFromDB shows it.
                        getUserInfoBeanGreenDao().saveSingleData(data);
                        mRootView.setUserInfo(data);
                    }
                }));
    }

    @Override
    public void updateUserNewMessage() {
        // A NotificationRepository is built here from the app component's service manager, and
        // only the first page, offset 0, is loaded.
        addSubscribe(new com.ellevan.abcplus.data.source.repository.NotificationRepository(
                AppApplication.AppComponentHolder.getComponent().serviceManager()).loadNotifications(0)
                .subscribe(new BaseSubscribeForV2<List<com.ellevan.abcplus.data.beans.UserNoticeBean>>() {
                    @Override
                    public void onSuccess(List<com.ellevan.abcplus.data.beans.UserNoticeBean> data) {
                        // The dot means page one holds at least one notice, not that any notice is
                        // unread. A null or empty page hides it.
                        mRootView.setNewSystemInfo(data != null && !data.isEmpty());
                    }
                }));
    }

    /**
     * Sharing goes through the share SDK, which this build replaces with a stand-in that shares
     * nothing.
     */
    @Override
    public void shareCircle(CircleListBean mCircleBean, Bitmap bitmap, int position) {
        // Every call answers with the share-failed message and shares nothing.
        mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail));
    }

    @Override
    public void submitInviteCode(String inviteCode) {
        // A null or blank code, such as "   ", is rejected with the input tip and no request is
        // sent.
        if (inviteCode == null || inviteCode.trim().isEmpty()) {
            mRootView.showInviteCodeSubmitResult(false, mContext.getString(R.string.input_invite_code_tip), false);
            return;
        }
        // The code is trimmed before sending, so " AB12 " goes out as "AB12".
        addSubscribe(getUserInfoRepository().setUserInviteCode(inviteCode.trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<InviteCodeResultBean>() {
                    @Override
                    public void onSuccess(InviteCodeResultBean data) {
                        // On success the view gets no message and is asked to dismiss.
                        mRootView.showInviteCodeSubmitResult(true, null, true);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // The server's message is passed on, and the dialog is asked to stay open.
                        mRootView.showInviteCodeSubmitResult(false, message, false);
                    }
                }));
    }
}
