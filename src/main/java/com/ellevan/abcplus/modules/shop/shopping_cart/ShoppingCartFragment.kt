/*
 * Shows a shopping cart as a header above a two-column list of recommended goods, with a bottom
 * bar for choosing all, deleting and paying. The outer list comes from the base list fragment
 * through GoodsListAdapter. The header holds a nested RecyclerView whose ShoppingCartAdapter
 * renders shoppingCartData and reports row, quantity and selection events back here. The presenter
 * loads and changes cart data, reading this fragment's list and address through the view getters.
 * It answers through updateShoppingCardData, updateAddressUI and the success callbacks, which then
 * refresh the bottom bar and the choose-all icon from the shared isEditing and isAllChosen flags.
 * initData must build the header and bind the bottom-bar clicks before any of these callbacks
 * touch the lateinit views or the cart adapter.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderContainerBean
import com.ellevan.abcplus.modules.circle.create.CreateCircleActivity
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.home.mine.circle.MineCircleListActivity
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListAdapter
import com.ellevan.abcplus.modules.shop.shopping_cart.order.ShoppingCartOrderActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.widget.popwindow.OnlySharePopWindwow
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.recycleview.CustomGridLayoutManager
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Extends the base list fragment for the recommended goods and acts as the cart adapter's
 * listener, the goods adapter's listener and the contract's view.
 */
open class ShoppingCartFragment : TSListFragment<ShoppingCartContract.Presenter, GoodsBean>(), ShoppingCartContract.View, MultiItemTypeAdapter.OnItemClickListener, ShoppingCartAdapter.OnGoodNumChangeLisenler, GoodsListAdapter.OnDoConditionButtonClickLisenler {

    @Inject
    lateinit var shoppingCartPresenter: ShoppingCartPresenter
    private lateinit var shoppingCartAdapter: CommonAdapter<ShoppingCartOrderContainerBean>

    /**
     * ShoppingCartAdapter receives this same list instance, so code here mutates it in place and
     * then notifies the adapter instead of replacing it.
     */
    private var shoppingCartData = arrayListOf<ShoppingCartOrderContainerBean>()

    /**
     * The header views below are assigned only in initHeaderView, so they must not be read before
     * initData has run.
     */
    private lateinit var headerContainer: View
    private lateinit var addressContainer: View
    private lateinit var tvHeaderGoodsCount: TextView
    private lateinit var tvAddressAdd: TextView
    private lateinit var rvShoppingCart: RecyclerView
    private lateinit var llRecommendGoodsTitle: View
    private lateinit var ivShoppingCartEmpty: ImageView

    private var sharePopWindow: OnlySharePopWindwow? = null

    /**
     * True while in manage mode: any row can be chosen, and the bottom bar shows delete instead of
     * price and pay.
     */
    private var isEditing = false
    /**
     * Mirrors the choose-all icon; toggleChooseAll flips it, and updateChooseAllState recomputes
     * it from the rows.
     */
    private var isAllChosen = false
    /**
     * Last address passed to updateAddressUI, kept even when showUI is false and handed to the
     * order screen on pay.
     */
    private var defaultAddress: GoodsAddressBean? = null

    override fun getDefaultAddress(): GoodsAddressBean? {
        return defaultAddress
    }

    /**
     * Returns the live list rather than a copy, so changes the presenter makes to its rows show up
     * here directly.
     */
    override fun getShoppingCartListData(): ArrayList<ShoppingCartOrderContainerBean> {
        return shoppingCartData
    }

    override fun setCenterTitle(): String {
        return getString(R.string.shopping_cart)
    }

    private fun initInjector() {
        // Runs from onCreate so the injected presenter exists before any view callback, with this
        // fragment passed to the module as the view.
        DaggerShoppingCartComponent
            .builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .shoppingCartModule(ShoppingCartModule(this))
            .build()
            .inject(this)
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initInjector()
    }

    override fun setRightTitle(): String {
        return getString(R.string.manage)
    }

