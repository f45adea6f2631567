package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent
import com.evratix.baseproject.base.TSListFragment
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Brand picker screen. It injects its own presenter and searches again each time the toolbar text
 * settles. Tapping rows toggles one selection, and the right-hand toolbar button returns that
 * selection to the caller. The adapter reads chooseData from this fragment.
 */
open class GoodsBrandListFragment : TSListFragment<GoodsBrandListContract.Presenter, BrandBean>(), GoodsBrandListContract.View,
    MultiItemTypeAdapter.OnItemClickListener {

    @Inject
    lateinit var mGoodsBrandListPresenter: GoodsBrandListPresenter

    override fun getToolBarLayoutId() = R.layout.toolbar_goods_brand
    fun onFragmentReady() {
    }

    /**
     * Runs the same action as the toolbar's left button and reports the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        setLeftClick()
        return true
    }

    override fun showToolBarDivider(): Boolean = false
    override fun sethasFixedSize(): Boolean = true
    override fun showToolbar() = true
    override fun setUseStatusView() = false
    override fun getAdapter(): CommonAdapter<BrandBean> {
        // The fragment passes itself as the contract view, so the adapter can read chooseData.
        val adapter = GoodsBrandListAdapter(context!!, mListDatas, this)
        adapter.setOnItemClickListener(this)
        return adapter
    }
    override var keyWords: String? = null

    override var chooseData: BrandBean? = null

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The injected presenter is only set once this line has run.
        DaggerGoodsBrandListPresenterComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent())
            .goodsBrandListPresenterModule(GoodsBrandListPresenterModule(this)).build().inject(this)

        // The as-cast throws if the view is missing or the toolbar field is not a TextView.
        val edtSearchContent = view?.findViewById<View>(R.id.et_toolbar_center) as TextView

        // debounce acts on the last change once the text has been still for one second. The
        // search is then posted back to the view's thread.
        RxTextView.afterTextChangeEvents(edtSearchContent)
            .debounce(1, TimeUnit.SECONDS)
            .subscribe { event -> edtSearchContent.post { onKeyWordsChanged(event) } }

    }

    /**
     * keyWords is assigned before the request, so the view property already holds the new text
     * when the request runs.
     */
    private fun onKeyWordsChanged(event: TextViewAfterTextChangeEvent) {
        keyWords = event.editable().toString()
        requestNetData(DEFAULT_PAGE_MAX_ID, false)
    }

    /**
     * Restores any brand passed in by start(); without the key, chooseData stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        val args = arguments
        if (args != null) {
            chooseData = args.getParcelable(GoodsBrandListActivity.BUNDLE_KEY_BRAND_DATA)
        }
    }

    override fun setCenterTitle(): String = getString(R.string.choose_brand)

    override fun setRightTitle(): String = getString(R.string.determine)
    override fun setRightClick() {
        submitChoice()
    }

    /**
     * Reuses the intent that opened the activity and puts the current choice under the same key
     * used for input. chooseData may be null, and it is still returned with RESULT_OK.
     */
    fun submitChoice(){
        val intent = mActivity.intent//获取用来打开此Activity的Intent
        val bundle = Bundle()
        bundle.putParcelable(GoodsBrandListActivity.BUNDLE_KEY_BRAND_DATA, chooseData)
        intent.putExtras(bundle)
        mActivity.setResult(Activity.RESULT_OK, intent)//返回数据
        mActivity.finish()//关闭当前Activity
    }

    override fun getItemDecorationSpacing(): Float {
        return 0f
    }

    /**
     * Rows are matched by id. With brand 7 selected, tapping 7 clears the selection, and tapping 9
     * selects brand 9. refreshData redraws the check marks.
     */
    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        chooseData = if (chooseData != null && chooseData!!.id == mListDatas[position].id) {
            null
        }else {
            mListDatas[position]
        }
        refreshData()
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) = false

    companion object {
        /**
         * 初始化类，带参
         */
        fun newInstance(savedInstanceState: Bundle?): GoodsBrandListFragment {
            val fragment = GoodsBrandListFragment()
            fragment.arguments = savedInstanceState
            return fragment
        }
    }
}
