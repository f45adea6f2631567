/*
 * Shows purchased knowledge orders in a two-column grid. onCreate builds the Dagger component, so
 * the presenter is injected with this fragment as its view. The base list fragment then asks the
 * presenter for cache and network data, and the results land in mListDatas, which the adapter
 * reads. Tapping a cell opens the knowledge detail screen. An event-bus message replaces one row
 * in place when its reading progress changes.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.recycleview.CustomGridLayoutManager
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import javax.inject.Inject

import org.simple.eventbus.Subscriber

class KownledgeBuyedFragment : TSListFragment<KownledgeBuyedContract.Presenter, KownledgeOrderBean>(), KownledgeBuyedContract.View, MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    lateinit var mKownledgeBuyedPresenter: KownledgeBuyedPresenter

    /**
     * Rows are matched by order id: only the first match is replaced and redrawn, and an order
     * that is not in the list is ignored.
     */
    @Subscriber(tag = "event_update_order_read_chapter")
    private fun updOrderReadChapter(kownledgeOrderBean: KownledgeOrderBean) {
        // 有就更新
        val index = mListDatas.indices.firstOrNull { mListDatas[it].id == kownledgeOrderBean.id }
        if (index != null) {
            mListDatas[index] = kownledgeOrderBean
            refreshData(index)
        }

    }

    override fun getAdapter(): CommonAdapter<KownledgeOrderBean> {
        // The adapter is given mListDatas itself, so rows replaced in that list show after
        // refreshData without a new adapter.
        val adapter = KownledgeBuyedAdapter(context!!, mListDatas)
        adapter.setOnItemClickListener(this)
        return adapter
    }

    fun initListeners() {
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // Opens the detail screen for the tapped order's knowledge entry.
        KownledgeDetailActivity.start(mActivity, mListDatas[position].knowledge)
    }


    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // Both non-zero gaps are 15 dp, converted to pixels for the current device.
        return LinearDecoration(ConvertUtils.dp2px(context!!, 15f), 0, 0,
                ConvertUtils.dp2px(context!!, 15f))
    }


    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return true
    }

    override fun showToolbar(): Boolean {
        return true
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun setCenterTitle(): String {
        return getString(R.string.buyed_kown)
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setUseStatusView(): Boolean {
        return true
    }

    /**
     * Delegates to the toolbar's left-button handler and returns true, so the back press counts as
     * handled.
     */
    override fun onBackPressed(): Boolean {
        setLeftClick()
        return true
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the presenter is used: the module hands this fragment over as the
        // contract view, and the app component supplies the remaining dependencies.
        DaggerKownledgeBuyedPresenterComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(KownledgeBuyedPresenterModule(this))
                .build()
                .inject(this)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        activity!!.window.setBackgroundDrawableResource(R.color.white)
        // Only the left edge gets medium spacing, which works together with the item decoration's
        // gaps.
        mRvList.setPadding(resources.getDimensionPixelOffset(R.dimen.spacing_mid), 0, 0, 0)
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        return true
    }


    companion object {
        const val LAST_READ_CHAPTER_KEY = "last_read_chapter"
        const val KNOWLEDGE_KEY = "knowledge"
        const val KNOWLEDGE_CATEGORY_KEY = "knowledge.category"
        const val USER_KEY = "user"
        const val USER_VERIFICATION_KEY = "user.verification"
        const val AUTHOR_KEY = "author"
        const val AUTHOR_VERIFICATION_KEY = "author.verification"
        /**
         * Passes the bundle through unchanged as the arguments; a null bundle leaves the fragment
         * without arguments.
         */
        fun newInstance(bundle: Bundle?): KownledgeBuyedFragment {
            val fragment = KownledgeBuyedFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return CustomGridLayoutManager(context!!, 2)
    }

    /**
     * Yields "knowledge,last_read_chapter". The presenter sends this with every request, so orders
     * come back with the fields the adapter displays.
     */
    override fun getWithExtras(): String {
        return "$KNOWLEDGE_KEY,$LAST_READ_CHAPTER_KEY"
    }
}
