/*
 * The contract between the Q&A topic detail container view and its presenter. The presenter loads
 * a topic by id or title, from the network or the local cache, and pushes it to the view. The
 * isNeedInitViewPager flag is carried through to the view. The view also handles deleted topics,
 * editing and reporting.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView

import java.util.ArrayList

interface QATopicDetailContanerContract {
    interface View : IBaseView<Presenter> {
        /**
         * Returns the topic currently shown, or null when none is loaded.
         */
        fun getCurrenQATopic(): QATopicListBean?

        fun updateCurrentTopic(data: QATopicListBean?, isNeedInitViewPager: Boolean)
        /**
         * 去编辑帖子
         */
        fun editQATopic()

        /**
         * Called when the requested topic no longer exists.
         */
        fun qaTopicHasBeDeleted()

        fun reportQATopic()
    }

    interface Presenter : IBaseTouristPresenter {
        /**
         * 获取帖子详情
         * @param idOrTile id or title string
         * @param isNeedInitViewPager 是否需要初始化 viewpager
         */
        fun getCurrentTopic(idOrTile: String?, isNeedInitViewPager: Boolean)

        /**
         * 从本地缓存获取帖子详情
         */
        fun getCurrentTopicFromLocal(requstIdorTitle: String?): QATopicListBean?

        /**
         * 更新帖子信息
         */
        fun updateCurrentTopic(data: QATopicListBean?, isNeedInitViewPager: Boolean)
        /**
         * 分享
         */
        fun share(mCurrentTopic: QATopicListBean?, list: ArrayList<UmengSharePolicyImpl.ShareBean>)
    }


}
