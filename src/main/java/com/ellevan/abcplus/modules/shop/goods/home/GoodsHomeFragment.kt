/*
 * Builds the shop goods home screen on top of the inherited goods list: a header with an advert
 * banner, two tabs, a five-column category grid and a six-column brand grid sits above a grid of
 * goods. The current tab, selected category id and selected brand index feed getCurrenCategoryId
 * and getBrandId, and every selection change ends in refreshGoodsList, which reruns the inherited
 * refresh. Switching tabs stashes the shown goods in a per-tab cache and restores the other tab's
 * cache, fetching only when that cache is empty. A second, horizontal category row outside the
 * list shares the same category data and is shown once the header grid has scrolled away.
 * Presenter callbacks such as updateGoodsCategories, updateGoodsBrands, showTopAdvert and
 * updateShoppingCartCount fill the header after initView has built it.
 */
package com.ellevan.abcplus.modules.shop.goods.home

import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListAdapter
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment
import com.ellevan.abcplus.modules.shop.goods.search.SearchGoodsContainerActivity
import com.ellevan.abcplus.modules.shop.goods.send.brand_list.GoodsBrandListActivity
import com.ellevan.abcplus.modules.shop.shopping_cart.ShoppingCartActivity
import com.ellevan.abcplus.utils.CenterLayoutManager
import com.ellevan.abcplus.utils.GoodsHomeBannerImageLoader
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.gone
import com.ellevan.abcplus.utils.visible
import com.jakewharton.rxbinding.view.RxView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.youth.banner.Banner
import com.evratix.baseproject.config.TouristConfig
import com.evratix.baseproject.widget.BadgeView
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * Goods home fragment
 */
class GoodsHomeFragment() : GoodsListFragment() {
    /**
     * Created only in setupShoppingCartBadge, which runs only when needToolbar is false;
     * updateShoppingCartCount checks isInitialized before touching it.
     */
    private lateinit var shoppingCartBadge: BadgeView
    /**
     * Either TAB_CLASSIFY or TAB_BRAND; it decides which header grid is visible, which goods cache
     * is live and whether getBrandId or getCurrenCategoryId returns null.
     */
    private var currentTab = TAB_CLASSIFY

    /**
     * Inflated once in addHeaderView and added as the list's header; most methods look views up
     * through it, and being lateinit, reading it before addHeaderView throws.
     */
    private lateinit var headerView: View

    /**
     * Nullable, so a category callback that arrives before setupClassifyList simply skips the
     * redraw.
     */
    private var classifyAdapter: CommonAdapter<GoodsCategoriesBean>? = null

    /**
     * 切换标签时缓存的商品列表
     */
    private var classifyGoods = arrayListOf<GoodsBean>()
    /**
     * Holds the brand tab's goods while the category tab is showing; filled when the user leaves
     * the brand tab.
     */
    private var brandGoods = arrayListOf<GoodsBean>()

    /**
     * Backing list shared by both category adapters, so one pair of notify calls redraws the
     * header grid and the sticky row; once loaded, index 0 is the recommend entry added by
     * updateGoodsCategories.
     */
    private val categories = arrayListOf<GoodsCategoriesBean>()
    /**
     * Brands in server order, plus a trailing more entry with id 0 when exactly 17 came back;
     * selectedBrandIndex points into this list.
     */
    private val brands = arrayListOf<BrandBean>()

    /**
     * Starts at EMPTY_ID (0), so the recommend entry is highlighted until another category is
     * picked; each row's id is compared with it when binding.
     */
    private var currentCategoryId: Long = 0
    /**
     * Adapter for the horizontal sticky category row that lives in the fragment layout rather than
     * in the header.
     */
    private var classifyTopAdapter: CommonAdapter<GoodsCategoriesBean>? = null

    /**
     * A position in brands, not a brand id; defaults to the first brand and can exceed the list
     * before brands load, which updateBrandTip and getBrandId guard against.
     */
    private var selectedBrandIndex = 0

