/*
 * Backs the coin-earning rules screen: it loads the task list, loads check-in info combined with
 * whether the user has already signed in, performs a check-in and keeps the locally stored coin
 * balance in step. Each request subscribes to a repository observable, hands the subscription to
 * addSubscrebe and reports results to the view through mRootView. getCheckInInfo and refreshData
 * return at once when no user is logged in; checkin has no such guard.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.config.DefaultUserInfoConfig;
import com.ellevan.abcplus.data.beans.CheckInBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;

public class CoinsObtainRulePresenter extends AppBasePresenter<CoinsObtainRuleContract.View>
        implements CoinsObtainRuleContract.Persenter {

    @Inject
    public CoinsObtainRulePresenter(CoinsObtainRuleContract.View rootView) {
        super(rootView);
    }

    /**
     * On success the earned amount is added to the cached balance, the user row is written back
     * and the view gets the new currency. For example, a sum of 100 and a get_integral of 5 store
     * and show 105.
     */
    @Override
    public void checkin() {
        Subscription subscription = getBaseDynamicRepository().checkIn().
                subscribe(new BaseSubscribeForV2<CheckInBean>() {
                    @Override
                    public void onException(Throwable throwable) {
                        handleError(throwable);
                    }

                    @Override
                    public void onSuccess(CheckInBean data) {
                        UserInfoBean userInfoBean = getUserInfoBeanGreenDao().getUserInfoById(AppApplication.getCurrentUserId() + "");
                        // With no cached user or no currency object the balance step is skipped,
                        // but checkinSuccess below still runs.
                        if (userInfoBean != null && userInfoBean.getCurrency() != null) {
                            userInfoBean.getCurrency().setSum(userInfoBean.getCurrency().getSum() + data.getGet_integral());
                            getUserInfoBeanGreenDao().insertOrReplace(userInfoBean);
                            mRootView.updateUserBalance(userInfoBean.getCurrency());
                        }
                        mRootView.checkinSuccess(data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        mRootView.showMessage(message);
                    }
                });
        addSubscrebe(subscription);
    }

    @Override
    public void getCheckInInfo() {
        if (!isLogin()) {
            return;
        }
        // Two requests run in sequence: the info request first, then a status request for its
        // result. The view receives one merged bean only after both succeed; any error goes to the
        // base subscriber, so the view is not told.
        Subscription subscription = getBaseDynamicRepository().getCheckInInfo()
                .flatMap(this::mergeCheckInStatus)
                .subscribe(new BaseSubscribeForV2<CheckInBean>() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);

                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                    }

                    @Override
                    public void onSuccess(CheckInBean data) {
                        mRootView.updateCheckInInfo(data);
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Issues the status request and maps its answer onto the bean from the first request.
     */
    private Observable mergeCheckInStatus(CheckInBean checkInBean) {
        return getBaseDynamicRepository().checkIsCheckedIn().map(isCheckInBean -> mergeCheckInSign(checkInBean, isCheckInBean));
    }

    // Copies the sign-in flag onto the check-in info.
    private static CheckInBean mergeCheckInSign(CheckInBean checkInBean, CheckInBean isCheckInBean) {
        // Mutates and returns the same instance, so the bean the view receives is the one the info
        // request produced.
        checkInBean.setIs_sign(isCheckInBean.isIs_sign());
        return checkInBean;
    }


    @Override
    public UserInfoBean getCurrenUserInfo() {
        // Reads the cache by the numeric id, whereas checkin looks the user up by the id as a
        // string; falls back to a default profile for the current id when nothing is cached.
        UserInfoBean localUserInfo = getUserInfoBeanGreenDao().getSingleDataFromCache(AppApplication.getCurrentUserId());
        if (localUserInfo == null) {
            localUserInfo = DefaultUserInfoConfig.getDefaultUserInfo(mContext,
                    AppApplication.getCurrentUserId());
        }
        return localUserInfo;
    }

    /**
     * Every outcome ends with showBottomView, so the bottom area appears whether the task list
     * loaded or failed; on success the list goes to updateDate with true.
     */
    @Override
    public void refreshData() {
        if (!isLogin()) {
            return;
        }
        Subscription subscription = getBaseDynamicRepository().getTaskList().subscribe(new BaseSubscribeForV2<List<CydatraTaskBean>>() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                mRootView.showMessage(throwable.getMessage());
                mRootView.showBottomView();
            }

            @Override
            public void onFailure(String message, int code) {
                super.onFailure(message, code);
                mRootView.showMessage(message);
                mRootView.showBottomView();
            }

            @Override
            public void onSuccess(List<CydatraTaskBean> data) {
                mRootView.updateDate(data, true);
                mRootView.showBottomView();
            }
        });
        addSubscrebe(subscription);
    }

}
