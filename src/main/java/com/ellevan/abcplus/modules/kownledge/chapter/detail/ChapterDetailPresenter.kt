/*
 * Runs the chapter detail actions against KownledgeRepository and reports results to the view.
 * Each request is registered through addSubscribe. Some successes are also broadcast on EventBus
 * tags so that other screens can update. The presenter is also the share panel's callback
 * listener: onStart turns the panel's publish, edit, delete and report entries into actions, and
 * onCustomCallBack handles the extra WeChat entry. The share helper is created on the first share
 * call and reused afterwards. The view must be a Fragment because the presenter casts it to reach
 * its activity.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import androidx.fragment.app.Fragment
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.knowledge.SendChapterBean
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.log.LogUtils
import org.simple.eventbus.EventBus
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class ChapterDetailPresenter @Inject constructor(rootView: ChapterDetailContract.View) : AppBasePresenter<ChapterDetailContract.View>(rootView), ChapterDetailContract.Presenter, OnShareCallbackListener {


    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    /**
     * Stays null until share runs, so the safe calls in onCustomCallBack do nothing before that.
     */
    private var umengSharePolicy: UmengSharePolicyImpl? = null

    fun notifyChapterDeleted(){
        mRootView.chapterHasBeDeleted();
    }

    /**
     * Fills a share content object from the chapter, with the H5 URL and the mini-program path
     * both keyed by the chapter id. The panel gets an extra WeChat entry only when the chapter is
     * published; otherwise it gets null.
     */
    override fun share(mChapterBean: ChapterBean, list: java.util.ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (umengSharePolicy == null) {
            umengSharePolicy = UmengSharePolicyImpl((mRootView as Fragment).activity)
        }
        val content = TSShareContent()
        content.type = 11
        content.title = mChapterBean.title
        content.setContent(mChapterBean.getFree_content())
        content.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/knowledge?", mChapterBean.id)
        content.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_KOWN_CHAPTER, mChapterBean.id)
        umengSharePolicy?.setShareContent(content)
        umengSharePolicy?.setOnShareCallbackListener(this)
        umengSharePolicy?.showShare((mRootView as TSFragment<*>).activity, list,
            if (mChapterBean.getPublished()) arrayListOf(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_wechat,
                mContext.getString(R.string.weChat_share),
                Share.WEIXIN)) else null)
    }

    override fun deleteChapter(chapterBean: ChapterBean, mallAdmin: Boolean) {
        // On success this only shows a message. Exceptions show a generic network error, and
        // server failures show the server's message.
        addSubscribe(kownledgeRepository.delChapter(chapterBean.id.toString())
            .subscribe(object : BaseSubscribeForV2<Any>() {

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: Any?) {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.delete_success));
                }
            })
        )
    }

    /**
     * 更新知识章节阅读记录
     */
    override fun updOrderChapterRead(kownledgeOrderBean: KownledgeOrderBean) {
        // Sends only the current chapter id as the order's read position, with the other update
        // fields null. The order id is converted to Long and the chapter id to Int.
        addSubscribe(kownledgeRepository.updateKownOrderById(kownledgeOrderBean.id.toLong(), null, null, null, null, mRootView.chapterBean.id.toInt())
            .subscribe(object : BaseSubscribeForV2<KownledgeOrderBean>() {
                override fun onSuccess(data: KownledgeOrderBean) {
                    LogUtils.d("onSuccess", "update chapter location sus")
                    // Updates the caller's bean rather than the response, setting the current
                    // chapter and its knowledge, and then broadcasts it on
                    // "event_update_order_read_chapter".
                    kownledgeOrderBean?.last_read_chapter = mRootView.chapterBean
                    kownledgeOrderBean?.knowledge = mRootView.chapterBean.knowledge
                    EventBus.getDefault().post(kownledgeOrderBean, "event_update_order_read_chapter");
                }

                // Failures are only logged, so the user sees nothing and no event is posted.
                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    LogUtils.d("onSuccess", "update chapter location fail:$message")
                }

                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    LogUtils.d("onSuccess", "update chapter location exception:")
                }

            }))
    }

    override fun publishChapter(mChapterBean: ChapterBean) {
        // The update body carries only the published flag, set to true.
        val sendChapterBean = SendChapterBean();
        sendChapterBean.setPublished(true)
        addSubscribe(kownledgeRepository.updateChapter(mChapterBean.id.toString(),
            sendChapterBean)
            .subscribe(object : BaseSubscribeForV2<Any>() {

                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: Any?) {
                    // The local bean is marked published only after the server accepts the change,
                    // and is then broadcast on "event_update_chapter_list".
                    mChapterBean.setPublished(true)
                    EventBus.getDefault().post(mChapterBean, "event_update_chapter_list")
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.publish_success));
                }
            })
        )
    }

    /**
     * Tourists get null immediately without a request, and authors get no callback at all. Other
     * users query their orders for this chapter's knowledge id with "2". An empty result, an
     * exception or a failure all report null; otherwise the first order is reported.
     */
    override fun getKownOrder(chapterBean: ChapterBean) {
        if (isTourist) {
            mRootView?.getKownledgeOrderSuccess(null)
            return
        }
        if (!mRootView.isAuthor) {
            val params = chapterBean.knowledge_id.toInt()
            val with = mRootView.withExtras
            addSubscribe(kownledgeRepository.getMyKownOrderList("user", null, null, null, null, params,
                "2", null, null, null, null, null,
                null, with)
                .subscribe(object : BaseSubscribeForV2<List<KownledgeOrderBean>>() {
                    override fun onSuccess(data: List<KownledgeOrderBean>) {
                        if (data.isNullOrEmpty()) {
                            mRootView.getKownledgeOrderSuccess()
                        } else {
                            mRootView.getKownledgeOrderSuccess(data.get(0))
                        }
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView?.getKownledgeOrderSuccess()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView?.getKownledgeOrderSuccess()
                    }
                })
            )
        }
    }


    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    /**
     * Only the WeChat entry added in share is handled, and it reuses this presenter as the
     * callback for the actual share.
     */
    override fun onCustomCallBack(share: Share?) {
        if (share == null) {
            return
        }
        when (share) {
            Share.WEIXIN -> umengSharePolicy?.shareWechat((mRootView as Fragment).activity
                , this@ChapterDetailPresenter)
            else -> {

            }
        }
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    /**
     * The panel's non-share entries come through here. For example, PUBLISH runs publishChapter on
     * the view's current chapter, while edit, delete and report are passed to the view.
     */
    override fun onStart(share: Share?) {
        when (share) {
            Share.PUBLISH -> publishChapter(mRootView.chapterBean)
            Share.EDIT -> mRootView.editChapter()
            Share.DELETE -> mRootView.deleteChapter();
            Share.REPORT -> mRootView.reportChapter(); //举报
            else -> {

            }
        }
    }

    /**
     * Records the share task before showing the success message.
     */
    override fun onSuccess(share: Share, resourceId: Long?) {
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getAppInstance());
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    /**
     * 更新当前章节
     */
    override fun updateCurrentChapter(data: ChapterBean) {
        // Returns without a request if the chapter id is null.
        data?.id?:return
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the view callbacks update the UI safely.
        addSubscribe(kownledgeRepository.getChapterById(data?.id.toString(), mRootView.withExtras)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<ChapterBean>() {
                override fun onSuccess(data: ChapterBean) {
                    mRootView.updateCurrentChapterData(data)
                }

                // super is not called here; the throwable goes to the view's own error handling
                // instead of a snack message.
                override fun onException(throwable: Throwable) {
                    mRootView.onResponseError(throwable)
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

            }))
    }
}
