/*
 * Pairs a list view and a list presenter over UserNoticeBean rows for system notices. Both
 * interfaces only narrow their generic bases.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * 系统通知列表。
 */
public interface NotificationContract {

    interface View extends ITSListView<UserNoticeBean, Presenter> {
    }

    interface Presenter extends ITSListPresenter<UserNoticeBean> {
    }
}