    /**
     * isAllChosen is flipped here and then flipped back inside toggleChooseAll, so the current
     * choice is reapplied under the new mode. For example, if the flag is false when entering
     * manage mode, it becomes true and then false again, and every row is unchosen. Leaving manage
     * mode with the flag true keeps purchasable rows chosen and forces the others to false.
     */
    override fun setRightClick() {
        if (isEditing) {
            mToolbarRight.text = getString(R.string.manage)
            isEditing = false
        } else {
            mToolbarRight.text = getString(R.string.complete)
            isEditing = true
        }
        isAllChosen = !isAllChosen
        toggleChooseAll()
        updateChooseAllState()
        updateBottomBar()
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // The adapter position counts the header, so it is converted to an index into mListDatas
        // before opening the detail screen.
        GoodsDetailActivity.startGoodsDetailActivity(mActivity, mListDatas[getDataPosition(position)])
    }

    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    private fun startAddAddress(ignored: Void?) {
        val intent = Intent(mActivity, AddGoodsAddressActivity::class.java)
        // Starts the add-address screen with REQUEST_ADD_ADDRESS; the result is handled in
        // onActivityResult.
        mActivity.startActivityForResult(intent, REQUEST_ADD_ADDRESS)
    }

    /**
     * 批量选中事件
     */
    override fun onAllCommondityChoosed(parantPosition: Int) {
        val containerBean = shoppingCartData[parantPosition]

        if (containerBean.commodities != null) {
            for (bean in containerBean.commodities!!) {
                if (!ShoppingCartAdapter.isPurchasable(bean)) {
                    continue
                }
                bean.choosed = !bean.choosed
            }
        }

        shoppingCartAdapter.notifyItemChanged(parantPosition)
        updateBottomBar()
        updateChooseAllState()
    }

    /**
     * 选中事件
     */
    override fun onCommondityChoosed(parantPosition: Int, position: Int) {
        val choosedBean = getCommodityAt(parantPosition, position)

        // Outside manage mode, a row whose commodity is missing or has a non-empty deleted_at
        // cannot be chosen; in manage mode it can, so it can be deleted.
        if ((choosedBean.commodity == null || choosedBean.commodity?.deleted_at.isNullOrEmpty().not()) && !isEditing) {
            return
        }

        val stock = ShoppingCartAdapter.getAvailableInventory(choosedBean)

        // Outside manage mode, a row asking for more than the available inventory is also locked.
        // For example, quantity 5 with stock 3 returns here.
        if (choosedBean.quantity > stock && !isEditing) {
            return
        }

        choosedBean.choosed = !choosedBean.choosed

        shoppingCartAdapter.notifyItemChanged(parantPosition)
        updateBottomBar()
        updateChooseAllState()
    }

    /**
     * 数量减少事件
     */
    override fun onGoodsNumReduce(parantPosition: Int, position: Int) {
        // One is the lowest quantity, so a row at 1 only shows a warning. Otherwise the presenter
        // sends the new value, and updateGoodsNumSuccess redraws.
        if (getQuantityAt(parantPosition, position) <= 1) {
            showSnackWarningMessage(getString(R.string.select_goods_min_num_tip))
            return
        }
        mPresenter.updateGoodsNum(getQuantityAt(parantPosition, position) - 1, parantPosition, position)
    }

    /**
     * 数量增加事件
     */
    override fun onGoodsNumAdd(parantPosition: Int, position: Int) {
        val choosedBean = getCommodityAt(parantPosition, position)
        val stock = ShoppingCartAdapter.getAvailableInventory(choosedBean)

        // Adding stops at the stock level. A row at quantity 3 with stock 3 shows the error and
        // sends nothing.
        if (choosedBean.quantity >= stock) {
            showSnackErrorMessage(getString(R.string.shopping_cart_add_less_inventory_tip))
            return
        }

        val num = getQuantityAt(parantPosition, position)
        mPresenter.updateGoodsNum(num + 1, parantPosition, position)
    }

