/*
 * Pairs the purchased-order list view with its presenter; the view also supplies the
 * comma-separated extras string that the presenter forwards with each request.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

/**
 * @desc 已购知识列表契约类
 */
interface KownledgeBuyedContract {
    interface View : ITSListView<KownledgeOrderBean, Presenter> {
        fun getWithExtras(): String
    }

    interface Presenter : ITSListPresenter<KownledgeOrderBean>
}
