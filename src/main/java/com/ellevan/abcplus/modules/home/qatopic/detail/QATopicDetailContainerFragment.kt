/*
 * Shows a Q&A topic's header and hosts its post list in a child fragment. The topic arrives
 * through the arguments. A cached copy fills the header at once, and the presenter's server copy
 * then calls updateCurrentTopic again. The first update with a positive id creates the child list
 * and keeps it as refreshListener; later updates only ask that list to reload. Edit, report and
 * deletion callbacks act on currentTopic, the latest copy received.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.home.qatopic.create_topic.CreateQATopicActivity
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.evratix.baseproject.base.TSFragment
import com.google.android.material.appbar.AppBarLayout

/**
 * 话题详情：头部显示话题的标题、简介和参与数，下面是该话题下的动态列表（QATopicDynamicFragment）。
 * The views are bound by QATopicDetailContainerFragment_ViewBinding.
 */
class QATopicDetailContainerFragment : TSFragment<QATopicDetailContanerContract.Presenter>(),
    QATopicDetailContanerContract.View {

    /** The topic's post list, reloaded from its first page when the topic is refreshed. */
    interface RefreshListener {
        /**
         * Called whenever the header is updated after the list exists, so the posts follow the
         * topic's latest state.
         */
        fun onRefresh()
    }

    @JvmField var mIvTopicBg: ImageView? = null
    @JvmField var mTvLargeTitle: TextView? = null
    @JvmField var mTvQaDes: TextView? = null
    @JvmField var mTvContentDiscuss: TextView? = null
    @JvmField var mTvQaJoinNum: TextView? = null
    @JvmField var mTvToolbarCenter: TextView? = null
    @JvmField var mTvToolbarLeft: ImageView? = null
    @JvmField var mTvDiscuss: TextView? = null
    @JvmField var mToolbar: Toolbar? = null
    @JvmField var mAppBarLayout: AppBarLayout? = null
    @JvmField var mVToolbarLine: View? = null
    @JvmField var mRlQaDetailCoanter: View? = null

    /**
     * Holds the argument topic first, then each non-null copy passed to updateCurrentTopic.
     */
    private var currentTopic: QATopicListBean? = null
    /**
     * Stays null until the child list is created, and that null state is what marks the list as
     * still to be built.
     */
    private var refreshListener: RefreshListener? = null

    override fun getBodyLayoutId() = R.layout.fragment_qa_topic_detail_container

    override fun showToolbar() = false

    override fun setUseSatusbar() = true

    override fun initView(rootView: View) {
        // The app toolbar is hidden (showToolbar returns false), so this back button finishes the
        // host activity itself.
        mTvToolbarLeft?.setOnClickListener { mActivity.finish() }
    }

    override fun initData() {
        // The topic comes from the bundle given to newInstance; with no bundle or no entry it
        // stays null, and both lookups below get null.
        currentTopic = arguments?.getParcelable(BUNDLE_QA_TOPIC_DATA)
        // A topic given by title only has no id: it is looked up by its title.
        val idOrTitle = currentTopic?.id?.takeIf { it > 0 }?.toString() ?: currentTopic?.title
        // The cached copy is shown at once; the server's copy replaces it when it arrives.
        mPresenter.getCurrentTopicFromLocal(idOrTitle)?.let { updateCurrentTopic(it, true) }
        // On this first load no child list exists yet, so the flag passed is true.
        mPresenter.getCurrentTopic(idOrTitle, refreshListener == null)
    }

    /**
     * Returns the latest topic copy, which may already be the server's rather than the argument.
     */
    override fun getCurrenQATopic(): QATopicListBean? = currentTopic

    override fun updateCurrentTopic(data: QATopicListBean?, isNeedInitViewPager: Boolean) {
        // A null copy is ignored, so the header and currentTopic keep their previous values.
        data ?: return
        currentTopic = data
        mTvToolbarCenter?.text = data.title.orEmpty()
        mTvLargeTitle?.text = data.title.orEmpty()
        mTvQaDes?.text = data.description.orEmpty()
        // A topic with no counts shows 0 participants; for example, counts null gives the text
        // "0".
        mTvQaJoinNum?.text = getString(R.string.qa_join_num_format, (data.counts?.feeds ?: 0L).toString())
        // The list is created at most once and needs a positive id. A topic opened by title alone
        // waits for an update carrying its id. Once refreshListener is set, every update takes the
        // else branch.
        if (isNeedInitViewPager && refreshListener == null && (data.id ?: 0L) > 0) {
            val list = QATopicDynamicFragment.newInstance(data.id, DYNAMIC_TYPE_QA_TOPIC, null)
            refreshListener = list
            // commitAllowingStateLoss lets an update that arrives after the fragment's state is
            // saved still attach the list without throwing. The trade-off is that the transaction
            // can be lost if that state is later restored.
            childFragmentManager.beginTransaction().replace(R.id.fl_cotainer, list).commitAllowingStateLoss()
        } else {
            // When no list exists yet, for example an update with no id, this call does nothing.
            refreshListener?.onRefresh()
        }
    }

    override fun editQATopic() {
        // Opens the editor with currentTopic, which is the server copy once it has arrived.
        CreateQATopicActivity.start(mActivity, currentTopic)
    }

    override fun qaTopicHasBeDeleted() {
        showSnackErrorMessage(getString(R.string.qa_topic_deleted))
        mActivity.finish()
    }

    override fun reportQATopic() {
        // Before any topic is known there is nothing to report, so the call returns.
        val topic = currentTopic ?: return
        ReportActivity.startReportActivity(mActivity, ReportResourceBean().apply {
            user = topic.creator
            // The id is sent as text; a topic known only by title sends null.
            id = topic.id?.toString()
            title = topic.title
            des = topic.description
            type = ReportType.QA
        })
    }

    companion object {
        const val BUNDLE_QA_TOPIC_DATA = "bundle_qa_topic_data"
        const val DYNAMIC_TYPE_QA_TOPIC = "qa_topic"

        /**
         * A null bundle is allowed and gives a fragment with no topic.
         */
        fun newInstance(bundle: Bundle?): QATopicDetailContainerFragment =
            QATopicDetailContainerFragment().apply { arguments = bundle }
    }
}