    /**
     * Only the first non-null buy condition, in the order below, decides the target. Checkin,
     * comments and topic_feeds open HomeActivity with a choose_home_tab extra, and
     * share_commodities opens the share popup anchored on the clicked image.
     */
    override fun onDoConditionClicked(v: ImageView, mGoodsBean: GoodsBean) {
        if (mGoodsBean.buy_conditions.checkin != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 3)
            startActivity(intent)
        } else if (mGoodsBean.buy_conditions.comments != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 0)
            startActivity(intent)
        } else if (mGoodsBean.buy_conditions.invite_users != null) {
            val intent = Intent(context, InvitePicActivity::class.java)
            startActivity(intent)
        } else if (mGoodsBean.buy_conditions.share_commodities != null) {
            showSharePopWindow(v, mGoodsBean)
        } else if (mGoodsBean.buy_conditions.share_topics != null) {
            MineCircleListActivity.start(mActivity, true, AppApplication.getCurrentUserId())
        } else if (mGoodsBean.buy_conditions.topic_feeds != null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("choose_home_tab", 0)
            startActivity(intent)
        } else if (mGoodsBean.buy_conditions.topics != null) {
            CreateCircleActivity.start(requireContext())
        }
    }

    private fun bindClickListeners() {
        // Each bottom-bar click is throttled to the first one per second. The !! means getView()
        // must already exist, which initData guarantees.
        RxView.clicks(getView()?.findViewById<View>(R.id.iv_choose_all)!!)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onChooseAllImageClick(it) }
        RxView.clicks(getView()?.findViewById<View>(R.id.tv_choose_all)!!)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onChooseAllTextClick(it) }
        RxView.clicks(getView()?.findViewById<View>(R.id.tv_delete)!!)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onDeleteClick(it) }
        RxView.clicks(getView()?.findViewById<View>(R.id.tv_go_pay)!!)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onGoPayClick(it) }
    }

    private fun onChooseAllImageClick(ignored: Void?) = toggleChooseAll()

    private fun onChooseAllTextClick(ignored: Void?) = toggleChooseAll()

    private fun onDeleteClick(ignored: Void?) = deleteChoosedGoods()

    private fun onGoPayClick(ignored: Void?) {
        // Pay needs at least one chosen row; the chosen rows and the current defaultAddress go to
        // the order screen.
        if (getChoosedCount() > 0) {
            ShoppingCartOrderActivity.start(mActivity, getChoosedCommodities(), defaultAddress)
        } else {
            showSnackWarningMessage(getString(R.string.please_choose_one_goods))
        }
    }

    override fun showTipNotEmptyView(): Boolean {
        return false
    }

    override fun initData() {
        super.initData()
        initHeaderView()
        bindClickListeners()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // The recommended goods show in two columns; the cart itself uses its own linear list
        // inside the header.
        return CustomGridLayoutManager(requireContext(), 2)
    }

    override fun sethasFixedSize(): Boolean {
        return true
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        mToolbarRight.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
    }

    override fun getItemDecorationSpacing(): Float {
        return 0f
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return LinearDecoration(0, ConvertUtils.dp2px(requireContext(), 15f), 0, 0)
    }

    override fun getAdapter(): CommonAdapter<GoodsBean> {
        // Passes mListDatas, the base class's list, so that base paging and onItemClick index the
        // same data.
        val goodsListAdapter = GoodsListAdapter(requireContext(), mListDatas, true)
        goodsListAdapter.run {
            setOnItemClickListener(this@ShoppingCartFragment)
            setConditionClickListener(this@ShoppingCartFragment)
            // isSelectable is open, so a subclass that returns false also turns off the brand tag.
            setShowBrandTag(isSelectable())
        }
        return goodsListAdapter
    }

    private fun showSharePopWindow(v: ImageView, mGoodsBean: GoodsBean) {
        // A new popup is built on each call and replaces the earlier reference; onDestroyView
        // dismisses whichever is current.
        sharePopWindow = OnlySharePopWindwow.builder()
            .with(mActivity)
            .tip(getString(R.string.share_goods_tip))
            .animationStyle(R.style.style_actionPopupAnimation)
            .onShareItemClickLisener { position, centerImageView -> shareGoodsFromPopup(mGoodsBean, v, position, centerImageView) }
            .build()
        sharePopWindow!!.show()
    }

    override fun onDestroyView() {
        // The popup is dismissed before the view is torn down so that it does not outlive its
        // anchor.
        dismissPop(sharePopWindow)
        super.onDestroyView()
    }

    private fun shareGoodsFromPopup(mShareGoodsBean: GoodsBean, v: ImageView, mainPosition: Int, centerImageView: View) {
        // The popup is hidden first, then the goods, a bitmap made from the clicked image's
        // drawable and the chosen share position go to the presenter.
        sharePopWindow!!.hide()
        mPresenter.shareGoods(mShareGoodsBean, ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, v.drawable, R.mipmap.icon), mainPosition)
    }

    override fun onResume() {
        super.onResume()
        // Cart data is requested on every resume, so returning from the order or detail screens
        // shows current quantities and selections.
        mPresenter?.requestShoppingCartData()
    }

    override fun updateShoppingCardData(isLoadMore: Boolean, data: List<ShoppingCartOrderContainerBean>) {
        // A fresh load clears the list first; a load-more appends, so the first page is never
        // duplicated.
        if (!isLoadMore) {
            shoppingCartData.clear()
        }
        shoppingCartData.addAll(data)
        // The same list is shared with the adapter, so notifying it is all that is needed to
        // redraw.
        shoppingCartAdapter.notifyDataSetChanged()
        updateEmptyState()
        updateBottomBar()
        updateRecommendTitleVisibility()
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_shopping_cart
    }

    private fun createShoppingCartAdapter(): CommonAdapter<ShoppingCartOrderContainerBean> {
        return ShoppingCartAdapter(mActivity, shoppingCartData).apply {
            setOnGoodNumChangeListener(this@ShoppingCartFragment)
        }
    }

    fun getCommodityAt(parantPosition: Int, position: Int): ShoppingCartOrderBean {
        // Throws if the store has null commodities or either index is out of range; callers pass
        // positions reported by the cart adapter.
        return shoppingCartData[parantPosition].commodities!![position]
    }

    fun getQuantityAt(parantPosition: Int, position: Int): Int {
        return getCommodityAt(parantPosition, position).quantity
    }

    /**
     * Collects chosen rows across all stores, in store order, into a new list; stores with null
     * commodities add nothing.
     */
    fun getChoosedCommodities(): ArrayList<ShoppingCartOrderBean> {
        // 过滤未选中的商品
        val choosedAndNotChoosed = arrayListOf<ShoppingCartOrderBean>()

        shoppingCartData.forEach {
            it.commodities?.forEach {
                if (it.choosed) {
                    choosedAndNotChoosed.add(it)
                }
            }
        }
        return  choosedAndNotChoosed
    }

    private fun getDataPosition(position: Int): Int {
        // With one header, outer position 1 maps to data index 0.
        return position - mHeaderAndFooterWrapper.headersCount
    }

    /**
     * 初始化Header
     */
    private fun initHeaderView() {
        // The header is added to the wrapper right away but stays hidden until updateAddressUI
        // runs with showUI set to true.
        headerContainer = LayoutInflater.from(mActivity).inflate(R.layout.header_shopping_cart, null)
        mHeaderAndFooterWrapper.addHeaderView(headerContainer)
        headerContainer.visibility = View.INVISIBLE // 默认不显示
        tvHeaderGoodsCount = headerContainer.findViewById(R.id.tv_item1)
        llRecommendGoodsTitle = headerContainer.findViewById(R.id.ll_recommend_goods_title)
        tvAddressAdd = headerContainer.findViewById(R.id.tv_item2)
        rvShoppingCart = headerContainer.findViewById(R.id.rv_shopping_cart)
        ivShoppingCartEmpty = headerContainer.findViewById(R.id.iv_shoppingcart_empty)
        addressContainer = headerContainer.findViewById(R.id.ll_address_container)
        // The add-address button uses the same one-second throttle as the bottom bar.
        RxView.clicks(tvAddressAdd)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { startAddAddress(it) }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        rvShoppingCart.layoutManager = LinearLayoutManager(mActivity)
        // The cart adapter is created only here, so every call on shoppingCartAdapter requires
        // initHeaderView to have run.
        shoppingCartAdapter = createShoppingCartAdapter()
        rvShoppingCart.adapter = shoppingCartAdapter
    }

    /**
     * 获取选中商品的总价文本
     */
    fun getTotalPriceText(): String {
        // The price from getItemTotalPrice is multiplied by quantity and summed as an Int for
        // chosen rows only. A price of 1500 at quantity 2 adds 3000.
        var totalPrice = 0

        shoppingCartData.forEach {
            it.commodities?.forEach {
                if (it.choosed) {
                    val price = ShoppingCartAdapter.getItemTotalPrice(it)
                    totalPrice += price * it.quantity
                }
            }
        }
        // The Int sum is widened to Long only here, when it is formatted for display.
        return getString(R.string.all_price_format, ShopUtils.convertPriceDisplay(context, totalPrice.toLong(), "¥0"))
    }

    /**
     * 获取选中的所有商品数量
     */
    fun getChoosedCount(): Int {
        var count = 0

        shoppingCartData.forEach {
            it.commodities?.forEach {
                if (it.choosed) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * 更新商品数量后
     */
    override fun updateGoodsNumSuccess() {
        // Redraws the header so its goods count matches the new quantities, then refreshes the
        // totals and the rows.
        updateAddressUI(defaultAddress)
        updateBottomBar()
        shoppingCartAdapter.notifyDataSetChanged()
    }

    /**
     * 删除所有选中项成功后
     */
    override fun deleteChoosedSuccess() {
        // Rechecks emptiness first, because deleting every row must hide the bottom bar, the
        // manage button and the address block.
        updateEmptyState()
        updateBottomBar()
        shoppingCartAdapter.notifyDataSetChanged()
    }

    /**
     * 删除所有选中的商品
     */
    private fun deleteChoosedGoods() = mPresenter.deleteChoosed()

    /**
     * With showUI false only the address is stored. Without an address, the header shows the count
     * and the add button; with one, it joins city, county and detail with no separator, trims the
     * result, and hides the add button while keeping its space.
     */
    override fun updateAddressUI(mDefaultAddress: GoodsAddressBean?, showUI: Boolean) {
        defaultAddress = mDefaultAddress
        if (showUI) {
            if (mDefaultAddress == null) {
                tvHeaderGoodsCount.text = getString(R.string.shopping_cart_num_format, mPresenter.shoppingCardTotalCount())
                tvAddressAdd.visibility = View.VISIBLE
            } else {
                var address = ""
                if (!mDefaultAddress.city.isNullOrEmpty()) {
                    address += mDefaultAddress.city
                }
                if (!mDefaultAddress.county.isNullOrEmpty()) {
                    address += mDefaultAddress.county
                }
                address += mDefaultAddress.detail
                address = address.trim()
                tvHeaderGoodsCount.text = getString(R.string.shopping_cart_num_with_Address_format, mPresenter.shoppingCardTotalCount(), address)
                tvAddressAdd.visibility = View.INVISIBLE
            }

            headerContainer.visibility = View.VISIBLE
        }
    }

    /**
     * 切换全选和取消全选
     */
    private fun toggleChooseAll() {
        // Outside manage mode only purchasable rows follow the new flag and the rest are forced to
        // false, so an unbuyable row is never left chosen for payment.
        isAllChosen = !isAllChosen

        shoppingCartData.forEach {
            it.commodities?.forEach {
                if (isEditing) {
                    // 编辑状态下，所有商品都可以选择
                    it.choosed = isAllChosen
                } else {
                    // 非编辑状态下
                    if (ShoppingCartAdapter.isPurchasable(it)) {
                        it.choosed = isAllChosen
                    } else {
                        it.choosed = false
                    }
                }
            }
        }

        getView()?.findViewById<ImageView>(R.id.iv_choose_all)!!.setImageResource(
            if (isAllChosen) R.mipmap.msg_box_choose_now else R.mipmap.ico_choose_stroke
        )
        shoppingCartAdapter.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateChooseAllState() {
        // Starts as true and drops to false on the first row that should be chosen but is not. An
        // empty cart is always false; in normal mode unpurchasable rows are ignored.
        isAllChosen = true

        if (shoppingCartData.isEmpty()) {
            isAllChosen = false
        } else {
            shoppingCartData.forEach { container ->
                container.commodities?.forEach {
                    if (isEditing) {
                        if (!it.choosed) {
                            isAllChosen = false
                        }
                    } else {
                        if (!it.choosed && ShoppingCartAdapter.isPurchasable(it)) {
                            isAllChosen = false
                        }
                    }
                }
            }
        }

        getView()?.findViewById<ImageView>(R.id.iv_choose_all)!!.setImageResource(
            if (isAllChosen) R.mipmap.msg_box_choose_now else R.mipmap.ico_choose_stroke
        )
    }

    /**
     * 更新底部条显示状态
     */
    private fun updateBottomBar() {
        // Manage mode hides price and pay as INVISIBLE, keeping their space, and shows delete.
        // Normal mode recomputes the total, the freight label and the count on the pay button.
        if (isEditing) {
            getView()?.findViewById<LinearLayout>(R.id.ll_price)!!.visibility = View.INVISIBLE
            getView()?.findViewById<TextView>(R.id.tv_go_pay)!!.visibility = View.INVISIBLE
            getView()?.findViewById<TextView>(R.id.tv_delete)!!.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<LinearLayout>(R.id.ll_price)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_go_pay)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_delete)!!.visibility = View.GONE

            getView()?.findViewById<TextView>(R.id.tv_price_total)!!.text = getTotalPriceText()

            getView()?.findViewById<TextView>(R.id.tv_frienght)!!.visibility = if (hasFreight()) View.VISIBLE else View.GONE
            getView()?.findViewById<TextView>(R.id.tv_go_pay)!!.text = getString(R.string.settle_accounts_format, getChoosedCount())
        }
        // The whole bar is removed whenever the cart list is empty, in either mode.
        getView()?.findViewById<LinearLayout>(R.id.ll_bottom)!!.visibility = if (shoppingCartData.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateRecommendTitleVisibility() {
        // The recommended title appears only once the presenter reports that all cart pages are
        // loaded, so it sits below the complete cart.
        llRecommendGoodsTitle.visibility = if (mPresenter.shoppingCardDataLoadAll())
            View.VISIBLE
        else
            View.INVISIBLE
    }

    /**
     * The empty image, manage button, bottom bar and address block switch together; the header is
     * then redrawn with the stored address.
     */
    private fun updateEmptyState() {
        val showEmpty = shoppingCartData.isEmpty()
        ivShoppingCartEmpty.visibility = if (showEmpty) View.VISIBLE else View.GONE
        mToolbarRight.visibility = if (showEmpty) View.GONE else View.VISIBLE
        getView()?.findViewById<LinearLayout>(R.id.ll_bottom)!!.visibility = if (showEmpty) View.GONE else View.VISIBLE
        addressContainer.visibility = if (showEmpty) View.GONE else View.VISIBLE
        updateAddressUI(defaultAddress)
    }

    /**
     * After a recommended-goods page arrives, the header and bottom bar are refreshed and
     * load-more is turned back on.
     */
    override fun onNetResponseSuccess(data: MutableList<GoodsBean>, isLoadMore: Boolean) {
        super.onNetResponseSuccess(data, isLoadMore)
        updateAddressUI(defaultAddress)
        updateBottomBar()
        mRefreshlayout.setEnableLoadMore(true)
    }

    override fun isNeedRefreshDataWhenComeIn(): Boolean {
        // Returns false so the base list does not refresh on entry; the cart is loaded from
        // onResume instead.
        return false
    }

    open fun isSelectable(): Boolean {
        return true
    }

    /**
     * 判断选中项中是否有邮费的商品
     */
    fun hasFreight(): Boolean {
        // Returns on the first chosen row whose commodity has a freight above zero; rows with no
        // commodity are skipped.
        shoppingCartData.forEach {
            it.commodities?.forEach {
                if (it.choosed && it.commodity != null && it.commodity!!.freight > 0) {
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK with a GoodsAddressBean under bundle_goods_address is used; anything
        // else, or another request code, is ignored.
        if (resultCode == Activity.RESULT_OK && data?.extras != null) {
            val mAddress = data.extras!!.getParcelable<GoodsAddressBean>("bundle_goods_address") ?: return

            when (requestCode) {
                REQUEST_ADD_ADDRESS -> {
                    updateAddressUI(mAddress)
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Request code for the add-address screen, matched in onActivityResult.
         */
        const val REQUEST_ADD_ADDRESS = 1010

        /**
         * The bundle becomes the arguments unchanged, and it may be null.
         */
        fun newInstance(bundle: Bundle?): ShoppingCartFragment {
            return ShoppingCartFragment().apply {
                arguments = bundle
            }
        }
    }
}
