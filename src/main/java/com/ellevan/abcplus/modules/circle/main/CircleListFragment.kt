/*
 * Shows one page of circles for the list type and category passed in the arguments. Each row shows
 * counts, the creator, the logo and a join button whose label and enabled state follow
 * isHas_followed. Tapping the button asks the presenter to join that circle, and tapping the row
 * opens the circle's detail. The fragment builds its own presenter in initView instead of having
 * one injected.
 */
package com.ellevan.abcplus.modules.circle.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleCategoryBean
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.mvp.BasePresenter_MembersInjector
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 圈子列表：一页圈子，点开看详情，未加入的可直接加入。
 */
class CircleListFragment : TSListFragment<CircleListContract.Presenter, CircleListBean>(), CircleListContract.View,
        MultiItemTypeAdapter.OnItemClickListener {

    companion object {
        private const val BUNDLE_TYPE = "bundle_circle_type"
        private const val BUNDLE_CATEGORY = "bundle_circle_category"

        @JvmStatic
        fun newInstance(type: String, category: CircleCategoryBean): CircleListFragment {
            val fragment = CircleListFragment()
            val bundle = Bundle()
            bundle.putString(BUNDLE_TYPE, type)
            bundle.putParcelable(BUNDLE_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(rootView: View) {
        // A presenter that is already assigned is kept. A new one gets only the application
        // injected, and it is set before the base initView runs.
        if (mPresenter == null) {
            val presenter = CircleListPresenter(this)
            BasePresenter_MembersInjector.injectApplication(presenter, requireActivity().application)
            mPresenter = presenter
        }
        super.initView(rootView)
    }

    override fun showToolbar(): Boolean = false

    /**
     * Without arguments, or without a type in them, the list asks for recomment.
     */
    override fun getCircleType(): String = arguments?.getString(BUNDLE_TYPE) ?: "recomment"

    override fun getAdapter(): RecyclerView.Adapter<*> {
        val adapter = object : CommonAdapter<CircleListBean>(context, R.layout.item_circle_list, mListDatas) {
            override fun convert(holder: ViewHolder, circle: CircleListBean, position: Int) {
                holder.setText(R.id.tv_circle_name, circle.name)
                holder.setText(R.id.tv_circle_feed_count, getString(R.string.circle_content_count, circle.feeds_count))
                holder.setText(R.id.tv_circle_follow_count, getString(R.string.circle_fans,
                        circle.creator_user?.name ?: getString(R.string.default_delete_user_name), circle.followers_count))
                val logo = holder.getView<ImageView>(R.id.iv_circle_cover)
                Glide.with(logo).load(circle.logoUrl).placeholder(R.drawable.shape_default_image).into(logo)
                holder.setText(R.id.tv_circle_subscrib, getString(if (circle.isHas_followed) R.string.joined_circle else R.string.add_circle_join_simple))
                // A joined circle's button is disabled, so tapping it does nothing.
                holder.getView<View>(R.id.tv_circle_subscrib).isEnabled = !circle.isHas_followed
                // Passes the row's own list object, so the presenter's changes to it show up when
                // that row is redrawn.
                holder.getView<View>(R.id.tv_circle_subscrib).setOnClickListener { mPresenter.joinCircle(circle, position) }
            }
        }
        adapter.setOnItemClickListener(this)
        return adapter
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // Positions outside the data list are ignored.
        if (position in mListDatas.indices) {
            CircleDetailActivity.startDetail(context, mListDatas[position].id)
        }
    }

    /**
     * Returns false, so a long press is not consumed.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean = false
}
