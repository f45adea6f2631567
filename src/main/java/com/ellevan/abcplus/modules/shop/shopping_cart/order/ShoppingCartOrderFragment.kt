/*
 * Renders a checkout screen for cart items passed in the arguments, computes goods, member,
 * freight and payable totals from them, and shows the address, payment method and price views.
 * initView reads the items and an optional address from the arguments and caches the presenter's
 * config. initData then lays out the views, asks the presenter for a default address when none was
 * passed, builds the goods list and calls refreshPrices, which recomputes every total and re-runs
 * refreshPayViews. Quantity clicks from the adapter go to the presenter, whose success callback
 * re-renders the list and prices. Buying checks the address and payment choice, saves the chosen
 * method in shared preferences and hands everything to the presenter's goPay; the outcome comes
 * back through showPayResultPop.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.modules.shop.shopping_cart.ShoppingCartAdapter
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsActivity
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity
import com.ellevan.abcplus.utils.KeyboardUtil
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.VipUtils
import com.ellevan.abcplus.widget.chooseview.ChooseDataBean
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.PayConfig
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.baseproject.widget.popwindow.PayResultPopwindow
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import kotlinx.android.synthetic.main.fragment_shopping_cart_order.*
import java.util.concurrent.TimeUnit

/**
 * Acts as the contract's View, so the presenter calls back into it (updateDefaultAddress,
 * updateGoodsNumSuccess, showPayResultPop, updatePayButtonState), and as the adapter's listener
 * for the plus and minus buttons.
 */