    /**
     * Inflates the header without a parent and registers it with the header wrapper before wiring
     * tabs and grids, because every later step looks its views up through headerView;
     * setupBrandList also starts the brand request.
     */
    private fun addHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.header_goods_home, null)
        mHeaderAndFooterWrapper.addHeaderView(headerView)
        bindHeaderTabs()
        setupClassifyList()
        setupBrandList()
    }

    /**
     * Set in onCreate from the arguments; when false the fragment pads for the status bar, shows a
     * basket icon with a count badge on the left button and fetches the cart count.
     */
    private var needToolbar = false

    /**
     * 获取刷新数据
     */
    fun refreshGoodsList() {
        // Reuses the pull-to-refresh path, so an empty category or brand list is reloaded along
        // with the goods.
        onRefresh(mRefreshlayout)
    }


    override fun initData() {
        super.initData()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Removes the inherited list padding; spacing between goods comes from getItemDecoration
        // instead.
        mRvList.setPadding(0, 0, 0, 0)
        // Runs after super.initView so the header can be added to the inherited header wrapper.
        addHeaderView()
        loadCategories()
        mPresenter.getShopTopAdvert()
        // Read before any category binds so the recommend entry can use the configured
        // all-categories icon; when it is null, binding falls back to a bundled drawable.
        mSystemConfigBean = AppConfigDataHandler.instance.getSystemConfig()
        if (!needToolbar) {
            setToolbarPaddingTopStatusBar()
        }

        setCenterText(getString(R.string.buy_goods_fomart))
        // Toggles the sticky category row as the list scrolls, comparing the header grid's screen
        // position with the sticky row's.
        mRvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips until both the header and the sticky row have been laid out, since zero
                // heights would give meaningless positions.
                if (headerView.height == 0 || requireView().findViewById<RecyclerView>(R.id.rv_goods_home_classify_top).height == 0) {
                    return
                }
                headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).getLocationOnScreen(headerClassifyLocation)
                // Measured once and kept: the sticky row's screen y plus 120 px, e.g. a row at y =
                // 300 gives an offset of 420.
                if (classifyTopOffset == 0) {
                    requireView().findViewById<RecyclerView>(R.id.rv_goods_home_classify_top).getLocationOnScreen(topClassifyLocation)
                    classifyTopOffset = topClassifyLocation[1] + 120
                }
                // Shows the sticky row, on the category tab only, when the header grid reads as
                // (0,0) or its bottom edge has passed above classifyTopOffset; with an offset of
                // 420, a 250 px grid at y = 100 ends at 350 and shows the row, while at y = 200 it
                // ends at 450 and keeps it hidden.
                if (headerClassifyLocation[0] == 0 && headerClassifyLocation[1] == 0 || headerClassifyLocation[1] + headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).height < classifyTopOffset) {
                    requireView().findViewById<FrameLayout>(R.id.fl_categories).visibility =
                        if (currentTab != TAB_CLASSIFY) View.INVISIBLE else View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.fl_categories).visibility = View.INVISIBLE
                }
            }
        })
        setLoadMorNodataTipBackground(R.color.bgColor)
        // The badge needs the basket-icon mode of the left button, so it is only created without
        // the toolbar.
        if (!needToolbar) {
            setupShoppingCartBadge()
        }
    }

    private fun setupShoppingCartBadge(){
        // Attached to the left toolbar button; the existing left and bottom margins are kept while
        // top and right come from dimension resources.
        shoppingCartBadge = BadgeView(context)
        shoppingCartBadge.textSize = 11f
        shoppingCartBadge.setTargetView(mToolbarLeft)
        val layoutParams = shoppingCartBadge.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(
            layoutParams.leftMargin,
            resources.getDimensionPixelOffset(R.dimen.spacing_normal_8dp),
            resources.getDimensionPixelOffset(R.dimen.spacing_mid_offset_12),
            layoutParams.bottomMargin
        )
    }

    private fun setupBrandList() {
        // Gives every brand cell the same spacing on all four sides.
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_brand).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.left = resources.getDimensionPixelOffset(R.dimen.spacing_brand_item)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.spacing_brand_item)
                outRect.top = resources.getDimensionPixelOffset(R.dimen.spacing_brand_item)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.spacing_brand_item)
            }
        })
        // Six columns, so 17 brands plus the more entry fill exactly three rows.
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_brand).layoutManager = GridLayoutManager(context, 6)
        val commonAdapter =
                object : CommonAdapter<BrandBean>(context, R.layout.item_goods_home_brand, brands) {
                    override fun convert(holder: ViewHolder, data: BrandBean, position: Int) {
                        // id 0 marks the more entry appended by updateGoodsBrands; it shows the
                        // more label instead of a logo.
                        if (data.id == 0) {
                            holder.setVisible(R.id.tv_item_more, View.VISIBLE)
                        } else {
                            val imageView = holder.getView<ImageView>(R.id.iv_item_icon)
                            ImageUtils.loadImageDefault(imageView, data.avatar?.url)
                            holder.setVisible(R.id.tv_item_more, View.INVISIBLE)
                        }
                        // Only the cell at selectedBrandIndex gets the chosen background, so
                        // changing the index needs a full notifyDataSetChanged.
                        holder.setBackgroundRes(
                            R.id.fl_item_container,
                            if (selectedBrandIndex == position) R.drawable.bg_goods_brand_item_choosed else R.drawable.bg_goods_brand_item
                        )
                        // throttleFirst accepts at most one tap per second; tapping the already
                        // selected cell does nothing.
                        RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                            if (selectedBrandIndex != position) {
                                if (data.id == 0) {
                                    // The more entry opens the full brand list, passing the
                                    // current brand; the pick returns through onActivityResult
                                    // with REQUEST_BRAND and selectedBrandIndex stays unchanged
                                    // here.
                                    GoodsBrandListActivity.start(
                                        mActivity,
                                        brands[selectedBrandIndex],
                                        REQUEST_BRAND
                                    )
                                } else {
                                    // A regular brand becomes selected, the grid redraws its
                                    // highlight, the tip shows its name and the goods reload for
                                    // it.
                                    selectedBrandIndex = position
                                    brandAdapter.notifyDataSetChanged()
                                    updateBrandTip()
                                    refreshGoodsList()
                                }
                            }
                        }
                    }
                }
        brandAdapter = commonAdapter
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_brand).adapter = brandAdapter
        // Requested only after brandAdapter is assigned, because updateGoodsBrands calls
        // notifyDataSetChanged on that lateinit field.
        loadBrands()

    }

    private fun loadCategories() {
        mPresenter.getGoodsCategories()
    }

    private fun loadBrands() {
        mPresenter.getGoodsBrands()
    }

    /**
     * 0 means not yet measured; the scroll listener sets it once.
     */
    private var classifyTopOffset = 0
    /**
     * Reused buffers for getLocationOnScreen, holding x at index 0 and y at index 1, so scrolling
     * allocates no arrays.
     */
    private val headerClassifyLocation: IntArray = IntArray(2)
    private val topClassifyLocation: IntArray = IntArray(2)
    private fun setupClassifyList() {
        // Horizontal gap unit: five columns leave eight gap shares (1 right of the first, 2 around
        // each of the three middle, 1 left of the last), so the width left after fixed spacing and
        // five items is split by 8; e.g. 1080 − 4·40 − 5·150 = 170 gives 21 px per share.
        val itemWidth =
            (DeviceUtils.getScreenWidth(context) - resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 4 - resources.getDimensionPixelOffset(R.dimen.goods_classify_with) * 5) / 8
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Position modulo 5 is the column: the first column has no left gap, the last no
                // right gap, and middle columns get a share on both sides.
                when (parent.getChildLayoutPosition(view) % 5) {
                    0 -> {
                        outRect.left = 0
                        outRect.right = itemWidth
                    }
                    4 -> {
                        outRect.left = itemWidth
                        outRect.right = 0
                    }
                    else -> {
                        outRect.left = itemWidth
                        outRect.right = itemWidth
                    }
                }
                outRect.top = resources.getDimensionPixelOffset(R.dimen.spacing_mid_small_6dp)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.spacing_mid_small_6dp)
            }
        })
        // Five columns, matching the modulo in the decoration above.
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).layoutManager = GridLayoutManager(context, 5)
        classifyAdapter =
                object : CommonAdapter<GoodsCategoriesBean>(context, R.layout.item_goods_home_classify, categories) {
                    override fun convert(holder: ViewHolder, data: GoodsCategoriesBean, position: Int) {
                        holder.getTextView(cn.goodball.cut.R.id.tv_name).text = data.name
                        // The category matching currentCategoryId is drawn bold with the highlight
                        // colour and its background marker shown; others get plain text and a
                        // hidden marker.
                        if (data.id != currentCategoryId) {
                            holder.getTextView(cn.goodball.cut.R.id.tv_name).setTextColor(
                                ContextCompat.getColor(
                                    holder.convertView.context,
                                    R.color.colorW3
                                )
                            )
                            holder.getTextView(cn.goodball.cut.R.id.tv_name).typeface =
                                Typeface.DEFAULT
                            holder.getView<View>(R.id.v_bg).visibility = View.INVISIBLE
                        } else {
                            holder.getTextView(cn.goodball.cut.R.id.tv_name).setTextColor(
                                ContextCompat.getColor(
                                    holder.convertView.context,
                                    R.color.important_for_content
                                )
                            )
                            holder.getTextView(cn.goodball.cut.R.id.tv_name).typeface =
                                Typeface.DEFAULT_BOLD
                            holder.getView<View>(R.id.v_bg).visibility = View.VISIBLE
                        }
                        // The synthetic recommend entry has no icon of its own, so it takes the
                        // configured all-categories icon or a bundled drawable.
                        if (data.id == EMPTY_ID) {
                            if (mSystemConfigBean != null && mSystemConfigBean.mall.all_categories_icon != null) {
                                ImageUtils.loadImageDefault(
                                    holder.getImageViwe(R.id.iv_icon),
                                    mSystemConfigBean.mall.all_categories_icon.url
                                )
                            } else {
                                holder.getImageViwe(R.id.iv_icon)
                                    .setImageResource(R.drawable.goods_c_re)
                            }
                        } else {
                            // Categories without an icon show a placeholder shape rather than
                            // keeping an icon from an earlier bind.
                            if (data.icon != null) {
                                ImageUtils.loadImageDefault(
                                    holder.getImageViwe(R.id.iv_icon),
                                    data.icon?.url
                                )
                            } else {
                                holder.getImageViwe(R.id.iv_icon)
                                    .setImageResource(R.drawable.shape_default_image)
                            }
                        }
                        // Clicks in both category lists go through selectCategory, throttled to
                        // one per second.
                        RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { selectCategory(data, position) }
                    }
                }
        // The sticky row is part of the fragment layout, not the header, so it is found through
        // requireView.
        requireView().findViewById<RecyclerView>(R.id.rv_goods_home_classify_top)
            .setLayoutManager(CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        // Binds the same categories list as the header grid, showing the name and a marker view
        // only for the current id.
        classifyTopAdapter =
            object :
                CommonAdapter<GoodsCategoriesBean>(
                    context,
                    R.layout.item_goods_home_classify_top,
                    categories
                ) {
                override fun convert(
                    holder: ViewHolder,
                    data: GoodsCategoriesBean,
                    position: Int
                ) {
                    holder.getTextView(R.id.item_goods_tv_name).text =
                        data.name
                    if (data.id != currentCategoryId) holder.getView<View>(R.id.item_goods_v_bg).visibility =
                        View.INVISIBLE else holder.getView<View>(R.id.item_goods_v_bg).visibility =
                        View.VISIBLE
                    RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { selectCategory(data, position) }
                }
            }
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).adapter = classifyAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_goods_home_classify_top)
            .setAdapter(classifyTopAdapter as CommonAdapter<GoodsCategoriesBean>)
    }

    /**
     * Selects a category from either list and reloads the goods for it.
     */
    private fun selectCategory(data: GoodsCategoriesBean, position: Int) {
        // Tapping the current category is ignored, avoiding a redundant reload.
        if (currentCategoryId == data.id) {
            return
        }
        // Stores the tapped category in the inherited categoriesBean field before the reload.
        categoriesBean = data
        // Requires a non-null id; the !! throws otherwise.
        currentCategoryId = data.id!!
        classifyAdapter?.notifyDataSetChanged()
        classifyTopAdapter?.notifyDataSetChanged()
        // Scrolls the sticky row to the tapped index, which matches in both lists because they
        // share categories.
        requireView().findViewById<RecyclerView>(R.id.rv_goods_home_classify_top).layoutManager
            ?.smoothScrollToPosition(
                requireView().findViewById(R.id.rv_goods_home_classify_top),
                RecyclerView.State(),
                position
            )
        refreshGoodsList()
    }

    /**
     * Wires the two header tabs; each switch swaps visible header parts and exchanges the goods
     * list with the other tab's cache.
     */
    private fun bindHeaderTabs() {
        RxView.clicks(headerView.findViewById<TextView>(R.id.tv_home_tab_classify))
            .throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // Repeated taps on the active tab are ignored, so its cache is not overwritten
                // with its own list.
                if (currentTab != TAB_CLASSIFY) {
                    currentTab = TAB_CLASSIFY
                    (mAdapter as GoodsListAdapter).setShowBrandTag(true)
                    // Called on the presenter before the list contents are swapped.
                    mPresenter.releaseRequst()
                    headerView.findViewById<TextView>(R.id.tv_home_tab_classify)
                        .setTextColor(getColor(R.color.important_for_content))
                    headerView.findViewById<TextView>(R.id.tv_home_tab_brand)
                        .setTextColor(getColor(R.color.colorW3))
                    headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify)
                        .setVisibility(View.VISIBLE)
                    headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_brand)
                        .setVisibility(View.GONE)
                    headerView.findViewById<View>(R.id.v_line_tab_classify)
                        .setVisibility(View.INVISIBLE)
                    headerView.findViewById<LinearLayout>(R.id.ll_goods_home_tab_classify_tip)
                        .setVisibility(View.VISIBLE)
                    headerView.findViewById<View>(R.id.line_categories)
                        .setVisibility(View.VISIBLE)
                    headerView.findViewById<View>(R.id.v_line_tab_brand)
                        .setVisibility(View.VISIBLE)
                    headerView.findViewById<ConstraintLayout>(R.id.fl_goods_home_brand_tip)
                        .setVisibility(View.GONE)

                    // The list currently shows brand goods, so they are saved before the category
                    // goods are restored or fetched.
                    brandGoods.clear()
                    brandGoods.addAll(mListDatas)
                    if (!classifyGoods.isEmpty()) {
                        mListDatas.clear()
                        mListDatas.addAll(classifyGoods)
                        refreshData()
                    } else {
                        refreshGoodsList()
                    }
                }
            }
        RxView.clicks(headerView.findViewById<TextView>(R.id.tv_home_tab_brand)).throttleFirst(1, TimeUnit.SECONDS).subscribe{
                if (currentTab != TAB_BRAND) {
                    currentTab = TAB_BRAND
                    (mAdapter as GoodsListAdapter).setShowBrandTag(false)
                    mPresenter.releaseRequst()
                    headerView.findViewById<TextView>(R.id.tv_home_tab_classify).setTextColor(getColor(R.color.colorW3))
                    headerView.findViewById<TextView>(R.id.tv_home_tab_brand).setTextColor(getColor(R.color.important_for_content))
                    headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).visibility = View.GONE
                    headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_brand).visibility = View.VISIBLE
                    headerView.findViewById<View>(R.id.v_line_tab_classify).visibility = View.VISIBLE
                    headerView.findViewById<LinearLayout>(R.id.ll_goods_home_tab_classify_tip).visibility = View.GONE
                    headerView.findViewById<View>(R.id.line_categories).visibility = View.GONE
                    headerView.findViewById<View>(R.id.v_line_tab_brand).visibility = View.INVISIBLE
                    // The brand tip is only shown when brands have loaded; updateBrandTip below
                    // fills its name.
                    if (!brands.isEmpty()){
                        headerView.findViewById<ConstraintLayout>(R.id.fl_goods_home_brand_tip).visibility = View.VISIBLE
                    }
                    // The list currently shows category goods, so they are saved before the brand
                    // goods are restored or fetched.
                    classifyGoods.clear()
                    classifyGoods.addAll(mListDatas)
                    //更新Brand状态
                    updateBrandTip()
                    if (!brandGoods.isEmpty()){
                        mListDatas.clear()
                        mListDatas.addAll(brandGoods)
                        refreshData()
                    }else{
                       refreshGoodsList()
                    }
                }
            }

    }

    /**
     * Rebuilds categories with a recommend entry (id EMPTY_ID) at index 0 followed by the server
     * list, then redraws both category lists; the header grid is made visible only once data
     * exists.
     */
    override fun updateGoodsCategories(data: List<GoodsCategoriesBean>) {
        categories.clear()
        val all = arrayListOf<GoodsCategoriesBean>()
        val sale = GoodsCategoriesBean()
        sale.name = getString(R.string.the_recommend)
        sale.id = EMPTY_ID
        all.add(sale)
        all.addAll(data)
        categories.addAll(all)
        classifyAdapter?.notifyDataSetChanged()
        classifyTopAdapter?.notifyDataSetChanged()
        headerView.findViewById<NoPullRecycleView>(R.id.rv_goods_home_classify).visibility = View.VISIBLE
    }

    private lateinit var brandAdapter: CommonAdapter<BrandBean>

    /**
     * Replaces brands with the server list; exactly 17 results get an extra more entry with id 0,
     * which the brand grid renders and handles specially.
     */
    override fun updateGoodsBrands(data: List<BrandBean>) {
        brands.clear()
        brands.addAll(data)
        if (data.size == 17) {
            brands.add(BrandBean(0, getString(R.string.more)))
        }
        brandAdapter.notifyDataSetChanged()
    }

    /**
     * Ignored in toolbar mode or before the badge exists.
     */
    override fun updateShoppingCartCount(data: ShoppingCartCountBean) {
        if (!needToolbar && this::shoppingCartBadge.isInitialized) {
            shoppingCartBadge.setBadgeCount(data.count)
        }
    }

    companion object {
        /**
         * Defaults to showing the toolbar; the flag is read back in onCreate.
         */
        fun newInstance(needToolbar: Boolean= true): GoodsHomeFragment {
            val args = Bundle()
            args.putBoolean(NEED_TOOLBAR_KEY,needToolbar)
            val fragment = GoodsHomeFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Id of the synthetic recommend category and the initial currentCategoryId.
         */
        const val EMPTY_ID = 0L

        const val TAB_CLASSIFY = 0
        const val TAB_BRAND = 1

        const val NEED_TOOLBAR_KEY = "bundle_need_toolbar"
        /**
         * Request code matched in onActivityResult for the brand list screen.
         */
        const val REQUEST_BRAND = 1021
    }

    /**
     * Returns TAB_CLASSIFY or TAB_BRAND.
     */
    fun getCurrentTabType(): Int {
        return currentTab
    }

    override fun autoLoadInitData(): Boolean {
        return true
    }

    fun isUseTouristLoadLimit(): Boolean {
        return false
    }

    override fun isLayzLoad(): Boolean {
        return false
    }

    fun isNeedRefreshAnimation(): Boolean {
        return false
    }

    /**
     * No brand filter on the category tab; on the brand tab it returns the selected brand's id, or
     * null when selectedBrandIndex is out of range, e.g. before brands load.
     */
    override fun getBrandId(): Int? {
        when (currentTab) {
            TAB_CLASSIFY -> {
                return null
            }
            TAB_BRAND -> {
                try {
                    return brands[selectedBrandIndex].id
                } catch (e: Exception) {
                }
                return null
            }
            else -> return super.getBrandId()
        }
    }

    /**
     * Position 0 is the header and gets only a 15 dp bottom gap; goods then alternate columns by
     * (position − 1) % 2, so position 1 gets 15 dp left and 7.5 dp right, position 2 the mirror,
     * giving 15 dp at the edges and between columns.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0
                    outRect.bottom = ConvertUtils.dp2px(context, 15f)
                    outRect.left = 0
                    outRect.right = 0
                } else {
                    outRect.top = 0
                    outRect.bottom = ConvertUtils.dp2px(context, 15f)
                    when ((parent.getChildLayoutPosition(view) - 1) % 2) {
                        0 -> {
                            outRect.left = ConvertUtils.dp2px(context, 15f)
                            outRect.right = ConvertUtils.dp2px(context, 7.5f)
                        }
                        1 -> {
                            outRect.left = ConvertUtils.dp2px(context, 7.5f)
                            outRect.right = ConvertUtils.dp2px(context, 15f)
                        }
                    }
                }
            }
        }
    }

    /**
     * No category filter on the brand tab; otherwise it defers to the inherited value.
     */
    override fun getCurrenCategoryId(): Long? {
        when (currentTab) {
            TAB_CLASSIFY -> return super.getCurrenCategoryId()
            TAB_BRAND -> return null
            else -> return super.getCurrenCategoryId()
        }

    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_home
    }

    /**
     * For REQUEST_BRAND, reads the chosen BrandBean from the result intent and selects it; a
     * missing intent or extra is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_BRAND) {
            val brandBean = data.getParcelableExtra<BrandBean>("bundle_edit_goods_brand_data") ?: return
            updateSelectedBrand(brandBean)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean yields false for a missing key and the elvis covers missing arguments, so
        // only newInstance's flag turns the toolbar on.
        needToolbar = arguments?.getBoolean(NEED_TOOLBAR_KEY) ?: false
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // Adapter positions count the header, so headersCount is subtracted; with one header,
        // position 1 opens mListDatas[0].
        val info = mListDatas[position - mHeaderAndFooterWrapper.headersCount]
        GoodsDetailActivity.startGoodsDetailActivity(mActivity, info)
    }

    override fun onNetResponseSuccess(data: List<GoodsBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        // On a fresh load while the sticky row is showing, the list jumps to the first goods item
        // (position 1, after the header) 160 px from the top, keeping the header grid scrolled
        // away.
        if (requireView().findViewById<FrameLayout>(R.id.fl_categories).visibility == View.VISIBLE && !isLoadMore) {
            (layoutManager as GridLayoutManager).scrollToPositionWithOffset(
                1,
                160
            )
        }
    }

    /**
     * Reloads categories or brands only when empty, so a failed first load is retried on the next
     * refresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        if (mPresenter == null) {
            return
        } else {
            if (categories.isEmpty()) {
                loadCategories()
            }
            if (brands.isEmpty()) {
                loadBrands()
            }
            super.onRefresh(refreshlayout)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches the cart count for the badge only in no-toolbar mode and while the fragment is
        // visible.
        if (!needToolbar && userVisibleHint && mPresenter != null) {
            mPresenter.getShoppingCartCount()
        }
    }

    override fun onStart() {
        super.onStart()
        // Banner autoplay follows the fragment's start and stop.
        headerView.findViewById<Banner>(R.id.banner_goods_home)?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        headerView.findViewById<Banner>(R.id.banner_goods_home)?.stopAutoPlay()
    }

    /**
     * Shows the brand tip with the selected brand's name, doing nothing while the index is out of
     * range.
     */
    private fun updateBrandTip() {
        if (selectedBrandIndex < brands.size) {
            headerView.findViewById<ConstraintLayout>(R.id.fl_goods_home_brand_tip)
                .visibility = View.VISIBLE
            headerView.findViewById<TextView>(R.id.tv_brand_tip_name).text =
                brands[selectedBrandIndex].name
        }
    }

    /**
     * Selects a brand returned by the brand list screen: an existing entry with the same id is
     * reused; otherwise it replaces the slot at brands.size − 2, which is the last real brand when
     * the more entry ends the list, e.g. index 16 of 18.
     */
    private fun updateSelectedBrand(brandBean: BrandBean) {
        var find = false
        if (!brands.isEmpty()) {
            for ((index, item) in brands.withIndex()) {
                if (item.id == brandBean.id) {
                    selectedBrandIndex = index
                    find = true
                    break
                }
            }
        }
        if (!find) {
            selectedBrandIndex = brands.size - 2
            brands[selectedBrandIndex] = brandBean
        }
        brandAdapter.notifyDataSetChanged()
        updateBrandTip()
        refreshGoodsList()

    }

    /**
     * In no-toolbar mode the left button opens the shopping cart unless handleTouristControl
     * returns true.
     */
    override fun setLeftClick() {
        if (needToolbar) {
            super.setLeftClick()

        } else {
            if (!mPresenter.handleTouristControl()) {
                ShoppingCartActivity.start(mActivity)
            }
        }

    }

    /**
     * The left button shows the basket icon in no-toolbar mode.
     */
    override fun setLeftImg(): Int {
        return if (needToolbar) {
            super.setLeftImg()
        } else {
            R.mipmap.ico_title_basket
        }
    }

    override fun setRightClick() {
        // Opens search when tourists may use it or handleTouristControl returns false.
        if (TouristConfig.checkTouristCanUse(false) || !mPresenter.handleTouristControl()) {
            startActivity(Intent(mActivity, SearchGoodsContainerActivity::class.java))
        }
    }

    /**
     * The status bar is used only in no-toolbar mode.
     */
    override fun setUseSatusbar(): Boolean {
        return !needToolbar
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Also refreshes the cart count when a pager makes the fragment visible, mirroring
        // onResume.
        if (!needToolbar && isVisibleToUser && mPresenter != null) {
            mPresenter.getShoppingCartCount()
        }
    }

    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return true
    }

    /**
     * Without adverts the header shows a static background image and hides the banner; otherwise
     * the banner shows each advert's image.
     */
    override fun showTopAdvert(data: List<RealAdvertListBean>?) {
        if (data.isNullOrEmpty()) {
            headerView.findViewById<ImageView>(R.id.iv_goods_home_header_bg)
                .setImageResource(R.drawable.pic_home_bg)
            headerView.findViewById<ImageView>(R.id.iv_goods_home_header_bg).visible()
            headerView.findViewById<Banner>(R.id.banner_goods_home).gone()
        } else {
            headerView.findViewById<ImageView>(R.id.iv_goods_home_header_bg).gone(true)
            headerView.findViewById<Banner>(R.id.banner_goods_home).visible()
            val list: MutableList<Triple<String, String, String>> = ArrayList()
            data.forEach {
                // Each advert becomes (title, image url, link), with missing parts as empty
                // strings so list positions stay aligned with banner positions.
                list.add(Triple(it.title ?: "", it.advertFormat?.image?.image ?: "", it.advertFormat?.image?.link ?: ""))
            }
            val banner = headerView.findViewById<Banner>(R.id.banner_goods_home)
            // The image loader is sized to the screen width and the banner's layout height.
            banner.setImageLoader(GoodsHomeBannerImageLoader(DeviceUtils.getScreenWidth(mActivity), banner.layoutParams.height))
            banner.setImages(list.map { it.second })
            // The banner position selects the matching advert, whose link and title are passed to
            // the shared advert click handler.
            banner.setOnBannerListener { position: Int ->
                list.getOrNull(position)?.let {
                    RealAdvertListBean.handleAdervtClick(
                        mActivity, it.third, it.first
                    )
                }
            }
            // Started in a posted runnable, so it runs after the banner's pending layout.
            banner.post {
                headerView.findViewById<Banner>(R.id.banner_goods_home)?.start()
            }
        }
    }

    fun initListExtras() {
        // 首页不执行父类的此逻辑
    }


}
