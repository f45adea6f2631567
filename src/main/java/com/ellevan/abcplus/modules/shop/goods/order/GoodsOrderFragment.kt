/*
 * Drives an order-confirmation screen for one shop item. initView reads the goods bean, the origin
 * flag and the starting quantity from the arguments. initData then wires the inputs, loads the
 * address and fills the goods info, which ends in refreshPrice. Quantity edits, SKU choices and
 * pay results all recompute prices through refreshPrice, which in turn calls refreshPayTypeViews
 * to show or hide the cash-payment section and pick a default pay way. The fields goodsNum,
 * selectedOption, usedScore and mPayWay are shared by these steps. usedScore must be written by
 * refreshPrice before isPaymentRequired can judge free orders correctly. Submission checks the
 * address, option, pay way and inventory, then hands everything to the presenter's goPay and
 * disables the button until updatePayButtonState.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsFragment
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsActivity
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.KeyboardUtil
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.VipUtils
import com.ellevan.abcplus.widget.UserInfoInroduceInputView
import com.ellevan.abcplus.widget.chooseview.ChooseDataBean
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent
import com.wcy.overscroll.OverScrollLayout
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.PayConfig
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.baseproject.widget.popwindow.PayResultPopwindow
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.UIUtils
import com.zhy.view.flowlayout.TagFlowLayout
import com.fenrerix.video.R as VideoR
import java.util.concurrent.TimeUnit

/**
 * Serves as the contract View the presenter reports back to (addresses, popups, pay results,
 * button state). It also receives SKU picks from ChoosePayOptionsAdapter through onItemChoosed.
 */
class GoodsOrderFragment : TSFragment<GoodsOrderContract.Presenter>(), GoodsOrderContract.View, ChoosePayOptionsAdapter.OnItemChoosedListener {
    /**
     * Set in initView from ARG_GOODS_DATA, or to an empty GoodsBean when that parcelable is
     * absent. Almost every pricing and visibility method reads it, so initView must have run
     * first.
     */
    private lateinit var mGoodsBean: GoodsBean
    /**
     * Stays null until updateDefaultAddress or an address screen result calls showDefaultAddress.
     * Submission requires it unless the goods are voice quota, in which case goPay gets an empty
     * GoodsAddressBean instead.
     */
    private var mSelectedGoodsAddressBean: GoodsAddressBean? = null

    /**
     * Replaced on every showPayResultPop. onBackPressed and onDestroyView dismiss it.
     */
    private var payResultPopup: PayResultPopwindow? = null

    /**
     * Holds the most recent tip popup built by showGoodsBuyLimitPop, which dismissActionPopup
     * hides.
     */
    private var actionPopup: ActionPopupWindow? = null


    /**
     * Set by showBuyingReadingPop so that back presses and view destruction can dismiss it.
     */
    private var payReadingPopup: PayReadingPopWindow? = null

    /**
     * The only non-null values written here are "AlipayOrder" and "WechatOrder".
     * refreshPayTypeViews resets it to null when no cash payment is needed. goPay receives it as
     * is.
     */
    private var mPayWay: String? = null

    // 货币名称
    private var goldName: String? = null

    // 选中的sku
    private var selectedOption: GoodsOptionBean? = null
    /**
     * Created only when the goods have SKUs, so the quantity handlers call it with ?. and it stays
     * null for goods without options.
     */
    private var payOptionsAdapter: ChoosePayOptionsAdapter? = null

    // 是否是购买原创
    private var buyOrigin = false

    // 商品使用的金币数量
    private var usedScore: Int? = null

    // 商品个数
    private var goodsNum = 1


    /**
     * Persists the current pay way, which refreshPayTypeViews reads back later to preselect a
     * method. It is skipped only when payment is required but nothing is chosen. When payment is
     * not required it stores whatever mPayWay holds, including null.
     */
    private fun saveRechargeWay() {
        if (isPaymentRequired() && mPayWay == null) {
            return
        }
        SharePreferenceUtils.saveString(mActivity, "recharge_integration_way", mPayWay)
    }

