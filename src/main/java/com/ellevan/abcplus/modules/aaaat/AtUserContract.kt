/*
 * Ties the mention picker's list view and presenter to the shared list base interfaces, both
 * working on pages of UserInfoBean.
 */
package com.ellevan.abcplus.modules.aaaat

import com.ellevan.abcplus.data.beans.UserInfoBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface AtUserContract {
    interface View : ITSListView<UserInfoBean, Presenter>

    interface Presenter : ITSListPresenter<UserInfoBean>
}
