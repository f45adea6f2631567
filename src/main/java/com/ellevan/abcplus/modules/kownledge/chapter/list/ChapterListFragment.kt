/*
 * Shows the chapters of the knowledge item passed in its arguments. The injected presenter fetches
 * pages by that id through getKownledgeId. After each successful load, a copy of the whole list
 * goes to the parent container. Pull-to-refresh is off, so reloads come through onRefresh.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list

import android.os.Bundle
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.modules.kownledge.chapter.detail.ChapterDetailActivity
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContainerFragment
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContanerContract
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import javax.inject.Inject

/**
 * The chapter page of a knowledge detail: lists the item's chapters, hands them to the detail
 * screen, and opens a chapter when tapped.
 */
class ChapterListFragment : TSListFragment<ChapterListContract.Presenter, ChapterBean>(), ChapterListContract.View,
    KownledgeDetailContainerFragment.RefreshListener {

    @Inject
    lateinit var mKownledgeListPresenter: ChapterListPresenter

    private var kownledgeBean: KownledgeBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read after super.onCreate; it is null when the fragment was built without newInstance,
        // which leaves getKownledgeId null.
        kownledgeBean = arguments?.getParcelable(BUNDLE_KOWNLEDGE)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        DaggerChapterListPresenterComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .chapterListPresenterModule(ChapterListPresenterModule(this))
            .build()
            .inject(this)
    }

    /**
     * The presenter reads this on every request, so it must be set before the first load.
     */
    override fun getKownledgeId(): Long? = kownledgeBean?.id

    override fun showToolbar(): Boolean = false

    override fun setUseSatusbar(): Boolean = false

    override fun setUseStatusView(): Boolean = false

    override fun isRefreshEnable(): Boolean = false

    override fun onRefresh() {
        // Reloads from the first page, with no max id and not as a load-more.
        requestNetData(null, false)
    }

    override fun onNetResponseSuccess(data: List<ChapterBean>, isLoadMore: Boolean) {
        // After the base handling, the parent receives a copy of the full list rather than the
        // live one, so later changes to the list don't reach it; a parent that doesn't implement
        // the container view gets nothing.
        super.onNetResponseSuccess(data, isLoadMore)
        (parentFragment as? KownledgeDetailContanerContract.View)?.setChapterListData(ArrayList(mListDatas))
    }

    override fun getAdapter(): CommonAdapter<ChapterBean> =
        object : CommonAdapter<ChapterBean>(requireContext(), R.layout.item_chapter_list, mListDatas) {
            override fun convert(holder: ViewHolder, chapter: ChapterBean, position: Int) {
                // Numbers are 1-based by position, so the first row shows 1.
                holder.setText(R.id.tv_chapter_index, (position + 1).toString())
                holder.setText(R.id.tv_chapter_title, chapter.title)
                holder.itemView.setOnClickListener { ChapterDetailActivity.start(requireContext(), chapter) }
            }
        }

    companion object {
        const val BUNDLE_KOWNLEDGE = "bundle_kownledge"

        fun newInstance(kownledgeBean: KownledgeBean): ChapterListFragment {
            val fragment = ChapterListFragment()
            // The whole bean travels in the arguments and is read back in onCreate.
            fragment.arguments = Bundle().apply { putParcelable(BUNDLE_KOWNLEDGE, kownledgeBean) }
            return fragment
        }
    }
}