    /**
     * Shows or hides the payment section based on isPaymentRequired and enables the WeChat and
     * Alipay rows from the configured types. If no pay way is chosen yet, it picks one. It then
     * toggles bt_buy or bt_sure. When mPayWay is already set, the early return below ends the call
     * before that button toggle.
     */
    private fun refreshPayTypeViews() {
        if (isPaymentRequired()) {
            view?.findViewById<LinearLayout>(R.id.ll_pay_type_container)!!.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(mSystemConfigBean.currency.settings.rechargeoptions)) {
                val choosePayBeans: MutableList<ChooseDataBean> = ArrayList()
                val rechargeoptions = mSystemConfigBean.currency.settings.rechargeoptions
                // Splits on commas and drops empty pieces, so "100,,500," gives "100" and "500".
                rechargeoptions.split(",").dropLastWhile { it.isEmpty() }.toTypedArray().filter {
                    !TextUtils.isEmpty(it)
                }.forEach { rechargeOption ->
                    try {
                        val choosePayBean = ChooseDataBean()
                        val rechargeRealAmount = rechargeOption.toDouble()
                        choosePayBean.setText(getString(R.string.money_format, PayConfig.realCurrencyFen2Yuan(rechargeRealAmount)))
                        choosePayBeans.add(choosePayBean)
                    } catch (e: Throwable) {
                    }
                }
            }
            // Copied into a fresh list so that a null types array just leaves it empty. In that
            // case neither row is enabled and no default pay way is selected.
            val rechargeTypes: MutableList<String> = java.util.ArrayList()
            if (mSystemConfigBean.wallet.recharge.types != null) {
                val types = mSystemConfigBean.wallet.recharge.types
                rechargeTypes.addAll(types)
            }
            // The config may name WeChat as either "wechat" or "wx", and both enable the same row.
            if (rechargeTypes.contains("wechat") || rechargeTypes.contains("wx")) {
                view?.findViewById<LinearLayout>(R.id.ll_wxpay)!!.visibility = View.VISIBLE
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_wxpay)!!.visibility = View.GONE
            }
            if (rechargeTypes.contains("alipay")) {
                view?.findViewById<LinearLayout>(R.id.ll_alipay)!!.visibility = View.VISIBLE

            } else {
                // Alipay is hidden with INVISIBLE, which keeps its space, while WeChat uses GONE.
                view?.findViewById<LinearLayout>(R.id.ll_alipay)!!.visibility = View.INVISIBLE

            }
            if (mPayWay != null) {
                return
            }
            //选中默认支付方式，优先选择上次使用的支付方式，并判断是否在支持列表内
            val savedPayWay = SharePreferenceUtils.getString(mActivity, "recharge_integration_way")
            // Example: saved "WechatOrder" with types ["wx", "alipay"] maps to "wx", which is
            // supported, so selectPayWay("wx") picks WeChat. Any other saved value passes through
            // unchanged, and null becomes "".
            val defaultPayWay: String = when (savedPayWay) {
                "AlipayOrder" -> "alipay"
                "WechatOrder" -> if (rechargeTypes.contains("wechat")) "wechat" else "wx"
                else -> savedPayWay ?: ""
            }
            // If the saved way is missing or unsupported, Alipay is preferred over WeChat. With
            // neither type configured, nothing is selected.
            if (!TextUtils.isEmpty(defaultPayWay) && rechargeTypes.contains(defaultPayWay)) {
                selectPayWay(defaultPayWay)
            } else {
                if (rechargeTypes.contains("alipay")) {
                    selectPayWay("alipay")
                } else if (rechargeTypes.contains("wechat") || rechargeTypes.contains("wx")) {
                    selectPayWay("wx")
                }
            }
        } else {
            // No cash is due, so the section is hidden and mPayWay is cleared. The submit check
            // then passes with a null pay way.
            view?.findViewById<LinearLayout>(R.id.ll_pay_type_container)!!.visibility = View.GONE
            mPayWay = null
        }
        // Member and voice-quota goods submit through bt_buy, and all other goods through bt_sure.
        // The two handlers validate the same way.
        if (isMemberGoods()) {
            view?.findViewById<TextView>(R.id.bt_buy)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.bt_sure)!!.visibility = View.INVISIBLE
        } else {
            view?.findViewById<TextView>(R.id.bt_buy)!!.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.bt_sure)!!.visibility = View.VISIBLE
        }
    }


    /**
     * Request code 1008 is matched in onActivityResult, which shows the returned address.
     */
    private fun openAddAddress() {
        val intent = Intent(mActivity, AddGoodsAddressActivity::class.java)
        mActivity.startActivityForResult(intent, 1008)
    }

    /**
     * Passes the current selection, when there is one, and bundle_is_look to the list screen.
     * Request code 1010 is handled the same way as 1008 in onActivityResult.
     */
    private fun openAddressList() {
        val intent = Intent(mActivity, GoodsAddressListActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("bundle_is_look", true)
        if (mSelectedGoodsAddressBean != null) {
            bundle.putParcelable("bundle_goods_address", mSelectedGoodsAddressBean)
        }
        intent.putExtras(bundle)
        mActivity.startActivityForResult(intent, 1010)
    }

    /**
     * Every tap is throttled with throttleFirst, so repeated taps within one second (500 ms for
     * the quantity buttons) are dropped. This keeps a double tap from firing goPay twice.
     */
    private fun bindClickListeners() {
        run {
            val backClicks = RxView.clicks(mRootView.findViewById<View>(R.id.tv_toolbar_left))
            backClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onBackClicked(this@GoodsOrderFragment, v) }

            val sureClicks = RxView.clicks(mRootView.findViewById<View>(R.id.bt_sure))
            sureClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onSureClicked(this@GoodsOrderFragment, v) }

            val buyClicks = RxView.clicks(mRootView.findViewById<View>(R.id.bt_buy))
            buyClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onBuyClicked(this@GoodsOrderFragment, v) }

            val wxPayClicks = RxView.clicks(mRootView.findViewById<View>(R.id.ll_wxpay))
            wxPayClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onWxPayClicked(this@GoodsOrderFragment, v) }

            val alipayClicks = RxView.clicks(mRootView.findViewById<View>(R.id.ll_alipay))
            alipayClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onAlipayClicked(this@GoodsOrderFragment, v) }

            val addAddressClicks = RxView.clicks(mRootView.findViewById<View>(R.id.tv_add_address))
            addAddressClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onAddAddressClicked(this@GoodsOrderFragment, v) }

            val arrowClicks = RxView.clicks(mRootView.findViewById<View>(R.id.iv_arrow))
            arrowClicks.throttleFirst(1, TimeUnit.SECONDS).subscribe { v -> onArrowClicked(this@GoodsOrderFragment, v) }
        }

        // The address row either opens the add screen or the list, depending on whether the add
        // prompt is showing. See onAddressClicked.
        RxView.clicks(mRootView.findViewById<View>(R.id.rl_address)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            onAddressClicked(this@GoodsOrderFragment, it)
        }

        // The plus button's setText goes through onGoodsNumTextChanged, so the 999 cap set at the
        // text listener also applies to taps.
        val numAddClicks = RxView.clicks(mRootView.findViewById<View>(R.id.iv_goods_num_add))
        numAddClicks.throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { v -> onGoodsNumAdd(this@GoodsOrderFragment, v) }

        val numReduceClicks = RxView.clicks(mRootView.findViewById<View>(R.id.iv_goods_num_reduce))
        numReduceClicks.throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { v -> onGoodsNumReduce(this@GoodsOrderFragment, v) }

        // Subscribed before the setText below, so that initial text also passes through the
        // handler, gets clamped and triggers refreshPrice. The 999 here is the maxNum that the
        // handler caps to.
        RxTextView.afterTextChangeEvents(mRootView.findViewById<TextView>(R.id.tv_goods_num)).subscribe { event -> onGoodsNumTextChanged(this@GoodsOrderFragment, 999, event) }
        // For origin purchases the quantity text from the layout is kept and not overwritten with
        // goodsNum.
        if (!checkIsBuyOrigin()) {
            view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText(goodsNum.toString())
        }
        view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(view?.findViewById<EditText>(R.id.tv_goods_num)!!.text.length)

        val activity = activity
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                // Hides the bottom bar while the soft keyboard is open and shows it again when the
                // keyboard closes.
                KeyboardUtil.setDecorViewOnApplyWindowInsetsListener(window.decorView, object : KeyboardUtil.KeyBoardChangeListener {
                    override fun onKeyboardClosed() {
                        view?.findViewById<RelativeLayout>(R.id.rl_bottom_container)!!.visibility = View.VISIBLE
                    }

                    override fun onKeyboardOpened() {
                        view?.findViewById<RelativeLayout>(R.id.rl_bottom_container)!!.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * The visibility of tv_add_address decides the target. It is visible only while there is no
     * address, as set by updateDefaultAddress and cleared by showDefaultAddress.
     */
    private fun onAddressClicked(fragment: GoodsOrderFragment, v: Void?) {
        if (fragment.view?.findViewById<TextView>(R.id.tv_add_address)!!.visibility == View.VISIBLE) {
            fragment.openAddAddress()
        } else {
            fragment.openAddressList()
        }
    }


    /**
     * setText re-enters onGoodsNumTextChanged synchronously, which reparses the text and may clamp
     * it. Example: at 999 a tap makes goodsNum 1000, the handler rewrites the text to "999" and
     * stores 999, and the adapter then gets 999.
     */
    private fun onGoodsNumAdd(fragment: GoodsOrderFragment, v: Void?) {
        fragment.goodsNum++
        fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText(fragment.goodsNum.toString())
        fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(fragment.goodsNum.toString().length)
        fragment.payOptionsAdapter?.setOptionNum(fragment.goodsNum)
    }

    /**
     * The floor is 1. For example, at 1 a tap goes to 0 and is reset to 1 before the text is
     * written.
     */
    private fun onGoodsNumReduce(fragment: GoodsOrderFragment, v: Void?) {
        fragment.goodsNum--
        if (fragment.goodsNum <= 1) {
            fragment.goodsNum = 1
        }
        fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText(fragment.goodsNum.toString())
        fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(fragment.goodsNum.toString().length)
        fragment.payOptionsAdapter?.setOptionNum(fragment.goodsNum)
    }

    /**
     * Every setText in this handler re-enters it, so each branch either returns or rewrites the
     * text. Empty text becomes "1". One leading zero is stripped per pass when more digits follow,
     * so "007" becomes "07" and then "7". A value above maxNum is replaced by maxNum, and maxNum is stored on the
     * next pass. Only a value in range reaches refreshPrice.
     */
    private fun onGoodsNumTextChanged(fragment: GoodsOrderFragment, maxNum: Int, event: TextViewAfterTextChangeEvent) {
        // Writing "1" re-enters the handler, and that second pass parses it and calls
        // refreshPrice.
        if (event.editable().isNullOrEmpty()) {
            fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText("1")
        } else {
            val newString = event.editable().toString()
            if (newString.startsWith("0") && newString.length > 1) {
                val strippedString = newString.substring(1, newString.length)
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText(strippedString)
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(strippedString.length)
                return
            }
            fragment.goodsNum = Integer.parseInt(newString)
            if (fragment.goodsNum < 1) {
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText("1")
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(1)
                return
            }
            if (fragment.goodsNum > maxNum) {
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setText(maxNum.toString())
                fragment.view?.findViewById<EditText>(R.id.tv_goods_num)!!.setSelection(maxNum.toString().length)
                return
            }
            // The price is refreshed only once the text holds an in-range value without a leading
            // zero.
            fragment.refreshPrice()
        }
    }

    /**
     * Leaves the screen directly; onBackPressed does the same once no popup is open.
     */
    private fun onBackClicked(fragment: GoodsOrderFragment, v: Void?) {
        fragment.mActivity.finish()
    }

    /**
     * The checks run in a fixed order (address, SKU option, pay way, inventory), and only the
     * first failure shows a tip. Example: goodsNum 3 with a selected option of inventory 2 shows
     * the inventory tip. The pay way is saved whenever it is valid, even if a later check fails.
     */
    private fun onSureClicked(fragment: GoodsOrderFragment, v: Void?) {
        val isPay = !(fragment.isPaymentRequired() && fragment.mPayWay == null)
        val isAddress = fragment.isVoiceQuotaGoods() || fragment.mSelectedGoodsAddressBean != null
        // Treated as chosen when the goods have no SKUs at all.
        var isChoosedGoodsOption = fragment.mGoodsBean.getSku() == null || fragment.mGoodsBean.getSku()!!.isEmpty() || fragment.selectedOption != null
        if (isPay) {
            SharePreferenceUtils.saveString(fragment.mActivity, "recharge_integration_way", fragment.mPayWay)
        }
        if (!isAddress) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_set_address))
        } else if (!isChoosedGoodsOption) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_choose_goods_option))
        } else if (!isPay) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_choose_pay_type))
        } else if (fragment.selectedOption != null && fragment.selectedOption!!.inventory < fragment.goodsNum) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.inventory_not_enupgh_tip))
        } else {
            // Disabled until updatePayButtonState re-enables it, so no second order can start
            // while one is in progress.
            fragment.view?.findViewById<TextView>(R.id.bt_sure)!!.isEnabled = false
            // An empty remark is sent as null. A missing address, which is allowed only for voice
            // quota goods, is sent as an empty GoodsAddressBean.
            fragment.mPresenter.goPay(fragment.mPayWay, fragment.mGoodsBean, fragment.goodsNum, fragment.mSelectedGoodsAddressBean ?: GoodsAddressBean(), if (TextUtils.isEmpty(fragment.view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.inputContent)) null else fragment.view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.inputContent, fragment.selectedOption, fragment.checkIsBuyOrigin())
        }
    }

    /**
     * Mirrors onSureClicked but disables bt_buy, the button shown for member goods. Any change to
     * the validation must be made in both handlers.
     */
    private fun onBuyClicked(fragment: GoodsOrderFragment, v: Void?) {
        val isPay = !(fragment.isPaymentRequired() && fragment.mPayWay == null)
        val isAddress = fragment.isVoiceQuotaGoods() || fragment.mSelectedGoodsAddressBean != null
        var isChoosedGoodsOption = fragment.mGoodsBean.getSku() == null || fragment.mGoodsBean.getSku()!!.isEmpty() || fragment.selectedOption != null
        if (isPay) {
            SharePreferenceUtils.saveString(fragment.mActivity, "recharge_integration_way", fragment.mPayWay)
        }
        if (!isAddress) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_set_address))
        } else if (!isChoosedGoodsOption) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_choose_goods_option))
        } else if (!isPay) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.pz_choose_pay_type))
        } else if (fragment.selectedOption != null && fragment.selectedOption!!.inventory < fragment.goodsNum) {
            fragment.showGoodsBuyLimitPop(fragment.getString(R.string.inventory_not_enupgh_tip))
        } else {
            fragment.view?.findViewById<TextView>(R.id.bt_buy)!!.isEnabled = false
            fragment.mPresenter.goPay(fragment.mPayWay, fragment.mGoodsBean, fragment.goodsNum, fragment.mSelectedGoodsAddressBean ?: GoodsAddressBean(), if (TextUtils.isEmpty(fragment.view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.inputContent)) null else fragment.view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.inputContent, fragment.selectedOption, fragment.checkIsBuyOrigin())
        }
    }

    /**
     * Updates mPayWay, the checkboxes and the saved way through selectWechatPay.
     */
    private fun onWxPayClicked(fragment: GoodsOrderFragment, v: Void?) {
        fragment.selectWechatPay()
    }

    /**
     * Updates mPayWay, the checkboxes and the saved way through selectAlipay.
     */
    private fun onAlipayClicked(fragment: GoodsOrderFragment, v: Void?) {
        fragment.selectAlipay()
    }

    private fun onAddAddressClicked(fragment: GoodsOrderFragment, v: Void?) {
        fragment.openAddAddress()
    }

    private fun onArrowClicked(fragment: GoodsOrderFragment, v: Void?) {
        fragment.openAddressList()
    }

    /**
     * Pushes the toolbar container down by the status bar height, but only when setUseSatusbar
     * returns true.
     */
    private fun adjustToolbarTopMargin() {
        if (setUseSatusbar()) {
            val rlToolbarContainer = view?.findViewById<RelativeLayout>(R.id.rl_toolbar_container)!!
            val toolbarContainerLayoutParams = rlToolbarContainer.layoutParams
                    ?: throw NullPointerException("null cannot be cast to non-null type androidx.appcompat.widget.Toolbar.LayoutParams")
            (toolbarContainerLayoutParams as Toolbar.LayoutParams).topMargin = DeviceUtils.getStatuBarHeight(mActivity)
        }
    }

    // 是否需要现金支付
    private fun isPaymentRequired(): Boolean {
        // There are three cases. Origin purchases need cash only when market_price is above 0.
        // Member goods need cash only when totalWithFreight is above 0. Other goods with no
        // freight and no price are free of cash when usedScore covers (score + option extra) ×
        // goodsNum; for example score 50, extra 10 and quantity 2 need 120. Everything else needs
        // cash.
        val goodsBean = mGoodsBean
        if (checkIsBuyOrigin()) {
            if (goodsBean.market_price <= 0L) {
                return false
            }
        } else if (isMemberGoods()) {
            // totalWithFreight goes through memberPrice, which also rewrites the member price rows
            // as a side effect.
            if (totalWithFreight <= 0L) {
                return false
            }
        } else if (goodsBean.freight <= 0 && goodsBean.price <= 0L) {
            // usedScore is null until refreshPrice first runs, so this case counts as no cash
            // needed before then.
            if (usedScore == null) {
                return false
            }
            if (usedScore!!.toLong() >= (goodsBean.score + calculateGoodsOptionPrice()) * goodsNum) {
                return false
            }
        }
        return true
    }


    /**
     * Sets the Alipay tag, checks only the Alipay box and highlights only its label, then persists
     * the choice.
     */
    private fun selectAlipay() {
        mPayWay = "AlipayOrder"
        view?.findViewById<CheckBox>(R.id.rb_select_wxpay)!!.isChecked = false
        view?.findViewById<CheckBox>(R.id.rb_select_alipay)!!.isChecked = true
        view?.findViewById<TextView>(R.id.ck_alipay)!!.setTextColor(getColor(R.color.important_for_content))
        view?.findViewById<TextView>(R.id.ck_wxpay)!!.setTextColor(getColor(R.color.colorW3))
        saveRechargeWay()
    }

    /**
     * Takes a config token, not a stored tag. Any token other than "alipay", "wechat" or "wx"
     * leaves the selection unchanged.
     */
    private fun selectPayWay(type: String) {
        if ("alipay" == type) {
            selectAlipay()
        } else if ("wechat" == type || "wx" == type) {
            selectWechatPay()
        }
    }

    /**
     * Counterpart of selectAlipay, storing "WechatOrder" and highlighting only the WeChat row.
     */
    private fun selectWechatPay() {
        mPayWay = "WechatOrder"
        view?.findViewById<CheckBox>(R.id.rb_select_wxpay)!!.isChecked = true
        view?.findViewById<CheckBox>(R.id.rb_select_alipay)!!.isChecked = false
        view?.findViewById<TextView>(R.id.ck_wxpay)!!.setTextColor(getColor(R.color.important_for_content))
        view?.findViewById<TextView>(R.id.ck_alipay)!!.setTextColor(getColor(R.color.colorW3))
        saveRechargeWay()
    }


    /**
     * Its only caller is the bottom button of the popup built in showGoodsBuyLimitPop, so
     * actionPopup is set by then.
     */
    private fun dismissActionPopup(fragment: GoodsOrderFragment) {
        fragment.actionPopup!!.hide()
    }

    /**
     * With insufficient balance the first button opens the coins screen. Otherwise it re-enables
     * the pay buttons so the user can try again. The popup is dismissed in every case.
     */
    private fun onPayResultOneClick(payTag: Int, fragment: GoodsOrderFragment, view: View) {
        if (payTag == PAY_INSUFFICIENT) {
            fragment.startActivity(Intent(fragment.mActivity, MineCoinsActivity::class.java))
        } else {
            fragment.payResultPopup!!.dismiss()
            fragment.updatePayButtonState()
        }
        fragment.payResultPopup!!.dismiss()
    }

    /**
     * With insufficient balance the second button opens recharge; otherwise it goes to the home
     * screen.
     */
    private fun onPayResultTwoClick(payTag: Int, fragment: GoodsOrderFragment, view: View) {
        if (payTag == PAY_INSUFFICIENT) {
            fragment.startActivity(Intent(fragment.mActivity, IntegrationRechargeActivity::class.java))
        } else {
            fragment.payResultPopup!!.dismiss()
            fragment.startActivity(Intent(fragment.mActivity, HomeActivity::class.java))
        }
        fragment.payResultPopup!!.dismiss()
    }

    /**
     * Opens the order list from the popup's order button.
     */
    private fun onPayResultOrderClick(fragment: GoodsOrderFragment, view: View) {
        fragment.startActivity(Intent(fragment.activity, ExchangeOrderContainerActivity::class.java))
    }

    /**
     * Stores the address as the selection and swaps the add prompt for the filled name, phone and
     * address rows. The address text joins city, county and detail without separators and then
     * trims it, so city "X", no county and detail "Y 1" shows "XY 1".
     */
    private fun showDefaultAddress(defaultAddress: GoodsAddressBean) {
        mSelectedGoodsAddressBean = defaultAddress
        view?.findViewById<ImageView>(R.id.iv_addres)!!.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.iv_phone)!!.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.iv_arrow)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_name)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_address)!!.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_add_address)!!.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_name)!!.setText(defaultAddress.name + "  " + defaultAddress.phone)
        var tvAddress = ""
        if (!TextUtils.isEmpty(defaultAddress.city)) {
            tvAddress += defaultAddress.city
        }
        if (!TextUtils.isEmpty(defaultAddress.county)) {
            tvAddress += defaultAddress.county
        }
        tvAddress = tvAddress + defaultAddress.detail
        tvAddress = tvAddress.trim()
        view?.findViewById<TextView>(R.id.tv_address)!!.setText(tvAddress)
        // The pay way is persisted here too. It is skipped if payment is required but no way is
        // chosen yet.
        saveRechargeWay()
    }

    /**
     * Fills the header and the option list, then calls refreshPrice. When SKUs exist, the adapter
     * starts at index 0, and the first SKU is preselected to match it.
     */
    private fun setupGoodsInfo() {
        val goodsBean = mGoodsBean
        if (goodsBean.getSku() == null || goodsBean.getSku()!!.isEmpty()) {
            view?.findViewById<TagFlowLayout>(R.id.rv_goods_options)!!.visibility = View.GONE
            view?.findViewById<View>(R.id.v_line_center)!!.visibility = View.GONE
        } else {
            view?.findViewById<TagFlowLayout>(R.id.rv_goods_options)!!.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.v_line_center)!!.visibility = View.VISIBLE
            payOptionsAdapter = ChoosePayOptionsAdapter(requireContext(), goodsBean.getSku()!!, 0, goodsNum)
            view?.findViewById<TagFlowLayout>(R.id.rv_goods_options)!!.adapter = payOptionsAdapter
            payOptionsAdapter!!.setItemChoosedListener(this)
            selectedOption = goodsBean.getSku()!![0]
            saveRechargeWay()
        }
        // A NullPointerException or IndexOutOfBoundsException from a missing image is caught so
        // the rest of the page still fills.
        try {
            ImageUtils.loadImageDefault(view?.findViewById<ImageView>(R.id.iv_goods_pic), goodsBean.getPhotos()[0].image!!.url)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        view?.findViewById<TextView>(R.id.tv_goods_name)!!.text = goodsBean.title
        // If any purchase limit is set, the title is cut to one line to make room for the limit
        // tip.
        if (goodsBean.order_min_qty > 0 || goodsBean.buy_limit_days > 0 || goodsBean.buy_limit_qty > 0) {
            view?.findViewById<TextView>(R.id.tv_goods_name)!!.isSingleLine = true
            view?.findViewById<TextView>(R.id.tv_goods_name)!!.ellipsize = TextUtils.TruncateAt.END
            view?.findViewById<TextView>(R.id.tv_goods_limit_tip)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_goods_limit_tip)!!.text = SendGoodsFragment.getGoodsLimitTip(requireContext(), goodsBean.order_min_qty, goodsBean.buy_limit_days, goodsBean.buy_limit_qty)
        }
        refreshPrice()
    }

    /**
     * Recomputes every price row from goodsNum, selectedOption and the wallet balance. It then
     * updates the payment section and persists the pay way. Quantity edits, SKU picks and pay
     * results all land here.
     */
    private fun refreshPrice() {
        val goodsBean = mGoodsBean
        val goodsFreightStr = ShopUtils.convertPriceToStr(requireContext(), goodsBean.freight.toLong())
        val optionPriceAsFen: Int
        val optionPriceAsAmount: Long
        // Both branches start from market_price. Member goods add the option extra as is, while
        // other goods convert it with currency2Fen first.
        if (isMemberGoods()) {
            optionPriceAsAmount = goodsBean.market_price
            optionPriceAsFen = calculateGoodsOptionPrice()
        } else {
            optionPriceAsAmount = goodsBean.market_price
            optionPriceAsFen = mPresenter.currency2Fen(calculateGoodsOptionPrice().toLong()).toInt()
        }
        val unitPriceAsFen = optionPriceAsAmount + optionPriceAsFen
        // Origin purchases hide the coin rows and pay unit price × goodsNum + freight. For
        // example, a unit of 1000 with quantity 2 and freight 500 gives 2500.
        if (checkIsBuyOrigin()) {
            view?.findViewById<TextView>(R.id.tv_score_max_title)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_score_max)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_score_useful)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_score_useful_title)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_goods_price)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, unitPriceAsFen), goodsNum, ShopUtils.convertPriceToStr(context, unitPriceAsFen * goodsNum))
            view?.findViewById<TextView>(R.id.tv_goods_express)!!.text = String.format(getString(R.string.goods_price_str), goodsFreightStr)
            view?.findViewById<TextView>(R.id.tv_final_add)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_final_score)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_final_price)!!.text = getString(R.string.goods_price_str, ShopUtils.convertPriceToStr(context, unitPriceAsFen * goodsNum + goodsBean.freight))
        } else {
            // Wallet coin balance, compared directly against unitScore × goodsNum, so it is in the
            // same unit as score.
            val useWalletCurrencySum = AppApplication.currentAuth().user.currency.sum
            // Reading memberPrice also rewrites the member-savings and exclusive-price rows.
            val memberPriceFen = memberPrice
            val unitScore = goodsBean.score + (if (isMemberGoods()) 0 else calculateGoodsOptionPrice())
            // This local value is distinct from the totalWithFreight property. Here quantity
            // multiplies the price plus the converted coins, and freight is added once.
            val totalWithFreight = (memberPriceFen + mPresenter.currency2Fen(unitScore)) * goodsNum + goodsBean.freight

            var vUsedScore = unitScore * goodsNum
            val finalPriceFen: Long
            // The coins used are capped by the balance. Example: unitScore 60 with quantity 2
            // needs 120. With a balance of 100, the final price is the total minus
            // currency2Fen(100), and usedScore becomes 100.
            if (useWalletCurrencySum >= vUsedScore) {
                finalPriceFen = totalWithFreight - mPresenter.currency2Fen(vUsedScore)
            } else {
                finalPriceFen = totalWithFreight - mPresenter.currency2Fen(useWalletCurrencySum)
                vUsedScore = useWalletCurrencySum
            }
            // Must be set before refreshPayTypeViews below, because isPaymentRequired reads it to
            // decide whether coins alone cover the order.
            usedScore = vUsedScore.toInt()
            view?.findViewById<TextView>(R.id.tv_goods_express)!!.text = String.format(getString(R.string.goods_price_str), goodsFreightStr)
            view?.findViewById<TextView>(R.id.tv_final_price)!!.text = getString(R.string.goods_price_str, ShopUtils.convertPriceToStr(context, finalPriceFen))
            // The "+ coins" part of the final line is shown only when some coins are used.
            if (vUsedScore != 0L) {
                view?.findViewById<TextView>(R.id.tv_final_score)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_final_add)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_final_score)!!.text = "" + vUsedScore + goldName
            } else {
                view?.findViewById<TextView>(R.id.tv_final_score)!!.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_final_add)!!.visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.tv_goods_price)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, unitPriceAsFen), goodsNum, ShopUtils.convertPriceToStr(context, unitPriceAsFen * goodsNum))
            // Shows the converted value of the coins used and the balance left after them, the
            // wallet minus the coins used.
            view?.findViewById<TextView>(R.id.tv_score_useful)!!.text = getString(R.string.goods_caculate_score_str, ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(vUsedScore)), useWalletCurrencySum - vUsedScore, goldName)
        }
        // Runs after usedScore is updated, so the payment section reflects the current quantity
        // and option.
        refreshPayTypeViews()
        saveRechargeWay()
    }

    /**
     * Returns the extra of the first SKU whose name is a suffix of the selected option's name, or
     * 0 when nothing is selected. Order matters: with SKUs "L" and "Red L", selecting "Red L"
     * matches "L" first. selectedOption is only set when SKUs exist, which the !! on getSku relies
     * on.
     */
    fun calculateGoodsOptionPrice(): Int {
        if (selectedOption != null) {
            val goodsBean = mGoodsBean
            for (so in goodsBean.getSku()!!) {
                if (selectedOption!!.name!!.endsWith(so.name!!)) {
                    return so.extra
                }
            }
        }
        return 0
    }

    /**
     * Computes the unit price and, as a side effect, fills and shows or hides the member rows. For
     * member goods bought by a member, the level's extra price plus the option extra is used.
     * Example: market 3000, low 2500, option 100, quantity 2 gives 2600 and shows a saving of
     * 1000.
     */
    val memberPrice: Long
        get() {
            val goodsBean = mGoodsBean
            val optionPriceFen = calculateGoodsOptionPrice()
            var memberPriceFen = goodsBean.market_price + (if (isMemberGoods()) optionPriceFen else 0)
            if (isMemberGoods()) {
                val userInfo = AppApplication.currentAuth().user
                if (userInfo != null && VipUtils.checkIsMember(userInfo.vip)) {
                    val userLevel = userInfo.vip.level
                    if ("low" == userLevel) {
                        if (goodsBean.extra.low != null) {
                            memberPriceFen = goodsBean.extra.low.toLong() + optionPriceFen

                            var memberSaveFen = (goodsBean.market_price - goodsBean.extra.low.toLong()) * goodsNum
                            // If the member price is above market_price, the shown saving is
                            // clamped to 0.
                            if (memberSaveFen < 0) {
                                memberSaveFen = 0
                            }
                            view?.findViewById<TextView>(R.id.tv_member_save)!!.text = getString(R.string.goods_order_member_save_forat, ShopUtils.convertPriceToStr(requireContext(), memberSaveFen))
                            view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, memberPriceFen), goodsNum, ShopUtils.convertPriceToStr(context, memberPriceFen * goodsNum))
                        } else {
                            view?.findViewById<TextView>(R.id.tv_member_save)!!.text = getString(R.string.goods_order_member_save_forat, "0")
                            view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, memberPriceFen), goodsNum, ShopUtils.convertPriceToStr(context, memberPriceFen * goodsNum))
                        }
                    } else if ("middle" == userLevel) {
                        if (goodsBean.extra.middle != null) {
                            memberPriceFen = goodsBean.extra.middle.toLong() + optionPriceFen

                            var memberSaveFen = (goodsBean.market_price - goodsBean.extra.middle.toLong()) * goodsNum
                            if (memberSaveFen < 0) {
                                memberSaveFen = 0
                            }
                            view?.findViewById<TextView>(R.id.tv_member_save)!!.text = getString(R.string.goods_order_member_save_forat, ShopUtils.convertPriceToStr(requireContext(), memberSaveFen))
                            view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, memberPriceFen), goodsNum, ShopUtils.convertPriceToStr(context, memberPriceFen * goodsNum))
                        } else {
                            view?.findViewById<TextView>(R.id.tv_member_save)!!.text = getString(R.string.goods_order_member_save_forat, "0")
                            view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, memberPriceFen), goodsNum, ShopUtils.convertPriceToStr(context, memberPriceFen * goodsNum))
                        }
                    } else {
                        // For a member level other than low or middle, the rows show zeros while
                        // the returned price stays market_price plus the option extra.
                        view?.findViewById<TextView>(R.id.tv_member_save)!!.text = getString(R.string.goods_order_member_save_forat, "0")
                        view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, "0", goodsNum, "0")
                    }
                    view?.findViewById<TextView>(R.id.tv_member_save_title)!!.text = getString(R.string.member_save_tip, userInfo.vip.name)
                    view?.findViewById<TextView>(R.id.tv_score_max_title)!!.text = getString(R.string.member_exclusive_price_tip, userInfo.vip.name)
                    view?.findViewById<TextView>(R.id.tv_score_max)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_score_max_title)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_score_useful_title)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_score_useful)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_member_save_title)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_member_save)!!.visibility = View.VISIBLE
                } else {
                    view?.findViewById<TextView>(R.id.tv_score_max)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_score_max_title)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_score_useful_title)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_score_useful)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_member_save_title)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_member_save)!!.visibility = View.GONE
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_score_useful_title)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_score_useful)!!.visibility = View.VISIBLE
                // Ordinary goods return price without the option extra. refreshPrice prices the
                // score and option through unitScore instead.
                memberPriceFen = goodsBean.price
                view?.findViewById<TextView>(R.id.tv_score_max)!!.text = getString(R.string.goods_caculate_price_str, ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(goodsBean.score + optionPriceFen.toLong())), goodsNum, ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(goodsNum * (goodsBean.score + optionPriceFen.toLong()))))
            }
            return memberPriceFen

        }

    /**
     * One unit's memberPrice plus freight, without quantity. isPaymentRequired reads it for member
     * goods, and reading it repeats memberPrice's view updates.
     */
    val totalWithFreight: Long
        get() {
            val goodsBean = mGoodsBean
            val freight = goodsBean.freight.toLong()
            val itemPrice = memberPrice
            return itemPrice + freight
        }

    /**
     * Mirrors the ARG_IS_ORIGIN flag read in initView.
     */
    public override fun checkIsBuyOrigin(): Boolean {
        return buyOrigin
    }

    /**
     * Voice-quota goods count as member goods, so they get member pricing and the bt_buy button.
     * isVoiceQuotaGoods additionally lets them skip the address.
     */
    public fun isMemberGoods(): Boolean {
        val goodsBean = mGoodsBean
        return ("member" == goodsBean.getType() || "voice_quota" == goodsBean.getType())
    }

    public fun isVoiceQuotaGoods(): Boolean {
        val goodsBean = mGoodsBean
        return "voice_quota" == goodsBean.getType()
    }


    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_order
    }

    override fun getCurrentActivity(): Activity {
        return mActivity
    }

    /**
     * mSystemConfigBean is assigned before bindClickListeners, because the quantity setText there
     * can run refreshPrice, which reads the config in refreshPayTypeViews. setupGoodsInfo runs
     * last and does the first full price pass.
     */
    override fun initData() {
        adjustToolbarTopMargin()
        mSystemConfigBean = mPresenter.systemConfigBean
        bindClickListeners()
        view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.setConteBackgroundRes(R.drawable.shape_order_edit_text_bg_box)

        val contentPadding = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        // Extra bottom padding of spacing_large on the remark field.
        view?.findViewById<UserInfoInroduceInputView>(R.id.et_mark_content)!!.getEtContent().setPadding(contentPadding, contentPadding, contentPadding, resources.getDimensionPixelOffset(R.dimen.spacing_large) + contentPadding)
        view?.findViewById<OverScrollLayout>(R.id.overscroll)!!.setBottomOverScrollEnable(false)

        refreshPayTypeViews()

        // Voice-quota goods need no address, so the row is hidden and none is fetched. Other goods
        // ask the presenter, which replies through updateDefaultAddress.
        if (isVoiceQuotaGoods()) {
            view?.findViewById<RelativeLayout>(R.id.rl_address)!!.visibility = View.GONE
        } else {
            mPresenter.getAddress()
        }
        setupGoodsInfo()
    }

    /**
     * Runs before the other methods that read mGoodsBean, which is only assigned when arguments
     * are present. goodsNum starts at order_min_qty, or at 1 when that is 0. goldName is fetched
     * here before the coin titles below use it.
     */
    override fun initView(rootView: View) {
        if (arguments != null) {
            mGoodsBean = requireArguments().getParcelable(ARG_GOODS_DATA) as GoodsBean?
                ?: GoodsBean()
            buyOrigin = requireArguments().getBoolean(ARG_IS_ORIGIN, false)
        }
        val goodsBean = mGoodsBean
        goodsNum = if (goodsBean.order_min_qty == 0) 1 else goodsBean.order_min_qty
        setStatusPlaceholderViewBackgroundColor(android.R.color.transparent)
        // Uses the refresh view id from the video module's resources.
        mIvRefresh = mRootView.findViewById(VideoR.id.iv_refresh)
        view?.findViewById<TextView>(R.id.tv_toolbar_center)!!.setTextColor(getColor(R.color.white))
        goldName = mPresenter.goldName
        view?.findViewById<TextView>(R.id.tv_toolbar_center)!!.setText(getString(R.string.sure_order))
        view?.findViewById<TextView>(R.id.tv_toolbar_left)!!.setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.topbar_back_white), null, null, null)
        view?.findViewById<TextView>(R.id.ck_wxpay)!!.setText(getString(R.string.choose_pay_style_formart, getString(R.string.wxpay)))
        view?.findViewById<TextView>(R.id.ck_alipay)!!.setText(getString(R.string.choose_pay_style_formart, getString(R.string.alipay)))


        view?.findViewById<TextView>(R.id.tv_score_max_title)!!.setText(getString(R.string.score_max_title, goldName))
        view?.findViewById<TextView>(R.id.tv_score_useful_title)!!.setText(getString(R.string.score_useful_title, goldName))
    }

    /**
     * Both request codes simply show the returned address. A result that is not OK, or one without
     * extras or an address, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                val bundle = data.extras ?: return
                val defaultAddress = bundle.getParcelable("bundle_goods_address") as GoodsAddressBean? ?: return
                when (requestCode) {
                    1008 -> showDefaultAddress(defaultAddress)
                    1010 -> showDefaultAddress(defaultAddress)
                }
            }
        }
    }

    /**
     * Each press closes one open popup, checked in the order pay result, action, reading. With
     * none open the activity finishes. It always returns true, so the press is always consumed.
     */
    override fun onBackPressed(): Boolean {
        if (payResultPopup != null && payResultPopup!!.isShowing) {
            dismissPop(payResultPopup)
            return true
        }
        if (actionPopup != null && actionPopup!!.isShowing) {
            dismissPop(actionPopup)
            return true
        }
        if (payReadingPopup != null && payReadingPopup!!.isShowing) {
            dismissPop(payReadingPopup)
            return true
        }
        mActivity.finish()
        return true
    }

    /**
     * Popups are dismissed before the base teardown so none stays on screen after the view is
     * gone.
     */
    override fun onDestroyView() {
        dismissPop(payResultPopup)
        dismissPop(actionPopup)
        dismissPop(payReadingPopup)
        super.onDestroyView()
    }


    /**
     * A new SKU changes the option extra, so prices are recomputed and the pay way is saved again.
     */
    override fun onItemChoosed(positon: Int, data: GoodsOptionBean) {
        selectedOption = data
        refreshPrice()
        saveRechargeWay()
    }

    override fun setStatusbarGrey(): Boolean {
        return true
    }

    override fun setToolBarBackgroud(): Int {
        return R.color.themeColor
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    /**
     * Keeps the popup in payReadingPopup so that back presses and onDestroyView can close it.
     */
    override fun showBuyingReadingPop(des: String, l: PayReadingPopWindow.CenterPopWindowItemClickListener) {
        val window = PayReadingPopWindow.builder().isFocus(false).desStr(des).isOutsideTouch(true).with(activity).buildCenterPopWindowItem1ClickListener(l).build()
        payReadingPopup = window
        window.show()
        saveRechargeWay()
    }

    /**
     * Each call builds a new popup and replaces actionPopup; its button closes it via
     * dismissActionPopup.
     */
    override fun showGoodsBuyLimitPop(tipStr: String) {
        val window = ActionPopupWindow.builder().desStr(tipStr).bottomStr(getString(R.string.get_it)).isOutsideTouch(true).isFocus(true).with(activity).bottomClickListener { dismissActionPopup(this@GoodsOrderFragment) }.build()
        actionPopup = window
        window.show()
    }

    /**
     * Calls refreshPrice first so the usedScore and balance rows are current after a payment. The
     * tag picks the texts: PAY_SUCCESS, PAY_INSUFFICIENT, and every other tag, PAY_FAILURE
     * included, falls to the failure texts. The button handlers receive the same payTag.
     */
    override fun showPayResultPop(payTag: Int, errorTipStr: String?) {
        dismissSnackBar()
        refreshPrice()
        val floatButtonStr: String
        val leftBottomStr: String?
        val rightBottomStr: String
        val titleStr: String
        val imageResId: Int
        var tipColorId = 0
        when (payTag) {
            PAY_SUCCESS -> {
                floatButtonStr = getString(if (isMemberGoods()) R.string.go_buy else R.string.go_exchange)
                leftBottomStr = getString(R.string.look_order)
                rightBottomStr = getString(R.string.back_to_home)
                titleStr = getString(R.string.pay_success)
                imageResId = R.mipmap.img_pay_succeed
                tipColorId = R.color.pay_result_success_color
            }
            // No order button text and no tip color id for insufficient balance; tipColorId stays
            // 0.
            PAY_INSUFFICIENT -> {
                floatButtonStr = getString(R.string.do_task_get_gold, goldName)
                rightBottomStr = getString(R.string.go_recharge)
                titleStr = getString(R.string.insufficient_balance_format, goldName)
                leftBottomStr = null
                imageResId = R.mipmap.img_pay_insufficient
            }
            else -> {
                floatButtonStr = getString(if (isMemberGoods()) R.string.go_buy else R.string.go_exchange)
                rightBottomStr = getString(R.string.back_to_home)
                titleStr = getString(R.string.pay_fail)
                // Failed orders for ordinary goods get an empty order button text.
                leftBottomStr = if (isMemberGoods()) getString(R.string.look_order) else ""
                imageResId = R.mipmap.img_pay_failure
            }
        }
        payResultPopup =
                PayResultPopwindow.builder().with(mActivity).isFocus(false).imageRes(imageResId).oneText(floatButtonStr).twoText(rightBottomStr).orderText(leftBottomStr).errorTip(errorTipStr)
                        .imageTip(titleStr).imageTipColor(tipColorId).isOutsideTouch(false).backgroundAlpha(1.0f).onOneClickLisenter { view -> onPayResultOneClick(payTag, this@GoodsOrderFragment, view) }.onTwoClickLisenter { view -> onPayResultTwoClick(payTag, this@GoodsOrderFragment, view) }.onOrderClickLisenter { view -> onPayResultOrderClick(this@GoodsOrderFragment, view) }.build()
        payResultPopup!!.show()
    }

    override fun showToolBarDivider(): Boolean {
        return false
    }

    override fun showToolbar(): Boolean {
        return false
    }

    /**
     * An empty list shows the add prompt, which onAddressClicked uses to pick the add screen.
     * Otherwise the first entry flagged as default is shown, falling back to the first entry.
     */
    override fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>) {
        if (goodsAddressBeans.isEmpty()) {
            view?.findViewById<TextView>(R.id.tv_add_address)!!.visibility = View.VISIBLE
            return
        }
        var defaultAddress: GoodsAddressBean? = null
        for (goodsAddressBean in goodsAddressBeans) {
            if (goodsAddressBean.isIs_default) {
                defaultAddress = goodsAddressBean
                break
            }
        }
        if (defaultAddress == null) {
            defaultAddress = goodsAddressBeans[0]
        }
        showDefaultAddress(defaultAddress)
    }

    /**
     * Undoes the disabling done on submit, for both buttons, because only one of them is visible
     * at a time.
     */
    override fun updatePayButtonState() {
        view?.findViewById<TextView>(R.id.bt_sure)!!.isEnabled = true
        view?.findViewById<TextView>(R.id.bt_buy)!!.isEnabled = true
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The PAY_* values are the payTag passed to showPayResultPop and its button handlers. The
     * ARG_* keys are read in initView.
     */
    companion object {
        const val PAY_SUCCESS = 0
        const val PAY_FAILURE = 1
        const val PAY_INSUFFICIENT = 2
        const val ARG_GOODS_DATA = "goods_data"
        const val ARG_IS_ORIGIN = "is_origin"
        /**
         * The bundle should carry ARG_GOODS_DATA and may carry ARG_IS_ORIGIN. With a null bundle,
         * initView does not assign mGoodsBean.
         */
        fun newInstance(bundle: Bundle?): GoodsOrderFragment {
            val fragment = GoodsOrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


}
