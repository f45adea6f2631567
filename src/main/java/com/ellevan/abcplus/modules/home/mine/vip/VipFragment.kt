/*
 * Shows a VIP purchase page and handles its plan choice, coupon, agreement and payment start. The
 * fetched config, best coupon, chosen plan and agreement flag live in fields, and every change
 * goes through rebuildPage, which derives a VipPageState and passes it to VipPageViews to render.
 * Config is first taken from cached app config and then refreshed through the presenter, and
 * refreshed again when the default network comes back after being offline. Until initView creates
 * pageViews, rebuildPage only updates state without rendering.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.beans.vip.VipCouponBean
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign
import com.ellevan.abcplus.modules.register.rule.UserRuleActivity
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.TimeUtils

class VipFragment: TSFragment<VipContract.Presenter>(), VipContract.View {
    private var pageViews: VipPageViews? = null

    private var vipConfig: VipConfigBean? = null
    private var coupon: VipCoupon? = null
    /**
     * Despite the names, this holds the last selected level and the next field holds its duration;
     * both are fed back into buildPageState so a rebuild keeps the user's choice.
     */
    private var selectedPlanCode: String? = null
    private var selectedPlanId: Int? = null
    /**
     * Null means not yet decided; the first rebuildPage sets it from pageState.isMember.
     */
    private var agreed: Boolean? = null

    /**
     * Set only by rebuildPage; choosePayment reading it before any rebuild would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var pageState: VipPageState

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun setStatusbarGrey() = false
    override fun setUseSatusbar() = true

    override fun showToolbar(): Boolean {
        return false
    }

    override fun getBodyLayoutId() = R.layout.fragment_vip_page

    override fun getVipConfigSuccess(data: VipConfigBean) {
        vipConfig = data
        rebuildPage()
    }

    override fun getVipCouponsSuccess(data: List<VipCouponBean>) {
        // Takes the coupon with the largest amount, so amounts 500 and 1000 yield the 1000 one; an
        // empty list clears the coupon to null. A null or blank expiry becomes an empty string.
        coupon = data.maxByOrNull { it.amount }?.let {
            // Keep the on/off choice when the best coupon is still the same one
            val isOn = coupon?.takeIf { c -> c.id == it.id }?.isOn ?: true
            VipCoupon(
                id = it.id, amountFen = it.amount,
                expires = it.expires_at?.takeIf { expires -> expires.isNotBlank() }?.let { expires ->
                    TimeUtils.getYeayMonthDay(
                        TimeUtils.utc2LocalLong(expires)
                    )
                } ?: "", isOn = isOn,
            )
        }
        rebuildPage()
    }

    override fun initData() {
        vipConfig = AppConfigDataHandler.instance.getVipConfig()
        rebuildPage()

        refresh()

        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Offline state is sampled once at registration, so only a network that arrives after
            // an offline period triggers a refresh.
            var wasOffline = connectivityManager.activeNetwork == null

            override fun onAvailable(network: Network) {
                if (wasOffline) {
                    // The identity check drops the refresh when this callback was unregistered in
                    // onDestroyView before the posted block ran.
                    activity?.runOnUiThread { if (networkCallback === this) refresh() }
                }

                wasOffline = false
            }

            override fun onLost(network: Network) {
                wasOffline = true
            }
        }
        networkCallback = callback
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun initView(rootView: View) {
        pageViews = VipPageViews(
            activity = requireActivity(),
            selectPlan = {
                selectedPlanId = it
                rebuildPage()
            },
            toggleCoupon = {
                coupon = coupon?.copy(isOn = coupon?.isOn?.not() ?: false)
                rebuildPage()
            },
            toggleAgreement = {
                agreed = agreed != true
                rebuildPage()
            },
            openTerms = { UserRuleActivity.start(mActivity, "vip_protrol") },
            purchase = ::choosePayment,
        ).also { views -> rootView.findViewById<FrameLayout>(R.id.vip_page).addView(views.root) }
    }

    private fun refresh() {
        mPresenter.getVipConfig()
        // Coupons are only requested when a logged-in user exists.
        AppApplication.currentAuth()?.user?.let { mPresenter.getVipCoupons() }
    }

    private fun choosePayment() {
        val plan = pageState.selected ?: return
        // Returns silently when no plan is selected, terms are not agreed, or the action button is
        // disabled.
        if (agreed != true || !pageState.buildActionButton().enabled) return
        // A missing payment config gives an empty list, which ends in the error snackbar below.
        val types = mPresenter.systemConfigBean?.wallet?.recharge?.types ?: emptyList<String>()
        val options = mutableListOf<Triple<String, Boolean, () -> Unit>>()
        if (types.contains("alipay")) {
            addPaymentOption(
                options,
                pageState,
                plan,
                R.string.alipay,
                mPresenter::goPayWithAlipay
            )
        }
        // Either type name enables WeChat; when both methods are allowed, Alipay is listed first.
        if (types.contains("wechat") || types.contains("wx")) addPaymentOption(
            options,
            pageState,
            plan,
            R.string.wxpay,
            mPresenter::goPayWithWechat
        )
        if (options.isEmpty()) {
            showSnackErrorMessage(getString(R.string.please_open_pay_type))
            return
        }
        ShareDesign(requireActivity()).showBottomSheet(
            title = "选择支付方式",
            message = null,
            items = options,
        )
    }

    private fun addPaymentOption(
        options: MutableList<Triple<String, Boolean, () -> Unit>>,
        state: VipPageState,
        plan: VipPlan,
        textRes: Int,
        pay: (String, Int, Long?) -> Unit,
    ) {
        // Each entry is label, a false flag and an action; the action compares the state captured
        // when the sheet opened with the current pageState.
        options.add(Triple(getString(textRes), false) {
            // Refuse to pay if the page changed since the sheet was opened
            if (
                pageState.level != state.level ||
                pageState.selected != plan ||
                pageState.availableCoupon != state.availableCoupon ||
                !pageState.buildActionButton().enabled ||
                agreed != true
            ) {
                showSnackWarningMessage("套餐已更新，请重新确认")
                return@Triple
            }
            // Uses the captured level, the plan duration and the coupon id, which is null when no
            // coupon applies.
            pay(state.level, plan.duration, state.availableCoupon?.id)
        })
    }

    private fun rebuildPage() {
        val user = AppApplication.currentAuth()?.user
        val vip = user?.vip
        val invitee = user?.name ?: ""
        val avatar = user?.avatar?.url
        // The page is closed only if one of the two configs explicitly says false; a null switch
        // does not close it.
        val vipSwitchOff = mPresenter.systemConfigBean?.isVipSwitch == false ||
                vipConfig?.isVipSwitch == false
        pageState = buildPageState(
            config = vipConfig,
            vip = vip,
            userName = invitee,
            avatarUrl = avatar,
            coupon = coupon,
            previousLevel = selectedPlanCode,
            previousDuration = selectedPlanId,
            isClosed = vipSwitchOff,
        )
        if (agreed == null) agreed = pageState.isMember
        // A rebuild that yields no selection leaves the remembered level and duration untouched.
        if (pageState.selected != null) {
            selectedPlanCode = pageState.level
            selectedPlanId = pageState.selected?.duration
        }
        pageViews?.render(pageState, agreed == true)
    }

    override fun setUseStatusView() = false

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?) {
        // Finishing the activity after a success prompt ends the page once a purchase reports
        // success.
        if (prompt === Prompt.SUCCESS) {
            mActivity.finish()
        }
    }

    override fun showToolBarDivider() = false

    override fun onDestroyView() {
        // Unregistering stops callbacks for a destroyed view, and nulling the field makes any
        // already posted refresh skip itself.
        networkCallback?.let {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(it)
        }
        networkCallback = null
        pageViews?.dismissSheet()
        pageViews = null
        super.onDestroyView()
    }

    companion object {
        /**
         * The bundle is attached as arguments as given, including null.
         */
        fun newInstance(bundle: Bundle?): VipFragment {
            val vipFragment = VipFragment()
            vipFragment.arguments = bundle
            return vipFragment
        }
    }
}
