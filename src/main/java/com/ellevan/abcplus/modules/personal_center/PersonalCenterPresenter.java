/*
 * Serves PersonalCenterFragment, whose "users" type and source id make the inherited post list
 * load that user's posts. The profile is fetched by id on an io thread and written to the user
 * cache before it reaches the view. User follows go through the user repository, and circle
 * follows through the circle repository. Each subscription is registered with addSubscrebe.
 */
package com.ellevan.abcplus.modules.personal_center;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.modules.dynamic.list.BaseDynamicPresenter;
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract;
import com.evratix.baseproject.share.SharePolicy;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Describe 个人中心
 * The posts of the page's user come from the post list's "users" type (the view's source id is
 * the user); the profile from the server's user by id, kept in the user cache; follows go to the
 * server and the view shows the turned state.
 */
public class PersonalCenterPresenter extends BaseDynamicPresenter<PersonalCenterContract.View, DynamicContract.Presenter>
        implements PersonalCenterContract.Presenter {

    @Inject
    UpLoadRepository mIUploadRepository;
    @Inject
    BaseCircleRepository mBaseTopicRepository;
    @Inject
    SendDynamicDataBeanV2GreenDaoImpl mSendDynamicDataBeanV2GreenDao;
    @Inject
    CommentRepository mCommentRepository;
    @Inject
    BaseCircleRepository mBaseCircleRepository;
    @Inject
    SharePolicy mSharePolicy;

    @Inject
    public PersonalCenterPresenter(PersonalCenterContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestUserInfo(long userId, boolean isFirstLoad) {
        // The map runs on the io thread because observeOn comes after it, so the cache write
        // finishes before the view gets the profile. A failed fetch or a failed cache write both
        // go to onUserInfoLoadError.
        addSubscrebe(getUserInfoRepository().userInfoClient.getUserInfoById(userId)
                .subscribeOn(Schedulers.io())
                .map(userInfo -> {
                    getUserInfoBeanGreenDao().insertOrReplace(userInfo);
                    return userInfo;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> mRootView.setUserInfo(userInfo, isFirstLoad),
                        throwable -> mRootView.onUserInfoLoadError()));
    }

    @Override
    public void handleUserFollow(UserInfoBean userInfo) {
        // The repository's result goes to updateUserFollowState. Any error shows its message in a
        // snackbar.
        addSubscrebe(getUserInfoRepository().handleUserFollow(userInfo)
                .subscribe(mRootView::updateUserFollowState,
                        throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void handleCircleFollow(CircleListBean circle) {
        // join is the opposite of the current state. For example, has_followed true gives join
        // false, a request to leave.
        boolean join = !circle.isHas_followed();
        addSubscrebe(mBaseCircleRepository.followCircle(circle.getId(), join)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The flag changes only after the server succeeds, so a failure leaves the
                    // circle as it was.
                    circle.setHas_followed(join);
                    mRootView.updateCircleFollowState(circle);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
