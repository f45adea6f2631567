/*
 * Shows goods in a two-column grid, and a type code read from the fragment arguments switches its
 * loading, refresh, status bar and empty-view behaviour. newInstanceWithArgs packs the category,
 * type, user id and search type into the arguments, and onCreate unpacks them before initView
 * runs, so every override that tests type depends on that order. initView injects the presenter
 * either synchronously or on an IO thread; on the IO path it calls initData only once injection
 * completes. A search keyword from doSearch refreshes at once when the page is visible, or waits
 * until setUserVisibleHint reports it visible, and lastKeyword stops repeated refreshes for the
 * same term.
 */
package com.ellevan.abcplus.modules.shop.goods.list

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.modules.circle.create.CreateCircleActivity
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.home.mine.circle.MineCircleListActivity
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.widget.popwindow.OnlySharePopWindwow
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.recycleview.CustomGridLayoutManager
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import javax.inject.Inject
import rx.Emitter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class GoodsListFragment : TSListFragment<GoodsListContract.Presenter, GoodsBean>(), GoodsListContract.View, MultiItemTypeAdapter.OnItemClickListener, GoodsListAdapter.OnDoConditionButtonClickLisenler {

    @Inject
    lateinit var mGoodsListPresenter: GoodsListPresenter

    private var sharePopWindow: OnlySharePopWindwow? = null

    /**
     * Stays TYPE_DEFAULT until onCreate reads the arguments, and every type-dependent override
     * below relies on that having happened.
     */
    private var type: Int = TYPE_DEFAULT
    var categoriesBean: GoodsCategoriesBean? = null
    var keyword: String? = null
    /**
     * Holds the keyword that last triggered a refresh; setUserVisibleHint compares it with keyword
     * to decide whether a deferred search still has to run.
     */
    private var lastKeyword: String? = null       // 上次搜索
    private var searchType: String? = null

    override fun getSearchType(): String? {
        return searchType
    }

    override fun getUserId(): Long? {
        // Bundle.getLong returns 0 for a missing key, so a user or shop page created without
        // user_id reports 0 rather than null.
        return if (TYPE_USER == type || TYPE_SHOP == type) {
            arguments?.getLong(ARG_USER_KEY)
        } else null
    }

    /**
     * Shop pages load eagerly, and every other type loads lazily.
     */
    override fun isLayzLoad(): Boolean {
        return TYPE_SHOP != type
    }

    override fun autoLoadInitData(): Boolean {
        // True only for a category whose id is null: a category with id null gives true, and no
        // category at all gives false; initView also uses this to pick synchronous injection.
        return TYPE_SHOP != type && categoriesBean != null && categoriesBean!!.id == null
    }

    override fun doSearch(str: String) {
        // Repeating the same term returns without refreshing; when hidden, keyword is stored but
        // lastKeyword is not updated, so the refresh happens on the next visible hint.
        if (str == keyword) return
        keyword = str
        if (userVisibleHint) {
            autoRefresh(0)
            lastKeyword = keyword
        }
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    /**
     * @return 刷新控件是否能够使用
     */
    override fun isRefreshEnable(): Boolean {
        return TYPE_SHOP != type
    }

    open fun isFilterEnabled(): Boolean {
        return true
    }

    open fun isUserGoodsType(): Boolean {
        return TYPE_SHOP == getType() || TYPE_USER == getType()
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return LinearDecoration(ConvertUtils.dp2px(this.context!!, 15f), 0, 0, ConvertUtils.dp2px(this.context!!, 15f))
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return CustomGridLayoutManager(this.context!!, 2)
    }

    override fun getKeyWords(): String? {
        return keyword
    }

    override fun getCurrenCategoryId(): Long? {
        return categoriesBean?.id
    }

    override fun getType(): Int {
        return type
    }

    override fun getCollect(): String? {
        // Collection pages send "only" as the collect filter, and other types defer to the base
        // class.
        if (TYPE_COLLECT == type) return "only"
        return super.getCollect()
    }

    open fun onEmptyAction() {
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun getAdapter(): CommonAdapter<GoodsBean> {
        // The adapter is built over mListDatas itself, so click positions index that list
        // directly.
        return GoodsListAdapter(this.context!!, mListDatas).apply {
            setOnItemClickListener(this@GoodsListFragment)
            setConditionClickListener(this@GoodsListFragment)
            setShowBrandTag(isFilterEnabled())
            setShowUserTopFlag(isUserGoodsType())
        }
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // An empty keyword never refreshes here, so clearing the search while hidden leaves the
        // old results.
        if (isVisibleToUser && !TextUtils.isEmpty(keyword)) {
            if (keyword != lastKeyword) {
                autoRefresh(0)
                lastKeyword = keyword
            }
        }
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return if (TYPE_SHOP == type) true else super.setUseSatusbar()
    }

    override fun isNeedRequestNetDataWhenCacheDataNull(): Boolean {
        // TYPE_NO_INIT turns off the fetch on a cache miss and the refresh on entry, and initData
        // below becomes a no-op for it as well.
        return TYPE_NO_INIT != type
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        return TYPE_NO_INIT != type
    }

    override fun initData() {
        // initView's background-injection path also calls this, so for TYPE_NO_INIT that path ends
        // without loading.
        if (TYPE_NO_INIT != type) super.initData()
    }

    override fun onDoConditionClicked(imageView: ImageView, goodsBean: GoodsBean) {
        // Only the first non-null condition in this order is acted on; for example, a bean with
        // both checkin and comments opens tab 3. If every condition is null the click does
        // nothing.
        if (goodsBean.buy_conditions.checkin != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 3)
            startActivity(intent)
        } else if (goodsBean.buy_conditions.comments != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 0)
            startActivity(intent)
        } else if (goodsBean.buy_conditions.invite_users != null) {
            startActivity(Intent(context, InvitePicActivity::class.java))
        } else if (goodsBean.buy_conditions.share_commodities != null) {
            showSharePopWindow(imageView, goodsBean)
        } else if (goodsBean.buy_conditions.share_topics != null) {
            MineCircleListActivity.start(this@GoodsListFragment.mActivity, true, AppApplication.getCurrentUserId())
        } else if (goodsBean.buy_conditions.topic_feeds != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 0)
            startActivity(intent)
        } else if (goodsBean.buy_conditions.topics != null) {
            CreateCircleActivity.start(requireContext())
        }
    }

    fun showSharePopWindow(goodsLogo: ImageView, goodsBean: GoodsBean) {
        // The popup is kept in a field so the item-click lambda can hide it; each call builds a
        // new popup and replaces the earlier reference.
        sharePopWindow = OnlySharePopWindwow.builder()
                .tip(getString(R.string.share_goods_tip))
                .animationStyle(R.style.style_actionPopupAnimation)
                .onShareItemClickLisener { position, _ ->
                    sharePopWindow!!.hide()
                    // Converts the drawable currently shown in the tapped image to a bitmap and
                    // passes it with the chosen share position.
                    mPresenter.shareGoods(goodsBean, ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, goodsLogo.drawable, R.mipmap.icon), position)
                }
                .with(mActivity)
                .build()
        sharePopWindow!!.show()
    }

    override fun onItemClick(convertView: View?, viewHolder: RecyclerView.ViewHolder?, position: Int) {
        GoodsDetailActivity.startGoodsDetailActivity(mActivity, mListDatas[position])
    }

    override fun onItemLongClick(convertView: View?, viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun setEmptView(): Int {
        // Shop pages keep the default image but move its container up by 180dp; other pages show
        // the search image only when keyword is non-empty.
        var type_default = R.mipmap.img_default_nothing
        if (TYPE_SHOP == type) {
            val layoutParams = mEmptyView.imageContainerView.layoutParams as RelativeLayout.LayoutParams
            // The margins are set again on every call with the same -180dp top value, so repeated
            // calls do not stack the offset.
            layoutParams.setMargins(layoutParams.leftMargin, ConvertUtils.dp2px(this.context!!, -180f), layoutParams.rightMargin, layoutParams.bottomMargin)
        } else if (keyword != null && keyword!!.isNotEmpty()) {
            type_default = R.mipmap.img_default_search
        }
        return type_default
    }

    override fun emptyViewEnableClick(): Boolean {
        return TYPE_SHOP != type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null only for a fragment built without newInstanceWithArgs, and then the
        // field defaults stay.
        if (arguments != null) {
            categoriesBean = arguments!!.getParcelable(ARG_CATEGORIES)
            type = arguments!!.getInt(ARG_TYPE)
            searchType = arguments!!.getString(ARG_SEARCH_TYPE)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Only a left padding is applied, while the item decoration adds the remaining spacing.
        mRvList.setPadding(resources.getDimensionPixelOffset(R.dimen.spacing_mid), 0, 0, 0)
        // 同步注入 presenter，否则在后台线程注入后再加载数据
        if (autoLoadInitData()) {
            // In this branch initView does not call initData itself; the presenter is already set
            // when initView returns.
            DaggerGoodsListPresenterComponent
                    .builder()
                    .appComponent(AppApplication.AppComponentHolder.getComponent())
                    .goodsListPresenterModule(GoodsListPresenterModule(this))
                    .build()
                    .inject(this)
        } else {
            // The observable emits no items: it injects on an IO thread and then completes, and
            // the completion reaches the main thread, where initData runs.
            Observable.create<Any>({ emitter ->
                DaggerGoodsListPresenterComponent
                        .builder()
                        .appComponent(AppApplication.AppComponentHolder.getComponent())
                        .goodsListPresenterModule(GoodsListPresenterModule(this))
                        .build()
                        .inject(this)
                emitter.onCompleted()
            }, Emitter.BackpressureMode.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Any>() {
                        override fun onCompleted() {
                            initData()
                        }

                        override fun onError(e: Throwable) {
                            // A failed injection is only printed, so initData never runs and the
                            // list stays unloaded.
                            e.printStackTrace()
                        }

                        override fun onNext(o: Any) {
                        }
                    })
        }
    }

    override fun onBackPressed(): Boolean {
        // Back presses go to setLeftClick and are always reported as handled.
        setLeftClick()
        return true
    }

    companion object {
        const val ARG_CATEGORIES = "bundle_page_categories"
        const val ARG_TYPE = "bundle_page_type"
        const val ARG_USER_KEY = "bundle_page_key_user"
        const val ARG_SEARCH_TYPE = "bundle_search_type"
        /**
         * The type codes are matched only by equality, and an argument bundle without ARG_TYPE
         * yields 0, which matches none of them.
         */
        const val TYPE_DEFAULT = 1
        const val TYPE_COLLECT = 2
        const val TYPE_NO_INIT = 3
        const val TYPE_SHOP = 4
        const val TYPE_ALL = 5
        const val TYPE_USER = 6

        @JvmOverloads
        fun newInstanceWithArgs(goodsCategoriesBean: GoodsCategoriesBean? = null, type: Int = TYPE_DEFAULT, user_id: Long? = null, searchType: String? = null): GoodsListFragment {
            return GoodsListFragment().apply {
                arguments = Bundle().apply {
                    goodsCategoriesBean?.let {
                        putParcelable(ARG_CATEGORIES, it)
                    }
                    putInt(ARG_TYPE, type)
                    putString(ARG_SEARCH_TYPE, searchType)
                    user_id?.let {
                        putLong(ARG_USER_KEY, it)
                    }
                }
            }
        }
    }
}
