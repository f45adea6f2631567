/*
 * Declares the calls between the coins-rule view and its presenter. The View receives task lists,
 * check-in info and the balance, and the Persenter offers check-in, refresh and user lookups.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import com.ellevan.abcplus.data.beans.CheckInBean;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * How coins are earned: the daily check-in and the task list.
 */
public interface CoinsObtainRuleContract {

    interface View extends IBaseView<Persenter> {
        void updateDate(List<CydatraTaskBean> taskDatas, boolean isCheckIn);

        void updateCheckInInfo(CheckInBean checkInInfo);

        void showBottomView();

        void updateUserBalance(IntegrationBean balance);

        void checkinSuccess(CheckInBean checkInInfo);
    }

    interface Persenter extends IBaseTouristPresenter {
        void checkin();

        void getCheckInInfo();

        /**
         * Unlike the other presenter calls, this one returns its result directly instead of
         * through a View callback.
         */
        UserInfoBean getCurrenUserInfo();

        void refreshData();
    }
}
