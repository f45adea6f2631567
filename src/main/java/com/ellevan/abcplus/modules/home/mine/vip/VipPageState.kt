/*
 * Holds the immutable snapshot that the VIP screen renders, as built by buildPageState. Derived
 * display values are computed once at construction, and buildActionButton picks the purchase
 * button's text from the closed, loading, membership and coupon states in a fixed priority.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import kotlin.math.max

data class VipPageState(
    val tierName: String,
    val userName: String,
    val avatarUrl: String?,
    val membership: Membership,
    val level: String,
    val plans: List<VipPlan>,
    val selected: VipPlan?,
    val coupon: VipCoupon?,
    val isLoading: Boolean,
    val isClosed: Boolean,
) {
    /**
     * The suffix is appended only when the name does not already contain it.
     */
    val displayTierName: String = if (tierName.contains("会员")) tierName else "${tierName}会员"
    val isMember: Boolean = membership != Membership.None
    /**
     * Gives the cheapest per-month price across all plans, for example 28800 fen over 12 months
     * gives "24"; it is null when there are no plans.
     */
    val minPrice: String? = plans.minOfOrNull { it.pricePerMonth }?.let(::formatPrice)

    val availableCoupon: VipCoupon?
        get() = coupon?.takeIf { it.isOn }

    fun buildActionButton(): VipButton {
        if (isClosed) return VipButton("会员功能已关闭")
        // The closed state is checked first; after it, loading, having no selection or a lifetime
        // membership all get the generic label with no price.
        if (isLoading || selected == null || membership == Membership.Forever) {
            return VipButton("立即开通")
        }

        val action = if (isMember) "续费" else "开通"
        val priceText = "¥${selected.priceText}"
        // Without an active coupon, the button shows the full price per period.
        val usableCoupon = availableCoupon ?: return VipButton(
            title = "${if (isMember) action else "立即开通"} · ${priceText}/${selected.periodName}",
            confirm = "同意并$action · ${priceText}/${selected.periodName}",
            enabled = true,
        )

        // The discounted price never drops below 1 fen: a 990-fen plan with a 1000-fen coupon
        // shows "¥0.01", and the full price is shown as the strike text.
        val finalPrice = "¥${formatFenToYuan(max(1, selected.priceFen - usableCoupon.amountFen))}"
        return VipButton(
            title = "优惠$action · $finalPrice",
            confirm = "同意并$action · $finalPrice",
            strike = priceText,
            enabled = true,
        )
    }
}
