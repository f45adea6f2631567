/*
 * Shows a confirmation screen for buying one knowledge item: the item's cover and title, its cost
 * split into a part covered by the user's in-app currency balance and a cash part, a WeChat/Alipay
 * choice when cash is needed, a delivery address, and a submit button that calls the presenter's
 * goPay. refreshPriceInfo sets currencyBalance, which requiresRecharge reads. That result decides
 * whether the payment-type row is shown and whether submit is enabled, so the price refresh must
 * run before the pay-type and button refreshes. The chosen pay type is saved to shared preferences
 * and restored as the default next time. Addresses return from the add and list screens through
 * onActivityResult, and the payment outcome appears in a PayResultPopwindow.
 */
package com.ellevan.abcplus.modules.kownledge.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.widget.chooseview.ChooseDataBean
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.PayConfig
import com.evratix.baseproject.widget.popwindow.PayResultPopwindow
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.UIUtils
import kotlinx.android.synthetic.main.fragment_kownledge_order.*
import org.simple.eventbus.EventBus
import java.util.concurrent.TimeUnit

class KownledgeOrderFragment : TSFragment<KownledgeOrderContract.Presenter>(), KownledgeOrderContract.View {

    /**
     * Holds "WechatOrder" or "AlipayOrder" once a method is picked, and null when no cash payment
     * is needed. It is also the value persisted under "recharge_integration_way".
     */
    private var payType : String? = null
    /**
     * Multiplies the item's score in requiresRecharge; nothing in this class changes it from 1.
     */
    private var quantity = 1
    private lateinit var kownledgeBean: KownledgeBean
    private var addressBean: GoodsAddressBean? = null
    private var payResultPopwindow: PayResultPopwindow? =null
    private var goldName : String? = null
    /**
     * Currency amount to deduct for this order, set by refreshPriceInfo to the smaller of balance
     * and score. It stays null until then, and requiresRecharge treats null as enough balance.
     */
    private var currencyBalance : Int? = null
    /**
     * Decides whether tapping the add-address prompt opens the address list or the blank add form.
     */
    private var hasAddress = false

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_kownledge_order
    }

    override fun getCurrentActivity(): Activity {
        return mActivity
    }

    override fun initData() {
        adjustToolbarForStatusBar()
        // The system config must be loaded before refreshPayTypeOptions reads its wallet recharge
        // types below.
        mSystemConfigBean = mPresenter.getSystemConfigBean()
        bindClickListeners()
        et_mark_content.setConteBackgroundRes(R.drawable.shape_bg_box_radus_small_gray)
        val padding = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        et_mark_content.etContent.setPadding(padding, padding, padding, padding)
        overscroll.setBottomOverScrollEnable(false)
        // Runs before showKownledgeInfo, so currencyBalance is still null here. refreshPriceInfo
        // repeats this call once the balance is known.
        refreshPayTypeOptions()
        mPresenter.getAddress()
        showKownledgeInfo()
    }

    private fun bindClickListeners() {
        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // fires once.
        RxView.clicks(tv_toolbar_left).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onBackClick(it) }
        RxView.clicks(bt_sure).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { submitOrder(it) }
        RxView.clicks(ll_wxpay).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onWechatPayClick(it) }
        RxView.clicks(ll_alipay).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onAlipayPayClick(it) }
        RxView.clicks(tv_add_address).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onAddAddressClick(it) }
        RxView.clicks(iv_arrow).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onArrowClick(it) }
        RxView.clicks(rl_address).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onAddressRowClick(it) }
    }

    private fun onBackClick(unit: Void?) {
        mActivity.finish()
    }

    /**
     * Disables the button right away so a second submit can't start while goPay runs;
     * updatePayButtonState re-evaluates it. An empty remark is sent as null rather than as an
     * empty string.
     */
    private fun submitOrder(unit: Void?) {
        bt_sure.isEnabled = false
        mPresenter.goPay(
            payType,
            kownledgeBean,
            quantity,
            addressBean,
            if (et_mark_content.inputContent.isNullOrEmpty()) null else et_mark_content.inputContent,
            currencyBalance
        )
    }

    private fun onWechatPayClick(unit: Void?) {
        selectWechat()
    }

    private fun onAlipayPayClick(unit: Void?) {
        selectAlipay()
    }

    private fun onAddAddressClick(unit: Void?) {
        // With saved addresses the user picks from the list; otherwise they go straight to the
        // form to create the first one.
        if (hasAddress) openAddressList() else openAddAddress()
    }

    private fun onArrowClick(unit: Void?) {
        openAddressList()
    }

    private fun onAddressRowClick(unit: Void?) {

    }

    private fun adjustToolbarForStatusBar() {
        if (setUseSatusbar()) {
            // The cast assumes the container's parent is a Toolbar. Its top margin equals the
            // status bar height, so content sits below the status bar in this layout.
            val toolbarParams = rl_kown_order_toolbar_container.layoutParams as Toolbar.LayoutParams
            toolbarParams.topMargin = DeviceUtils.getStatuBarHeight(mActivity)
        }
    }

    fun onPrePayHook() {

    }


    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun setStatusbarGrey(): Boolean {
        return true
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }


    override fun initView(rootView: View) {
        if (arguments != null) {
            // The bean comes from the arguments set by newInstance; a missing parcel falls back to
            // a blank KownledgeBean, so later reads of price and score don't fail.
            kownledgeBean = arguments!!.getParcelable(KOWNLEDGE_DATA_KEY) ?: KownledgeBean()
        }
        setStatusPlaceholderViewBackgroundColor(android.R.color.transparent)
        mIvRefresh = mRootView.findViewById(com.fenrerix.video.R.id.iv_refresh)
        tv_toolbar_center.setTextColor(ContextCompat.getColor(mActivity, R.color.important_for_content))
        goldName = mPresenter.getGoldName()
        tv_toolbar_center.text = getString(R.string.sure_order)
        tv_toolbar_left.setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.topbar_back), null, null, null)
        ck_wxpay.text = getString(R.string.choose_pay_style_formart, getString(R.string.wxpay))
        ck_alipay.text = getString(R.string.choose_pay_style_formart, getString(R.string.alipay))
        bt_sure.text = getString(R.string.kown_buy_now)
    }

    private fun onPopupContinueClick(view: View) {
        // Posts empty payloads under these tags so subscribers for the item and chapter detail
        // screens can reload after a purchase, before this screen closes.
        EventBus.getDefault().post("", "event_update_kownledge_detail")
        EventBus.getDefault().post("", "event_update_chapter_detail")
        payResultPopwindow!!.dismiss()
        mActivity.finish()
    }

    private fun onPopupHomeClick(view: View) {
        payResultPopwindow!!.dismiss()
        startActivity(Intent(mActivity, HomeActivity::class.java))
    }

    private fun onPopupOrderClick(view: View) {
        startActivity(Intent(activity, ExchangeOrderContainerActivity::class.java))
    }

    override fun updatePayButtonState() {
        updateSubmitButtonState()
    }

    fun updateSubmitButtonState() {
        // Submit is allowed when no cash is due, or when a method is chosen. Price 0 with enough
        // balance enables it with payType null; price 500 with no method picked keeps it disabled.
        val enable = !requiresRecharge() || payType != null
        if (enable && payType != null) {
            // Only a method that is actually in use is remembered; refreshPayTypeOptions reads it
            // back to preselect it.
            SharePreferenceUtils.saveString(mActivity, "recharge_integration_way", payType)
        }
        bt_sure.isEnabled = enable
    }

    fun refreshPayTypeOptions() {

        val requiresRecharge = requiresRecharge()
        if (requiresRecharge) {
            ll_pay_type_container.visibility = View.VISIBLE
            // The comma list is split with trailing empty pieces dropped. Each amount is treated
            // as fen and formatted with money_format; a piece that fails to parse is skipped
            // silently.
            if (!TextUtils.isEmpty(mSystemConfigBean.currency.settings.rechargeoptions)) {
                val amountList = ArrayList<ChooseDataBean>()
                val rechargeAmountStrArray =  mSystemConfigBean.currency.settings.rechargeoptions.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                for (amountStr in rechargeAmountStrArray) {
                    if (!TextUtils.isEmpty(amountStr)) {
                        try {
                            val amountBean = ChooseDataBean()
                            amountBean.setText(
                                getString(
                                    R.string.money_format,
                                    PayConfig.realCurrencyFen2Yuan(amountStr.toDouble()))
                            )
                            amountList.add(amountBean)
                        } catch (e: Throwable) {
                        }

                    }
                }
            }
            val payTypesList = ArrayList<String>()
            if (null != mSystemConfigBean.wallet.recharge.types) payTypesList.addAll(
                mSystemConfigBean.wallet.recharge.types)
            // The backend may name WeChat either "wechat" or "wx", so both count. A hidden WeChat
            // row collapses (GONE), while a hidden Alipay row keeps its space (INVISIBLE).
            if (payTypesList.contains("wechat")||payTypesList.contains("wx")) {
                ll_wxpay.visibility = View.VISIBLE
            } else {
                ll_wxpay.visibility = View.GONE
            }
            if (payTypesList.contains("alipay")) {
                ll_alipay.visibility = View.VISIBLE
            } else {
                ll_alipay.visibility = View.INVISIBLE
            }
            val previousFlag = SharePreferenceUtils.getString(mActivity, "recharge_integration_way")
            // The stored value is an order type, so it is mapped back to a config key.
            // "WechatOrder" becomes "wechat" if that spelling is offered and "wx" otherwise, so
            // the later contains check can match either spelling.
            val previousKey = when (previousFlag) {
                "AlipayOrder" -> "alipay"
                "WechatOrder" -> if (payTypesList.contains("wechat")) "wechat" else "wx"
                else -> previousFlag
            }
            // The saved choice is restored only if that method is still offered. Otherwise WeChat
            // becomes the default when available, and if neither applies payType stays as it was.
            if (!TextUtils.isEmpty(previousKey) && payTypesList.contains(previousKey)) {
                selectPayType(previousKey)
            } else {
                if (payTypesList.contains("wechat")||payTypesList.contains("wx")) {
                    selectPayType("wx")
                }
            }
        } else {
            ll_pay_type_container.visibility = View.GONE
            // Clearing the method keeps a stale choice out of goPay when the order is fully
            // covered by currency.
            payType = null
        }
    }

    fun requiresRecharge(): Boolean {
        // Any positive cash price always needs a payment method. For a currency-only item, a
        // method is needed only if the balance is below score×quantity. For example, score 80,
        // quantity 1 and balance 30 gives true.
        if(kownledgeBean.price <= 0){
            if (currencyBalance != null) {
                if (currencyBalance!!.toLong() < kownledgeBean.score * quantity) return true
            }
            return false
        }
        return true
    }

    fun selectPayType(type: String) {
        if ("alipay" == type) {
            selectAlipay()
        } else if ("wechat" == type||"wx" == type) {
            selectWechat()
        }
    }

     /**
      * Each selector sets payType, keeps the two radio buttons mutually exclusive, and then
      * recomputes the submit state, which also persists the choice.
      */
     fun selectWechat() {
        payType = "WechatOrder"
        rb_select_wxpay.isChecked = true
        rb_select_alipay.isChecked = false
        updateSubmitButtonState()
    }

    fun selectAlipay() {
        payType = "AlipayOrder"
        rb_select_wxpay.isChecked = false
        rb_select_alipay.isChecked = true
        updateSubmitButtonState()
    }

    override fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>) {
        // Only records whether any address exists and hides the add prompt. The address rows are
        // filled by showDefaultAddress.
        tv_add_address.visibility = View.INVISIBLE
        hasAddress = goodsAddressBeans.isNotEmpty()
    }

    fun openAddAddress() {
        val intent = Intent(mActivity, AddGoodsAddressActivity::class.java)
        // The result for code 1008 arrives in onActivityResult and is shown as the chosen address.
        mActivity.startActivityForResult(intent, 1008)
    }


    fun showDefaultAddress(defaultAddress: GoodsAddressBean) {
        // Stored here so goPay receives it and the address list can mark it as the current pick.
        addressBean = defaultAddress
        iv_addres.visibility = View.VISIBLE
        iv_arrow.visibility = View.VISIBLE
        tv_name.visibility = View.VISIBLE
        tv_address.visibility = View.VISIBLE
        tv_add_address.visibility = View.GONE
        tv_name.text = defaultAddress.name + "  " + defaultAddress.phone
        var showAddress = ""
        if (!TextUtils.isEmpty(defaultAddress.city)) {
            showAddress += defaultAddress.city //市级
        }
        if (!TextUtils.isEmpty(defaultAddress.county)) {
            showAddress += defaultAddress.county //区级
        }
        // Detail is appended after city and county, and the whole string is trimmed, so missing
        // parts leave no leading blanks.
        showAddress = (showAddress + defaultAddress.detail).trim() //详细地址
        tv_address.text = showAddress
        updateSubmitButtonState()
    }


    fun openAddressList() {
        val addressListIntent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        // Passes the current address so the list can preselect it; the chosen one comes back under
        // the same "bundle_goods_address" key with request code 1010.
        bundle.putBoolean("bundle_is_look", true)
        if (addressBean != null) {
            bundle.putParcelable("bundle_goods_address", addressBean)
        }
        addressListIntent.putExtras(bundle)
        mActivity.startActivityForResult(addressListIntent, 1010)
    }

     fun showKownledgeInfo() {
        try {
                 // A missing cover throws NullPointerException here; it is caught, so the title
                 // and prices still render.
                 ImageUtils.loadImageDefault(iv_kown_pic, kownledgeBean.cover.url)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        tv_kown_title.text = kownledgeBean.title
        refreshPriceInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without RESULT_OK, without extras, or without an address parcel are ignored.
        // Both request codes are handled the same way: show the address and record that one
        // exists.
        if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            val extras = data.extras
            val getAddress = extras!!.getParcelable<GoodsAddressBean>("bundle_goods_address")
            if (getAddress == null) return
            when (requestCode) {
                1008 -> {
                    showDefaultAddress(getAddress)
                    hasAddress = true
                }
                1010 -> {
                    showDefaultAddress(getAddress)
                    hasAddress = true
                }
            }
        }
    }

    fun refreshPriceInfo() {
        // The balance is read fresh from the current auth each time, so a call after payment
        // reflects the new amount.
        val currency = AppApplication.currentAuth().user.currency.sum
        var totalFen = kownledgeBean.price + mPresenter.currency2Fen(kownledgeBean.score)
        // When the score exceeds the balance, the whole balance is deducted and its fen value is
        // taken off the total. For example, with one currency unit worth 1 fen, price 500, score
        // 80 and balance 30: total 580, pay 550, deduct 30. Otherwise the full score is deducted
        // and only the cash price remains.
        if (kownledgeBean.score > currency) {
            val payFen = totalFen - mPresenter.currency2Fen(currency)
            tv_bottom_total_price.text = getString(R.string.kown_order_pay_price, ShopUtils.convertPriceToStr(context, payFen))
            tv_bottom_total_gold.text = getString(R.string.kown_order_deduct_price, currency, mPresenter.getGoldName(), ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(currency)))
            currencyBalance = currency.toInt()
        }else{
            tv_bottom_total_price.text = getString(R.string.kown_order_pay_price, ShopUtils.convertPriceToStr(context, kownledgeBean.price))
            tv_bottom_total_gold.text = getString(R.string.kown_order_deduct_price, kownledgeBean.score , mPresenter.getGoldName(), ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(kownledgeBean.score)))
            currencyBalance = kownledgeBean.score.toInt()
        }
        // These two calls must follow the currencyBalance update, because requiresRecharge reads
        // it.
        refreshPayTypeOptions()
        updateSubmitButtonState()
    }


    override fun useEventBus(): Boolean {
        return true
    }


    override fun showPayResultPop(payTag: Int) {
        dismissSnackBar()
        // Prices are refreshed first so the screen behind the popup shows the balance after the
        // attempt.
        refreshPriceInfo()

        var imageRes = 0
        var imageTipCoclor = 0
        var imageTip: String? = null
        var oneText: String? = null
        var twoText: String? = null
        var orderText: String? = null

        when (payTag) {
            // Only the success case sets orderText and a tip color; the other cases pass null and
            // 0 to the builder. Any tag other than success or insufficient falls into the failure
            // branch.
            KownledgeOrderFragment.PAY_TAG_SUCCESS -> {
                oneText = getString(R.string.continue_to_view)
                twoText = getString(R.string.back_to_home)
                orderText = getString(R.string.look_order)
                imageTip = getString(R.string.pay_success)
                imageRes = R.mipmap.img_pay_succeed
                imageTipCoclor = R.color.pay_result_success_color
            }
            KownledgeOrderFragment.PAY_TAG_INSUFFICIENT -> {
                oneText = getString(R.string.do_task_get_gold, goldName)
                twoText = getString(R.string.go_recharge)
                imageTip = getString(R.string.insufficient_balance_format, goldName)
                imageRes = R.mipmap.img_pay_insufficient
            }
            else -> {
                oneText = getString(R.string.continue_to_view)
                twoText = getString(R.string.back_to_home)
                imageTip = getString(R.string.pay_fail)
                imageRes = R.mipmap.img_pay_failure
            }
        }
        payResultPopwindow = PayResultPopwindow.builder()
            .with(mActivity)
            .isFocus(false)
            .imageRes(imageRes)
            .imageTip(imageTip!!)
            .imageTipColor(imageTipCoclor)
            .oneText(oneText!!)
            .twoText(twoText!!)
            .orderText(orderText)
            .isOutsideTouch(false)
            .backgroundAlpha(1f)
            .onOneClickLisenter { view -> onPopupContinueClick(view) }
            .onTwoClickLisenter { view -> onPopupHomeClick(view) }
            .onOrderClickLisenter { view -> onPopupOrderClick(view) }
            .build()
        payResultPopwindow!!.show()
    }

    override fun onDestroyView() {
        // Dismisses the popup before the view is torn down, so it does not outlive its host.
        dismissPop(payResultPopwindow)
        super.onDestroyView()
    }

    companion object {
        /**
         * Values passed to showPayResultPop to pick the popup's texts and image.
         */
        const val PAY_TAG_SUCCESS = 0
        const val PAY_TAG_FAILURE = 1
        const val PAY_TAG_INSUFFICIENT = 2

        const val KOWNLEDGE_DATA_KEY = "kownledge_data"
        const val IS_ORIGIN_KEY = "is_origin"

        /**
         * Callers should put the item under KOWNLEDGE_DATA_KEY, since initView reads it from these
         * arguments.
         */
        fun newInstance(args: Bundle?): KownledgeOrderFragment {
            val fragment = KownledgeOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
