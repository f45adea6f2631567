/*
 * Shows video posts in a two-column staggered grid, with every row drawn by one
 * DynamicVideoListAdapter delegate. Row taps open the post detail by id. Like taps go to the
 * presenter after a tourist check. Data comes from mListDatas, which the base list fragment fills
 * from the presenter, and a refresh runs when the screen is entered.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.fordownload.TSListFragmentForDownload
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * The video feeds in two columns; a tap opens the feed, the heart likes it.
 */
class DynamicVideoListFragment : TSListFragmentForDownload<DynamicVideoListContract.Presenter, DynamicDetailBean>(),
        DynamicVideoListContract.View, DynamicVideoListAdapter.OnLikeClickLisenler, MultiItemTypeAdapter.OnItemClickListener {

    override fun setCenterTitle(): String = getString(R.string.dynamic_video_list_title)

    /**
     * True, so the list loads as soon as the screen opens.
     */
    override fun isNeedRefreshDataWhenComeIn(): Boolean = true

    override fun getLayoutManager(): RecyclerView.LayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // A single delegate handles every row, and this fragment listens for both likes and row
        // taps.
        return MultiItemTypeAdapter(requireContext(), mListDatas).apply {
            addItemViewDelegate(DynamicVideoListAdapter().apply { setLikeListener(this@DynamicVideoListFragment) })
            setOnItemClickListener(this@DynamicVideoListFragment)
        }
    }

    override fun onLikeClicked(view: ImageView, position: Int, data: DynamicDetailBean) {
        // When handleTouristControl returns true, the like is dropped.
        if (mPresenter.handleTouristControl()) {
            return
        }
        // Sends the opposite of has_digg, so a liked post is unliked; a post with a null id sends
        // nothing.
        data.id?.let { mPresenter.handleLike(!data.has_digg, it, position) }
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // getOrNull turns an out-of-range position into a no-op, and a null id opens nothing.
        mListDatas.getOrNull(position)?.id?.let { DynamicDetailActivity.start(requireContext(), it) }
    }

    /**
     * Returns false, so long presses are not consumed.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean = false
}
