/*
 * Fetches goods categories from the shop repository and turns them into a view pager with one
 * goods-list page per category, always preceded by a locally built "all" category. loadCategories
 * runs from initData and from the refresh icon. Its success path feeds replaceCategories, which
 * rebuilds categories, and bindCategoryPages then rebuilds the titles and the adapter's pages from
 * that list. The categories list is shared with the page-change listener, which leaves only the
 * selected entry flagged as chosen. The repository is injected in initView, so that must happen
 * before any load, and a pending request is dropped when the view is destroyed.
 */
package com.ellevan.abcplus.modules.shop.goods.container

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListContract
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment
import com.ellevan.abcplus.modules.shop.goods.search.SearchGoodsContainerActivity
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.baseproject.widget.edittext.DeleteEditText

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 商品容器
 */
open class GoodsContainerViewPagerFragment : TSViewPagerFragment<GoodsListContract.Presenter>() {

    /**
     * Set by the application component's inject call in initView; reading it before that throws
     * because it is lateinit.
     */
    @Inject
    lateinit var shopRepository: ShopRepository

    //分类列表
    val categories: ArrayList<GoodsCategoriesBean> = ArrayList()

    //标题
    val titles: ArrayList<String> = ArrayList()

    /**
     * Holds the latest category request so onDestroyView can cancel it; each loadCategories call
     * overwrites it.
     */
    var subscription: Subscription? = null

    @BindView(cn.goodball.cut.R.id.tv_goods_conainer_toolbar_left)
    lateinit var mTvGoodsConainerToolbarLeft: TextView

    @BindView(cn.goodball.cut.R.id.tv_goods_conainer_toolbar_center)
    lateinit var mTvGoodsConainerToolbarCenter: TextView

    @BindView(cn.goodball.cut.R.id.tv_goods_conainer_toolbar_right)
    lateinit var mTvGoodsConainerToolbarRight: TextView

    /**
     * Shown only after a failed load, and tapping it reloads the categories.
     */
    @BindView(cn.goodball.cut.R.id.iv_delete)
    lateinit var mIvDelete: ImageView

    @BindView(cn.goodball.cut.R.id.fragment_goods_search_edittext)
    lateinit var mFragmentGoodsSearchEdittext: DeleteEditText

    @BindView(cn.goodball.cut.R.id.fragment_goods_search_cancle)
    lateinit var mFragmentGoodsSearchCancle: TextView

    /**
     * Builds the leading "all" entry, marked as chosen, and leaves it as the only item so that
     * later additions follow it at index 0.
     */
    private fun resetCategories() {
        val goodsCategoriesBean = GoodsCategoriesBean()
        goodsCategoriesBean.name = getString(R.string.goods_type_all)
        goodsCategoriesBean.isChoosed = true
        categories.clear()
        categories.add(goodsCategoriesBean)
    }

    companion object {
        fun newInstance(): GoodsContainerViewPagerFragment {
            return GoodsContainerViewPagerFragment()
        }
    }

    /**
     * If the server returns three categories, categories ends up with four entries, with "all" at
     * index 0, before the pages are rebuilt.
     */
    private fun replaceCategories(data: List<GoodsCategoriesBean>) {
        resetCategories()
        this.categories.addAll(data)
        bindCategoryPages()
    }


    fun loadCategories() {
         // Results are observed on the main thread because every callback below touches views.
         subscription = shopRepository.getGoodsCategories()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: BaseSubscribeForV2<List<GoodsCategoriesBean>>(){
                        // On any error the pager is hidden and the refresh icon is shown in its
                        // place; onSuccess swaps them back.
                        override fun onException(throwable: Throwable) {
                            super.onException(throwable)
                            mVpFragment.visibility = View.INVISIBLE
                            mIvDelete.visibility = View.VISIBLE
                        }

                            override fun onFailure(message: String, code: Int) {
                            super.onFailure(message, code)
                            mVpFragment.visibility = View.INVISIBLE
                            mIvDelete.visibility = View.VISIBLE
                        }

                        override fun onSuccess(data: List<GoodsCategoriesBean>) {
                            mVpFragment.visibility = View.VISIBLE
                            mIvDelete.visibility = View.INVISIBLE
                            replaceCategories(data)
                        }
            })
    }

    /**
     * Titles and pages are cleared and rebuilt in the same loop, so title i always matches page i
     * and categories[i]. Subclasses may override this method.
     */
    open fun bindCategoryPages() {
        titles.clear()
        this.tsViewPagerAdapter.fragmens.clear()
        for (bean in categories) {
            titles.add(bean.name)
            // 加入模板
            this.tsViewPagerAdapter.fragmens.add(
                    GoodsListFragment.newInstanceWithArgs(bean)
            )
        }
        mTsvToolbar.notifyDataSetChanged(titles)
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.fragmens, titles.toTypedArray())
        // Keeps every other page alive: four titles give a limit of 3, while one or two titles
        // give 1.
        mVpFragment.offscreenPageLimit = if (titles.size > 2) titles.size - 1 else 1
    }

    override fun getstatusbarAndToolbarHeight(): Int {
        return 0
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_list_viewpager
    }

    override fun getOffsetPage(): Int {
        return 1
    }

    override fun setUseSatusbar(): Boolean {
        return false;
    }

    override fun setUseStatusView(): Boolean {
        return false;
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun initData() {
        loadCategories()
    }

    /**
     * Each click stream is throttled to one event per second and bound to the lifecycle; both the
     * back and cancel taps finish the host activity.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        // 注入
        AppApplication.AppComponentHolder.getComponent().inject(this)
        mTvGoodsConainerToolbarCenter.text = getString(R.string.buy_goods_fomart)

        // 切换时重置状态值
        mVpFragment.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            // All flags are cleared first, so only the selected entry stays chosen; moving from
            // page 0 to page 2 turns "all" off and the third entry on.
            override fun onPageSelected(position: Int) {
                for (b in categories) {
                    b.isChoosed = false
                }
                categories[position]?.let { it.isChoosed = true }
            }
        })

        //返回
        RxView.clicks(mTvGoodsConainerToolbarLeft)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { mActivity.finish() }

        //取消
        RxView.clicks(mFragmentGoodsSearchCancle)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { mActivity.finish() }

        //刷新
        RxView.clicks(mIvDelete)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { loadCategories() }

        //进入搜索页
        RxView.clicks(mTvGoodsConainerToolbarRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { startActivity(Intent(mActivity, SearchGoodsContainerActivity::class.java)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels an unfinished category request so that its callbacks cannot touch views that
        // were just destroyed.
        subscription?.run {
            //取消订阅
            if (!this.isUnsubscribed) {
                this.unsubscribe()
            }
        }
    }

    /**
     * Starts with no pages; bindCategoryPages adds them once the categories arrive.
     */
    override fun initFragments(): List<Fragment> {
        return ArrayList()
    }

    override fun getTabChoosedTextSize(): Int {
        return R.dimen.size_icon_assist
    }

    override fun setDefaultTabLineHeight(): Int {
        return 0
    }

    /**
     * Returns the live titles list, which bindCategoryPages later refills in place rather than
     * replacing it.
     */
    override fun initTitles(): ArrayList<String> {
        return this.titles
    }
}