class ShoppingCartOrderFragment :
    TSFragment<ShoppingCartOrderContract.Presenter>(),
    ShoppingCartOrderContract.View,
    ShoppingCartOrderAdapter.OnGoodNumChangeLisenler {

    companion object {
        /**
         * Values passed to showPayResultPop; any tag other than these two takes the failure branch
         * there.
         */
        const val PAY_TAG_SUCCESS = 0
        const val PAY_TAG_INSUFFICIENT = 2
        /**
         * Argument key read in initView; it must hold a parcelable ArrayList of
         * ShoppingCartOrderBean.
         */
        const val SHOPPING_CART_DATA = "shopping_cart_data"
        /**
         * Argument key for an optional GoodsAddressBean; when it is present, the presenter is not
         * asked for a default address.
         */
        const val ADDRESS_DATA = "address_data"
        /**
         * The bundle becomes the arguments as given; with a null bundle the cart stays empty,
         * every total is 0 and the address is loaded from the presenter.
         */
        fun newInstance(bundle: Bundle?) = ShoppingCartOrderFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Assigned in setupGoodsList during initData; calling updateGoodsNumSuccess before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ShoppingCartOrderAdapter

    /**
     * Null until it comes from the arguments or showAddress; while it is null, the buy button
     * shows the set-address popup instead of paying.
     */
    private var address: GoodsAddressBean? = null

    /**
     * Popups are held in fields so that onBackPressed and onDestroyView can find and dismiss
     * whichever one is showing.
     */
    private var payResultPopup: PayResultPopwindow? = null
    private var actionPopup: ActionPopupWindow? = null
    private var payReadingPopup: PayReadingPopWindow? = null

    //支付方式
    private var payWay: String? = null
    //积分名字
    private var goldName: String? = null

    /**
     * The same list instance is filled in initView, passed to the adapter and returned as-is by
     * getShoppingCartData, so it is never replaced, only added to.
     */
    private var cartItems = ArrayList<ShoppingCartOrderBean>()

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_shopping_cart_order
    }

    override fun getCurrentActivity(): Activity {
        return mActivity
    }

    /**
     * bt_buy is disabled when goPay starts; this re-enables both buttons so the user can try
     * again.
     */
    override fun updatePayButtonState() {
        bt_buy.isEnabled = true
        bt_sure.isEnabled = true
    }

    /**
     * An empty list shows the add-address prompt and leaves address null. Otherwise the entry
     * flagged isIs_default wins, falling back to the first one: [A, B(default)] gives B, and [A,
     * B] with no default gives A.
     */
    override fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>) {
        if (goodsAddressBeans.isEmpty()) {
            tv_add_address.visibility = View.VISIBLE
            return
        }

        val addressBean = goodsAddressBeans.firstOrNull { it.isIs_default } ?: goodsAddressBeans[0]
        showAddress(addressBean)
    }

    override fun getShoppingCartData(): ArrayList<ShoppingCartOrderBean> {
        return cartItems
    }

    //获取商品总价（会员取会员价）
    private fun getGoodsTotal(): Long {
        // The member price is used only when the goods are member goods and the user is a member;
        // in every other case it falls back to the market total.
        return if (isMemberGoods() && isMember()) {
            getMemberPrice()
        } else {
            getMarketTotal()
        }
    }

    /**
     * A missing user counts as not a member.
     */
    fun isMember(): Boolean {
        val user = AppApplication.currentAuth().user
        return user != null && VipUtils.checkIsMember(user.vip)
    }

    /**
     * Sums per line (member price + SKU extra) × quantity, choosing extra.low or extra.middle by
     * the user's vip level. Other levels, or a null member price, fall back to market price +
     * extra. For example, member price 800, extra 100 and quantity 2 give 1800. Lines with no
     * commodity are skipped.
     */
    fun getMemberPrice(): Long {
        val user = AppApplication.currentAuth().user
        var total = 0L
        for (item in cartItems) {
            val extraPrice = ShoppingCartAdapter.getSkuExtraPrice(item)
            val commodity = item.commodity ?: continue
            val memberPrice = when (user.vip.level) {
                "low" -> commodity.extra.low
                "middle" -> commodity.extra.middle
                else -> null
            }
            total += if (memberPrice != null) {
                ((memberPrice.toInt() + extraPrice) * item.quantity).toLong()
            } else {
                (commodity.market_price + extraPrice) * item.quantity
            }
        }
        return total
    }

    //获取运费
    fun getFreightTotal(): Long {
        var total = 0L
        for (item in cartItems) {
            val commodity = item.commodity ?: continue
            total += commodity.freight
        }
        return total
    }

    /**
     * Payable amount = goods total (member or market) + freight; isPaymentRequired and the
     * final-price label both use it.
     */
    private fun getPayTotal(): Long {
        val transitTotal = getFreightTotal()
        return getGoodsTotal() + transitTotal
    }

    //获取原价
    fun getMarketTotal(): Long {
        var total = 0L
        for (item in cartItems) {
            val commodity = item.commodity ?: continue
            total += (commodity.market_price + ShoppingCartAdapter.getSkuExtraPrice(item)) * item.quantity
        }
        return total
    }

    /**
     * Adds (market − member price) × quantity only for lines that have a member price for the
     * user's level. The SKU extra is left out because it appears on both sides. For example,
     * market 1000, member 800 and quantity 3 give 600. The result can be negative; refreshPrices
     * shows negatives as 0.
     */
    fun getMemberSaving(): Long {
        val user = AppApplication.currentAuth().user
        var total = 0L
        for (item in cartItems) {
            val commodity = item.commodity ?: continue
            val memberPrice = when (user.vip.level) {
                "low" -> commodity.extra.low
                "middle" -> commodity.extra.middle
                else -> null
            } ?: continue
            total += (commodity.market_price - memberPrice.toLong()) * item.quantity
        }
        return total
    }

    /**
     * Shows the payment-method section only when isPaymentRequired is true. It runs on every
     * refreshPrices call, so it must not overwrite a method the user has already picked.
     */
    private fun refreshPayViews() {
        val mustNotShowYes = isPaymentRequired()
        if (mustNotShowYes) {
            ll_pay_type_container.visibility = View.VISIBLE
            // A comma-separated list of recharge amounts in fen from config; each entry becomes a
            // yuan-formatted ChooseDataBean label.
            val integrationState = mSystemConfigBean.currency.settings.rechargeoptions
            if (!TextUtils.isEmpty(integrationState)) {
                val data = ArrayList<ChooseDataBean>()

                val rawOptions = integrationState
                    .split(",".toRegex())
                // drop trailing empty entries
                val options =
                    rawOptions.take(rawOptions.indexOfLast { it.isNotEmpty() } + 1)
                // The filter below also drops empty entries in the middle, so "100,,200," ends up
                // as ["100", "200"]; an all-empty string gives no entries.
                val realData = ArrayList<String>()
                for (s in options) {
                    if (!TextUtils.isEmpty(s)) {
                        realData.add(s)
                    }
                }
                for (s in realData) {
                    try {
                        val chooseDataBean = ChooseDataBean()
                        chooseDataBean.text =
                            getString(R.string.money_format, PayConfig.realCurrencyFen2Yuan(s.toDouble()))
                        data.add(chooseDataBean)
                    } catch (err: Throwable) {
                    }
                }
            }

            // The available methods come from the config's wallet recharge types; a null list
            // leaves payList empty, which hides the WeChat row and blanks the Alipay row.
            val payList = ArrayList<String>()
            val list = mSystemConfigBean.wallet.recharge.types
            if (list != null) {
                payList.addAll(list.toList())
            }

            // Config may name WeChat either "wechat" or "wx", so either key shows the row.
            if (!payList.contains("wechat") &&
                !payList.contains("wx")
            ) {
                ll_wxpay.visibility = View.GONE
            } else {
                ll_wxpay.visibility = View.VISIBLE
            }
            if (payList.contains("alipay")) {
                ll_alipay.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the row keeps its space in the layout.
                ll_alipay.visibility = View.INVISIBLE
            }

            // Stops here once a method is set, so a user's choice survives later price refreshes.
            if (payWay != null) return
            // The saved value is a payWay name written by the buy button, such as "AlipayOrder",
            // and is mapped back to a config key. For example, "WechatOrder" with payList
            // ["wechat"] gives "wechat". An unknown or missing saved value falls back to WeChat if
            // it is offered; otherwise nothing is selected.
            val way = SharePreferenceUtils.getString(mActivity, "recharge_integration_way")
            val wayKey = when (way) {
                "AlipayOrder" -> "alipay"
                "WechatOrder" -> if (payList.contains("wx")) "wx" else "wechat"
                else -> way
            }
            if (!TextUtils.isEmpty(wayKey) && payList.contains(wayKey)) {
                selectPayWay(wayKey)
            } else if (payList.contains("wechat") || payList.contains("wx")) {
                selectPayWay("wx")
            }
        } else {
            ll_pay_type_container.visibility = View.GONE
            // Clearing payWay lets the saved or default choice be applied again if the section
            // reappears, since the guard above only passes when payWay is null.
            payWay = null
        }

        if (isMemberGoods()) {
            bt_buy.visibility = View.VISIBLE
            bt_sure.visibility = View.INVISIBLE
        } else {
            bt_buy.visibility = View.INVISIBLE
            bt_sure.visibility = View.VISIBLE
        }
    }

    /**
     * refreshPayViews reads mSystemConfigBean, which initView assigns, so this relies on initView
     * having run first.
     */
    override fun initData() {
        et_mark_content.setConteBackgroundRes(R.drawable.shape_order_edit_text_bg_box)
        val padding = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        // The bottom padding adds spacing_large on top of the normal padding.
        et_mark_content.etContent.setPadding(padding, padding, padding, padding + resources.getDimensionPixelOffset(R.dimen.spacing_large))
        overscroll.setBottomOverScrollEnable(false)
        refreshPayViews()

        // An address passed in the arguments is shown directly; otherwise the presenter loads it
        // and answers through updateDefaultAddress.
        if (address == null) {
            mPresenter.getAddress()
        } else {
            showAddress(address!!)
        }
        setupGoodsList()
        refreshPrices()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        if (arguments != null) {
            // addAll copies into the existing list instead of replacing it, so cartItems stays the
            // same instance.
            arguments?.getParcelableArrayList<ShoppingCartOrderBean>(SHOPPING_CART_DATA)?.let { cartItems.addAll(it) }
            address = arguments?.getParcelable(ADDRESS_DATA)
        }
        setStatusPlaceholderViewBackgroundColor(android.R.color.transparent)
        // goldName fills the insufficient-balance texts in showPayResultPop.
        goldName = mPresenter.getGoldName()

        ck_wxpay.text = getString(R.string.choose_pay_style_formart, getString(R.string.wxpay))
        ck_alipay.text = getString(R.string.choose_pay_style_formart, getString(R.string.alipay))

        applyStatusBarPadding()
        // Cached in the base class field that refreshPayViews reads.
        mSystemConfigBean = mPresenter.getSystemConfigBean()
        bindClicks()
    }

    /**
     * Request codes 1008 (add address) and 1010 (address list) both return the address under
     * "bundle_goods_address". A cancelled result or missing extras keep the current address.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data?.extras == null) return
            val receivedAddress = data.extras!!.getParcelable<GoodsAddressBean>("bundle_goods_address") ?: return
            when (requestCode) {
                1008 -> showAddress(receivedAddress)
                1010 -> showAddress(receivedAddress)
                else -> {}
            }
        }
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun setToolBarBackgroud(): Int {
        return R.color.themeColor
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    /**
     * Called by the presenter after updateGoodsNum succeeds; the list and all totals are redrawn
     * from cartItems.
     */
    override fun updateGoodsNumSuccess() {
        adapter.notifyDataSetChanged()
        refreshPrices()
    }

    /**
     * A one-button notice used for validation messages and the minimum-quantity limit; its button
     * only hides it.
     */
    override fun showGoodsBuyLimitPop(tipStr: String) {
        actionPopup = ActionPopupWindow.builder()
            .desStr(tipStr)
            .bottomStr(getString(R.string.get_it))
            .isOutsideTouch(true)
            .isFocus(true)
            .with(activity)
            .bottomClickListener { actionPopup!!.hide() }
            .build().apply {
                show()
            }
    }

    /**
     * What happens on item click is left to the caller's listener.
     */
    override fun showBuyingReadingPop(des: String, listener: PayReadingPopWindow.CenterPopWindowItemClickListener) {
        payReadingPopup = PayReadingPopWindow.builder()
            .isFocus(false)
            .desStr(des)
            .isOutsideTouch(true)
            .with(activity)
            .buildCenterPopWindowItem1ClickListener(listener)
            .build().apply {
                show()
            }
    }

    /**
     * The popups are dismissed before the view is destroyed, so none of them outlives it.
     */
    override fun onDestroyView() {
        dismissPop(payResultPopup)
        dismissPop(actionPopup)
        dismissPop(payReadingPopup)
        super.onDestroyView()
    }

    /**
     * Prices are refreshed first, so the screen behind the popup matches the state after the
     * payment attempt.
     */
    override fun showPayResultPop(payTag: Int, errorTipStr: String?) {
        dismissSnackBar()
        refreshPrices()
        val resultPopButton1: String
        val resultPopButton2: String
        val resultPopTip: String?
        val resultPopImageTip: String
        val resultPopImageRes: Int
        val resultPopImageTipColor: Int
        // Success and failure offer buy/exchange plus back-to-home and an order link. Insufficient
        // balance instead offers earning and recharging, and sets no order link text.
        when (payTag) {
            PAY_TAG_SUCCESS -> {
                resultPopButton1 = getString(if (isMemberGoods()) R.string.go_buy else R.string.go_exchange)
                resultPopButton2 = getString(R.string.back_to_home)
                resultPopImageTipColor = R.color.pay_result_success_color
                resultPopImageTip = getString(R.string.pay_success)
                resultPopTip = getString(R.string.look_order)
                resultPopImageRes = R.mipmap.img_pay_succeed //支付成功
            }
            PAY_TAG_INSUFFICIENT -> {
                resultPopButton1 = getString(R.string.do_task_get_gold, goldName)
                resultPopButton2 = getString(R.string.go_recharge)
                resultPopImageTipColor = 0
                resultPopImageTip = getString(R.string.insufficient_balance_format, goldName)
                resultPopImageRes = R.mipmap.img_pay_insufficient
                resultPopTip = null
            }
            else -> {
                resultPopImageTipColor = 0
                resultPopButton1 = getString(if (isMemberGoods()) R.string.go_buy else R.string.go_exchange)
                resultPopButton2 = getString(R.string.back_to_home)
                resultPopImageTip = getString(R.string.pay_fail)
                resultPopTip = getString(R.string.look_order)
                resultPopImageRes = R.mipmap.img_pay_failure //支付失败
            }
        }
        payResultPopup = PayResultPopwindow.builder()
            .with(mActivity)
            .isFocus(false)
            .imageRes(resultPopImageRes)
            .oneText(resultPopButton1)
            .twoText(resultPopButton2)
            .orderText(resultPopTip)
            .errorTip(errorTipStr)
            .imageTip(resultPopImageTip)
            .imageTipColor(resultPopImageTipColor)
            .isOutsideTouch(false)
            .backgroundAlpha(1f)
            .onOneClickLisenter {
                // With insufficient balance this opens MineCoinsActivity; otherwise it re-enables
                // the buy buttons. The popup is dismissed in both cases.
                if (payTag == PAY_TAG_INSUFFICIENT) startActivity(Intent(mActivity, MineCoinsActivity::class.java))
                else {
                    payResultPopup!!.dismiss()
                    updatePayButtonState()
                }
                payResultPopup!!.dismiss()
            }
            .onTwoClickLisenter {
                // With insufficient balance this opens the recharge screen; otherwise it goes to
                // HomeActivity.
                if (payTag == PAY_TAG_INSUFFICIENT) startActivity(Intent(mActivity, IntegrationRechargeActivity::class.java))
                else {
                    payResultPopup!!.dismiss()
                    startActivity(Intent(mActivity, HomeActivity::class.java))
                }
                payResultPopup!!.dismiss()
            }
            .onOrderClickLisenter {
                // Opens ExchangeOrderContainerActivity and leaves the popup open.
                startActivity(Intent(activity, ExchangeOrderContainerActivity::class.java))
            }
            .build()
        payResultPopup!!.show()
    }

    /**
     * Every click stream keeps only the first click per second, so double taps do not fire twice.
     */
    private fun bindClicks() {
        RxView.clicks(tv_toolbar_left)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                mActivity.finish()
            }

        RxView.clicks(bt_buy)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // A payment method is required only when isPaymentRequired; for example, a 0
                // payable total on member goods needs none.
                val mustNotSelectedPay = isPaymentRequired() && payWay == null
                val mustNotSetAddress = address == null

                // The method is saved before validation, so refreshPayViews can preselect it next
                // time.
                if (!mustNotSelectedPay) {
                    SharePreferenceUtils.saveString(mActivity,
                        "recharge_integration_way",
                        payWay)
                }
                when {
                    mustNotSetAddress -> {
                        showGoodsBuyLimitPop(getString(R.string.pz_set_address))
                    }
                    mustNotSelectedPay -> {
                        showGoodsBuyLimitPop(getString(R.string.pz_choose_pay_type))
                    }
                    else -> {
                        // Stays disabled until updatePayButtonState runs; a blank remark is sent
                        // as null.
                        bt_buy.isEnabled = false
                        val mark = if (et_mark_content.getInputContent().isNullOrEmpty()) null
                        else et_mark_content.getInputContent()
                        mPresenter.goPay(payWay, cartItems, address!!, mark)
                    }
                }
            }
        RxView.clicks(ll_wxpay)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                selectWechatPay()
            }
        RxView.clicks(ll_alipay)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                selectAlipay()
            }
        RxView.clicks(tv_add_address)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                openAddAddress()
            }
        RxView.clicks(iv_arrow)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                openAddressList()
            }
        // Tapping the address area adds an address when the add-address prompt is visible;
        // otherwise it opens the address list.
        RxView.clicks(rl_address)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (tv_add_address.visibility == View.VISIBLE)
                    openAddAddress()
                else
                    openAddressList()
            }

        // The bottom bar is hidden while the soft keyboard is open and shown again when it closes.
        activity?.window?.let {
            val listener: KeyboardUtil.KeyBoardChangeListener = object : KeyboardUtil.KeyBoardChangeListener {
                override fun onKeyboardOpened() {
                    rl_bottom_container.visibility = View.GONE
                }

                override fun onKeyboardClosed() {
                    rl_bottom_container.visibility = View.VISIBLE
                }
            }
            KeyboardUtil.setDecorViewOnApplyWindowInsetsListener(it.decorView, listener)
        }
    }

    ///是否使用会员商品
    private fun isMemberGoods(): Boolean {
        return true
    }

    /**
     * True when the goods are not member goods, or when the payable total is above 0.
     */
    private fun isPaymentRequired() = !isMemberGoods() || getPayTotal() > 0

    private fun selectAlipay() {
        // Stores the order name "AlipayOrder", not the config key "alipay"; refreshPayViews maps
        // between the two.
        payWay = "AlipayOrder"
        rb_select_wxpay.isChecked = false
        rb_select_alipay.isChecked = true
        ck_alipay.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
        ck_wxpay.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorW3))
    }

    /**
     * Maps config keys to a selection; any other key changes nothing.
     */
    private fun selectPayWay(type: String) {
        when (type) {
            "alipay" -> selectAlipay()
            "wechat", "wx" -> selectWechatPay()
        }
    }

    private fun selectWechatPay() {
        payWay = "WechatOrder"
        rb_select_wxpay.isChecked = true
        rb_select_alipay.isChecked = false
        ck_wxpay.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
        ck_alipay.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorW3))
    }

    /**
     * Sets the address field and swaps the prompt for the address views. City and county are
     * skipped when null or empty and joined to the detail with no separator, then trimmed: city
     * "X", county null and detail "Y" give "XY".
     */
    private fun showAddress(defaultAddress: GoodsAddressBean) {
        address = defaultAddress
        iv_addres.visibility = View.VISIBLE
        iv_phone.visibility = View.VISIBLE
        iv_arrow.visibility = View.VISIBLE
        tv_name.visibility = View.VISIBLE
        tv_address.visibility = View.VISIBLE
        tv_add_address.visibility = View.GONE
        tv_name.text = "${defaultAddress.name}  ${defaultAddress.phone}"
        tv_address.text =
            ("${if (defaultAddress.city.isNullOrEmpty()) "" else defaultAddress.city}" +
            "${if (defaultAddress.county.isNullOrEmpty()) "" else defaultAddress.county}" +
            "${defaultAddress.detail}").trim()
    }

    private fun openAddAddress() {
        val intent = Intent(mActivity, AddGoodsAddressActivity::class.java)
        mActivity.startActivityForResult(intent, 1008)
    }

    private fun openAddressList() {
        val intent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("bundle_is_look", true)
        // The current address is sent under the same key the list returns its result with.
        address?.let { bundle.putParcelable("bundle_goods_address", it) }
        intent.putExtras(bundle)
        mActivity.startActivityForResult(intent, 1010)
    }

    private fun setupGoodsList() {
        rv_goods.layoutManager = LinearLayoutManager(context)
        adapter = ShoppingCartOrderAdapter(requireContext(), cartItems)
        adapter.setOnGoodNumChangeListener(this)
        rv_goods.adapter = adapter
    }

    /**
     * Only asks the presenter; cartItems and the views change after it reports success through
     * updateGoodsNumSuccess.
     */
    override fun onGoodsNumAdd(position: Int) {
        mPresenter.updateGoodsNum(cartItems[position].quantity + 1, position)
    }

    override fun onGoodsNumReduce(position: Int) {
        // Quantity cannot go below 1; at 1 a notice is shown and no request is made.
        if (cartItems[position].quantity <= 1) {
            showGoodsBuyLimitPop(getString(R.string.select_goods_min_num_tip))
            return
        }
        mPresenter.updateGoodsNum(cartItems[position].quantity - 1, position)
    }

    /**
     * The goods price always shows the market total. The member rows appear only for members. The
     * final price shows goods plus freight. refreshPayViews runs last because a changed total can
     * show or hide the payment section.
     */
    private fun refreshPrices() {
        tv_goods_price.text = getString(R.string.yuan_foramt, ShopUtils.convertPriceToStr(context, getMarketTotal()))

        val user = AppApplication.currentAuth().user
        if (user != null && VipUtils.checkIsMember(user.vip)) {
            tv_score_useful_title.visibility = View.VISIBLE
            tv_score_useful.visibility = View.VISIBLE
            tv_member_save_title.visibility = View.VISIBLE
            tv_member_save.visibility = View.VISIBLE

            tv_score_useful_title.text = getString(R.string.member_exclusive_price_tip, user.vip.name)
            tv_member_save_title.text = getString(R.string.member_save_tip, user.vip.name)

            tv_score_useful.text = getString(R.string.yuan_foramt, ShopUtils.convertPriceToStr(requireContext(), getMemberPrice()))
            val saving = getMemberSaving()
            tv_member_save.text =
                getString(R.string.goods_order_member_save_forat,
                          ShopUtils.convertPriceToStr(requireContext(), if (saving < 0) 0 else saving))
        } else {
            tv_score_useful_title.visibility = View.GONE
            tv_score_useful.visibility = View.GONE
            tv_member_save_title.visibility = View.GONE
            tv_member_save.visibility = View.GONE
        }

        val payTotal = getPayTotal()
        val freightTotal = getString(R.string.yuan_foramt, ShopUtils.convertPriceToStr(requireContext(), getFreightTotal()))
        tv_goods_express.text = freightTotal
        tv_final_price.text = getString(R.string.goods_price_str, ShopUtils.convertPriceToStr(context, payTotal))
        refreshPayViews()
        refreshGoodsNum()
    }

    private fun applyStatusBarPadding() {
        // The top margin is applied only when setUseSatusbar returns true.
        if (setUseSatusbar()) {
            val rlToolbarContainerParams = rl_toolbar_container.layoutParams as Toolbar.LayoutParams
            rlToolbarContainerParams.topMargin = DeviceUtils.getStatuBarHeight(mActivity)
        }
    }

    /**
     * Counts cart lines, not units: lines with quantities 3 and 1 show 2.
     */
    fun refreshGoodsNum() {
        tv_goods_num.text = getString(R.string.total_goods_num_format, cartItems.size)
    }

    /**
     * Back closes the first popup that is showing, checked in the order below; with none showing,
     * it finishes the activity. It returns true in every case.
     */
    override fun onBackPressed(): Boolean {
        when {
            payResultPopup?.isShowing == true -> {
                dismissPop(payResultPopup)
                return true
            }
            actionPopup?.isShowing == true -> {
                dismissPop(actionPopup)
                return true
            }
            payReadingPopup?.isShowing == true -> {
                dismissPop(payReadingPopup)
                return true
            }
            else -> mActivity.finish()
        }
        return true
    }
}
