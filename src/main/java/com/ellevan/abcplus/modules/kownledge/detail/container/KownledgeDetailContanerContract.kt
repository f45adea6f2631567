/*
 * Pairs the knowledge detail screen's View with its Presenter, following the IBaseView MVP base
 * types. Each presenter action receives the KownledgeBean it works on as an argument. The View
 * methods are the screen updates the presenter can trigger, from refreshed data and collection
 * state to deletion and purchase results. The activity builds the Dagger module from its container
 * fragment cast to View. That fragment is therefore what the presenter's view binding resolves to.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import android.graphics.Bitmap
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView

interface KownledgeDetailContanerContract {

    /**
     * KownledgeDetailActivity casts its KownledgeDetailContainerFragment to this type for the
     * presenter module, so that fragment must implement it.
     */
    interface View : IBaseView<Presenter> {

        val kownledge: KownledgeBean

        val withExtras: String

        /**
         * 设置数据
         */
        fun  updateCurrentKownledge(data: KownledgeBean, isNeedInitViewPager: Boolean)

        /**
         * 更新收藏状态
         *

         * @param handleResult  true 为收藏成功，false 为取消收藏
         */
        fun  updateCollection(handleResult: Boolean)

        /**
         * 举报帖子
         */
        fun  reportKowledge()

        /**
         * 删除帖子
         */
        fun  deleteKowledge()

        /**
         * 帖子被删除 或者被管理员删除
         */
        fun  kownledgeHasBeDeleted()

        /**
         * 编辑此条帖子
         */
        fun  editKnowledge()

        /**
         * 去发表评论
         */
        fun  goSendComment(data: KownledgeBean)

        /**
         * 支付成功
         */
        fun  buySuccessed()

        /**
         * 设置章节列表
         */
        fun  setChapterListData(datas: ArrayList<ChapterBean>)


        /**
         * Takes only the bean, without the view-pager flag that updateCurrentKownledge carries.
         */
        fun  updateCurrentKownledgeData(kownledgeBean: KownledgeBean)

        /**
         * 更新关注状态
         */
        fun  updateFollowState()
    }

    /**
     * Extends IBaseTouristPresenter rather than a plain presenter base.
     */
    interface Presenter : IBaseTouristPresenter {
        fun getCurrentKownledgeDetail(data: KownledgeBean)

        /**
         * 收藏
         * @param kownledgeBean
         */
        fun  doCollect(kownledgeBean: KownledgeBean)

        /**
         * 支付
         * @param type
         * @param kownledgeBean
         * @param score
         */
        fun  goPay( type: String?, kownledgeBean: KownledgeBean, score: Int?)

        /**
         * 删除
         * @param kownledgeBean
         * @param mallAdmin
         */
        fun  deleteKownledge(kownledgeBean: KownledgeBean, mallAdmin: Boolean)

        /**
         * 检查
         * @param data
         */
        fun  checkCanComment(data: KownledgeBean)

        /**
         * 置顶
         * @param kownledgeBean
         */
        fun  topAllOrCancel(kownledgeBean: KownledgeBean)

        /**
         * @param kownledgeBean
         */
        fun  topClassifyOrCancel(kownledgeBean: KownledgeBean)

        /**
         * whiteBitMap is nullable, so callers may share without an image.
         */
        fun  share( data: KownledgeBean, whiteBitMap: Bitmap?, shareBeen: ArrayList<UmengSharePolicyImpl.ShareBean>,fromOther: Boolean)

        fun  publishKown(publishKown: KownledgeBean)


        /**
         * @param userInfoBean
         */
        fun  handleUserFollowState(userInfoBean: UserInfoBean)
    }
}
