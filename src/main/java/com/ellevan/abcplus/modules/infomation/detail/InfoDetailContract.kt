/*
 * Sets the calls between the news detail page and its presenter. The view exposes the shown info,
 * its web view and an inflater, and receives update, deletion, error, like and collect display
 * callbacks. The presenter reloads an item by id and handles like, collect, delete and share for a
 * given item. Deletion goes through showDeleteConfirm, whose onSure callback receives the item to
 * act on.
 */
package com.ellevan.abcplus.modules.infomation.detail

import android.view.LayoutInflater
import android.webkit.WebView
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView

/**
 * 资讯详情
 */
interface InfoDetailContract {

    interface View : IBaseView<Presenter> {
        val localLayoutInflater: LayoutInflater
        val info: InfoBean?
        val webViewHegiht: Int
        val infoWebView: WebView?

        fun updateInfo(info: InfoBean)
        fun infoHasBeDeleted()
        fun onResponseError(throwable: Throwable)
        fun setLikeClickEnable(enable: Boolean)
        fun setCollectClickEnable(enable: Boolean)
        fun updateLikeDisplay()
        fun updateCollectDisplay()
        fun deleteSuccess()
        fun goReport()
        fun showDeleteConfirm(onSure: (InfoBean) -> Unit)
    }

    interface Presenter : IBaseTouristPresenter {
        fun updateCurrentInfo(infoId: Long)
        fun handleLike(mInfoBean: InfoBean)
        fun handleCollect(mInfoBean: InfoBean)
        fun deleteInfo(mInfoBean: InfoBean)
        fun share(mInfoBean: InfoBean, list: ArrayList<UmengSharePolicyImpl.ShareBean>)
    }
}
