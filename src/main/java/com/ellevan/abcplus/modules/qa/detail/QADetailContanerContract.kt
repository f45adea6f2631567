/*
 * Contract between the question detail container and its presenter. The presenter loads, updates,
 * deletes, shares and toggles collection of a question, and reports results through the view's
 * success and failure callbacks. In turn, the view exposes the current QABean, the info WebView
 * with its height, and an inflater for the share card.
 */
package com.ellevan.abcplus.modules.qa.detail

import com.ellevan.abcplus.data.beans.qa.QABean
import com.tencent.smtt.sdk.WebView
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView
import java.util.ArrayList

interface QADetailContanerContract {

    interface View : IBaseView<Presenter> {
        fun deleteQA()
        fun updateCurrentQA(qa: QABean)
        fun reportQA()
        fun updateCurrentQAFailed(msg: String)
        fun editQA()
        fun deleteQASuccess()
        fun qaHasBeDeleted()
        fun handleCollectSuccessed()

        /**
         * 获取当前 qa
         */
        fun getCurrenQA(): QABean


        /**
         * 获取当前 qa 的 webview 高度
         */
        fun getInfoWebViewHeight(): Float

        /**
         * 获取当前 qa 的 webview
         */
        fun getInfoWebView(): WebView

        /**
         * Inflates the share card, which is never attached to the screen.
         */
        val localLayoutInflater: android.view.LayoutInflater
    }

    /**
     * getCurrentQA loads a question by numeric id. deleteQA and collecteOrdisCollect take no
     * arguments, and share accepts a nullable QABean plus a list of target platforms.
     */
    interface Presenter : IBaseTouristPresenter {
        fun getCurrentQA(qaBeanId: Int)
        fun updateCurrentQA(qa: QABean)
        fun deleteQA()
        fun share(shareBean: QABean?, platforms: ArrayList<UmengSharePolicyImpl.ShareBean>)
        fun collecteOrdisCollect()
    }
}
