/*
 * Shows a searchable list of express companies and reports the chosen one to the rest of the app.
 * Typing in the search box drives the flow: an empty box shows a cached list of hot companies, and
 * any text triggers a fresh first-page request through the presenter. The presenter stores each
 * hot-list reply here through setHotCompanyList, and onNetResponseSuccess returns to that cached
 * list whenever the box is empty, so the two classes share the hot list as state. Tapping a row
 * posts the company on the default EventBus under a fixed tag and closes the screen.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.ExpressCompany
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.edittext.DeleteEditText
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.simple.eventbus.EventBus

class CompanyListFragment : TSListFragment<CompanyListContract.Presenter, ExpressCompany>(), CompanyListContract.View, MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    lateinit var mCompanyListPresenter: CompanyListPresenter
    private var hotCompanyList: List<ExpressCompany>? = null

    override fun initView(rootView: View) {
        // Dagger injection runs first, so mCompanyListPresenter is populated before super.initView
        // and the search wiring run.
        DaggerCompanyListPresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(CompanyListPresenterModule(this))
                .build()
                .inject(this)
        super.initView(rootView)
        initSearchView()
    }

    override fun getBodyLayoutId(): Int{
        return R.layout.fragment_search_company
    }

    override fun setEmptView(): Int = R.mipmap.img_default_search

    fun initListener() {}

    private fun initSearchView() {
        // 点击取消按钮关闭界面
        RxView.clicks(mRootView.findViewById<View>(R.id.fragment_info_search_cancle))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { activity!!.finish() }

        // Every text change re-evaluates load-more first, so it stays enabled only while a keyword
        // is present.
        RxTextView.textChanges(mRootView.findViewById<TextView>(R.id.fragment_info_search_edittext)).subscribe { text ->
            mRefreshlayout.setEnableLoadMore(isLoadingMoreEnable())
            // Clearing the box sends no request; it redraws from the cached hot list, and does
            // nothing if no hot list has arrived yet.
            if (text.length == 0) {
                if (this.hotCompanyList != null) {
                    this.onNetResponseSuccess(hotCompanyList!!, false)
                }
            }
            if (text.length > 0) {
                // A maxId of 0 makes the presenter use offset 0, so each keystroke restarts the
                // search from the first page.
                this.mPresenter.requestNetData(0L, false)
            }
        }
    }

    override fun getSearchKeyWords(): String {
        // Returns the live contents of the search box, with an empty string when nothing is typed.
        return view!!.findViewById<DeleteEditText>(R.id.fragment_info_search_edittext).text.toString()
    }

    override fun getAdapter(): CommonAdapter<ExpressCompany> {
        return object : CommonAdapter<ExpressCompany>(context, R.layout.item_company, mListDatas) {
            override fun convert(holder: ViewHolder, data: ExpressCompany, position: Int) {
                holder.getView<TextView>(R.id.tv_company).text = data.name
            }
        }.apply {
            setOnItemClickListener(this@CompanyListFragment)
        }
    }

    /**
     * Delivers the tapped company to subscribers of the "event_get_choose_company" tag, then
     * closes the screen.
     */
    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        //发送选中的快递公司
        EventBus.getDefault().post(mListDatas[position], "event_get_choose_company")
        activity?.finish()
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun showToolbar(): Boolean = false

    override fun showToolBarDivider(): Boolean = false

    override fun getItemDecorationSpacing(): Float = 0.0f

    /**
     * With an empty box the hot list is a single page, so paging is offered only for keyword
     * searches.
     */
    override fun isLoadingMoreEnable(): Boolean = !TextUtils.isEmpty(view!!.findViewById<DeleteEditText>(R.id.fragment_info_search_edittext).text)

    override fun onNetResponseSuccess(data: List<ExpressCompany>, isLoadMore: Boolean) {
        // With an empty box the cached hot list is shown, whichever request replied.
        val keyWords = view?.findViewById<DeleteEditText>(R.id.fragment_info_search_edittext)?.text
        val hotList = hotCompanyList
        // A keyword reply can still arrive after the box has been cleared, because clearing
        // cancels nothing. For example, type "s" and then clear the box: when the late "s" results
        // land, the cached hot list is shown instead. Load-more replies always pass their own data
        // through.
        super.onNetResponseSuccess(if (!isLoadMore && keyWords != null && keyWords.isEmpty() && hotList != null) hotList else data, isLoadMore)
        // Applies isRefreshEnable again after the base class has handled the response.
        mRefreshlayout.setEnableRefresh(isRefreshEnable)
    }

    override fun setHotCompanyList(expressCompanys: List<ExpressCompany>) {
        // Called by the presenter only for hot-flag requests, so keyword results never overwrite
        // this cache.
        hotCompanyList = expressCompanys
    }

    companion object {

        /**
         * Sent as the hot flag whenever the search keyword is empty.
         */
        const val DEFAULT_VALUE = 1
        const val ORDER_BY_USAGE_COUNT = "usages_count desc"

        /**
         * The bundle is set as the arguments without being copied or checked, and may be null.
         */
        fun newInstance(bundle: Bundle?): CompanyListFragment {
            val fragment = CompanyListFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

}
