/*
 * Drives the complete-user-info screen: it validates the entered username, optionally uploads the
 * chosen avatar, submits the profile update and feeds the view its loading, error and success
 * states. When params carry an avatar, the upload result's node replaces that value before the
 * update request is chained, so the update is sent with the uploaded reference. Success patches
 * the stored user bean, queues a background task and sets loggedIn, which onDestroy reads to
 * decide whether to clear the stored auth bean. Tags come from the local DAO, with a remote fetch,
 * mark and save when it is empty.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskManager;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.utils.StringExKt;
import com.evratix.common.dagger.scope.FragmentScoped;
import com.evratix.common.utils.RegexUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentScoped
public class CompleteUserInfoPresenter extends AppBasePresenter<CompleteUserInfoContract.View>
        implements CompleteUserInfoContract.Presenter {

    /**
     * Set to true only in the update's onSuccess; while it is false, onDestroy clears the stored
     * auth bean.
     */
    public boolean loggedIn;

    /**
     * Field-injected after construction by the factory or members injector, so it is still null
     * inside the constructor; used only when an avatar needs uploading.
     */
    @Inject
    public UpLoadRepository mIUploadRepository;

    @Inject
    public CompleteUserInfoPresenter(CompleteUserInfoContract.View rootView) {
        super(rootView);
    }

    /**
     * Lets flatMap take a method reference; by then params already hold the upload node as their
     * avatar.
     */
    private Observable changeUserInfoRequest(UpdateUserInfoTaskParams params) {
        return getUserInfoRepository().changeUserInfo(params);
    }


    @Override
    public void changUserInfo(final UpdateUserInfoTaskParams params) {
        // checkUsername returns true for an invalid name and has already shown the tip, so nothing
        // is sent.
        if (checkUsername(params.getName())) {
            return;
        }
        // Default chain when the avatar is null or empty: the update request alone; a non-empty
        // avatar swaps in upload-then-update below.
        Observable changeUserInfo = getUserInfoRepository().changeUserInfo(params);
        if (!TextUtils.isEmpty(params.getAvatar())) {
            changeUserInfo = mIUploadRepository.uploadUserAvatar(params.getAvatar(), true)
                    .observeOn(Schedulers.io())
                    .map(uploadTaskResult -> {
                        // Mutates the shared params object, so onSuccess later reads the uploaded
                        // node, not the original avatar value.
                        params.setAvatar(uploadTaskResult.getNode());
                        return params;
                    })
                    .flatMap(this::changeUserInfoRequest);
        }

        // Busy state is set before subscribing and undone by abortLogining in onCompleted.
        mRootView.setLogining();
        // The subscribeOn(io) nearest the source decides where the request subscribes; the later
        // subscribeOn(mainThread) only moves the doOnSubscribe callback, so the snackbar is shown
        // on the main thread.
        Subscription subscription = changeUserInfo.subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoadingMessage)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object model) {
                        triggerImInfoRequest();
                        UserInfoBean userInfoBean = getUserInfoRepository().getAuthRepository().getAuthBean().getUser();
                        // The stored user is patched and saved only when it has no avatar yet; a
                        // user that already has one keeps its local avatar and name.
                        if (userInfoBean != null && userInfoBean.getAvatar() == null) {
                            userInfoBean.setAvatar(new ImageBean(params.getAvatar()));
                            userInfoBean.setName(params.getName());
                            getUserInfoBeanGreenDao().insertOrReplace(userInfoBean);
                        }
                        mRootView.loginSuccess();
                        loggedIn = true;
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        mRootView.showErrorTips(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        mRootView.showErrorTips(throwable.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mRootView.abortLogining();
                        mRootView.dismissSnackBar();
                    }
                });
        addSubscrebe(subscription);
    }

    private void triggerImInfoRequest() {
        // Queue a background request for the IM info
        BackgroundRequestTaskBean backgroundRequestTaskBean = new BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.GET_IM_INFO);
        BackgroundTaskManager.getInstance(mContext).postBackgroundTask(backgroundRequestTaskBean);
    }

    @Override
    public boolean checkUsername(final String username) {
        // True means the username failed, and only the first failing check shows its tip:
        // byte-length bounds from integer resources, then isUsernameNoNumberStart returning true,
        // then isUsername returning false.
        boolean isVailed = false;
        // 验证用户名长度
        if (!StringExKt.isUsernameLength(username, mContext.getResources().getInteger(R.integer.username_min_byte_length), mContext.getResources().getInteger(R.integer.username_max_byte_length))) {
            isVailed = true;
            mRootView.showErrorTips(mContext.getString(R.string.username_toast_hint));
        } else if (RegexUtils.isUsernameNoNumberStart(username)) {
            isVailed = true;
            mRootView.showErrorTips(mContext.getString(R.string.username_toast_not_number_start_hint));
        } else if (!RegexUtils.isUsername(username)) {
            isVailed = true;
            mRootView.showErrorTips(mContext.getString(R.string.username_toast_not_symbol_hint));
        }
        return isVailed;
    }

    private void loadUserTags() {
        // Fetched tags pass through saveUserTags before onSuccess, so the view gets them only
        // after they are stored.
        Subscription subscribe = getUserInfoRepository().getCurrentUserTags().map(this::saveUserTags)
                .subscribe(new BaseSubscribeForV2<List<UserTagBean>>() {
                    @Override
                    public void onSuccess(List<UserTagBean> userTags) {
                        mRootView.updateTags(userTags);
                    }
                });
        addSubscrebe(subscribe);
    }

    /**
     * Marks every tag as the user's own and persists the whole list, returning the same list so it
     * fits inside map.
     */
    private List<UserTagBean> saveUserTags(List<UserTagBean> tags) {
        for (UserTagBean tag : tags) {
            tag.setMine_has(true);
        }
        getAuthRepository().getUserTagDao().saveMultiData(tags);
        return tags;
    }

    private void showLoadingMessage() {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.user_completing));
    }

    @Override
    public void getCurrentUserTags() {
        List<UserTagBean> userTags = getAuthRepository().getUserTagDao().getMultiData();
        // An empty cache triggers the remote load; otherwise the stored tags are shown and no
        // request is made.
        if (userTags.isEmpty()) {
            loadUserTags();
        } else {
            mRootView.updateTags(userTags);
        }
    }

    @Override
    public void onDestroy() {
        // Without a successful update, the stored auth bean is cleared before the base teardown
        // runs.
        if (!this.loggedIn) {
            getAuthRepository().clearAuthBean(false);
        }
        super.onDestroy();
    }
}
