/*
 * Pairs the reward screen's view and presenter: the presenter takes reward and cancel requests,
 * and the view gets a success callback and toggles its sure button's enabled state.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface RewardContract {
    interface View extends IBaseView<RewardContract.Presenter> {
        void rewardSuccess();

        void setSureBtEnable(boolean enable);
    }

    interface Presenter extends IBaseTouristPresenter {
        /**
         * 打赏
         */
        void reward(double amount, RewardType val, long targetId, String remark);

        /**
         * 取消
         */
        void canclePay();

    }
}
