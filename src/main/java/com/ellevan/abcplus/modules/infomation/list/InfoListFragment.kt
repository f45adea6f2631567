/*
 * Shows a paged list of news items whose kind comes from a single long argument. The base list
 * fragment does the paging through the injected presenter, which reads the kind and the search
 * keyword back through the View properties. Rows are drawn by four item delegates, and a tap opens
 * the item's detail.
 */
package com.ellevan.abcplus.modules.infomation.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity
import com.ellevan.abcplus.modules.infomation.list.adapter.InfoListItemForOneImage
import com.ellevan.abcplus.modules.infomation.list.adapter.InfoListItemForText
import com.ellevan.abcplus.modules.infomation.list.adapter.InfoListItemForVideo
import com.ellevan.abcplus.modules.infomation.list.adapter.InfoListItemThreeImage
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import javax.inject.Inject

/**
 * A page of news: the category named by "bundle_categores_id", where -1 is the recommended list,
 * -2 the search results (SearchInfoListFragment) and -3 the user's favorites. A row opens the
 * news detail.
 */
open class InfoListFragment : TSListFragment<InfoListContract.Presenter, InfoBean>(), InfoListContract.View {

    @Inject
    lateinit var mInfoListPresenter: InfoListPresenter

    /**
     * Keyword for a search list. It is set from outside through setSearchKey, read by the
     * presenter as currenKeyWords, and is null until set.
     */
    private var searchKey: String? = null

    /**
     * Missing arguments or a missing key give the recommended list. For example, newInstance(-3)
     * makes isCollect true and the other two false, while newInstance(5) makes all three false and
     * asks for category 5.
     */
    override val infoCategoreId: Long
        get() = arguments?.getLong(BUNDLE_INFO_TYPE, RECOMMEND_ID) ?: RECOMMEND_ID

    override val isRecommend: Boolean
        get() = infoCategoreId == RECOMMEND_ID

    override val isSearch: Boolean
        get() = infoCategoreId == SEARCH_ID

    override val isCollect: Boolean
        get() = infoCategoreId == COLLECT_ID

    override val currenKeyWords: String?
        get() = searchKey

    fun getSearchKey(): String? = searchKey

    fun setSearchKey(key: String?) {
        searchKey = key
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is injected and set as mPresenter before super.onCreate, so it already
        // exists when the base class's creation runs.
        DaggerInfoListComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .infoListPresenterModule(InfoListPresenterModule(this))
            .build()
            .inject(this)
        mPresenter = mInfoListPresenter
        super.onCreate(savedInstanceState)
    }

    override fun showToolbar(): Boolean = false

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // The adapter is given the same mListDatas list the base list fragment fills, and a tap
        // reads the tapped item from that list by position.
        val adapter = MultiItemTypeAdapter(activity, mListDatas)
        adapter.addItemViewDelegate(InfoListItemForVideo(true))
        adapter.addItemViewDelegate(InfoListItemThreeImage(true))
        adapter.addItemViewDelegate(InfoListItemForOneImage(true))
        adapter.addItemViewDelegate(InfoListItemForText(true))
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                InfoDetailActivity.startInfoDetail(requireContext(), mListDatas[position])
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
        })
        return adapter
    }

    companion object {
        const val BUNDLE_INFO_TYPE = "bundle_categores_id"
        const val RECOMMEND_ID = -1L
        const val SEARCH_ID = -2L
        const val COLLECT_ID = -3L

        /**
         * The id goes into the arguments under BUNDLE_INFO_TYPE; any value other than the three
         * constants names a category.
         */
        fun newInstance(info_id: Long): InfoListFragment {
            val fragment = InfoListFragment()
            val bundle = Bundle()
            bundle.putLong(BUNDLE_INFO_TYPE, info_id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
