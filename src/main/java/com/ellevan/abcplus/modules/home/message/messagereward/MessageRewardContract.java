/*
 * Pairs a list view and a list presenter over UserNoticeBean rows for reward notices. Neither
 * interface adds members to its base.
 */
package com.ellevan.abcplus.modules.home.message.messagereward;

import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * 打赏消息列表。
 */
public interface MessageRewardContract {

    interface View extends ITSListView<UserNoticeBean, Presenter> {
    }

    interface Presenter extends ITSListPresenter<UserNoticeBean> {
    }
}
