/*
 * Turns the fetched VIP config and the user's membership record into one page state. It works out
 * the membership status, picks the low or middle price card, and turns each valid cost into a plan
 * priced in fen with a savings percentage. The plan saving the most is marked best, and the
 * previous choice is restored when both its level and duration still match. filterValidCosts
 * supplies the costs, and the two formatters produce the price strings used by the state and plan
 * classes.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import com.ellevan.abcplus.data.beans.vip.MineVipBean
import com.ellevan.abcplus.data.beans.vip.VipCardBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.beans.vip.VipCostBean
import com.ellevan.abcplus.utils.VipUtils
import com.evratix.common.utils.TimeUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

fun buildPageState(
    config: VipConfigBean?,
    vip: MineVipBean?,
    userName: String,
    avatarUrl: String?,
    coupon: VipCoupon?,
    previousLevel: String?,
    previousDuration: Int?,
    isClosed: Boolean,
): VipPageState {
    // A membership is recorded only when end_time is non-blank and VipUtils.checkIsMember passes;
    // every other case falls through to None.
    val membership = vip?.end_time
        ?.takeIf { it.isNotBlank() }
        ?.takeIf { VipUtils.checkIsMember(vip) }
        ?.let {
            if (VipUtils.isUnlimitedMember(vip)) {
                Membership.Forever
            } else {
                val endTime = TimeUtils.utc2LocalLong(vip!!.end_time)
                // The remaining time is floored to whole days and then raised to at least 1, so a
                // membership ending in five hours shows 1 day.
                val daysLeft = TimeUnit.MILLISECONDS.toDays(endTime - System.currentTimeMillis())
                Membership.Active(
                    until = TimeUtils.getYeayMonthDay(endTime),
                    daysLeft = daysLeft.coerceAtLeast(1)
                )
            }
        } ?: Membership.None

    val lowCosts = filterValidCosts(config?.config?.low)
    val middleCosts = filterValidCosts(config?.config?.middle)
    // Middle is chosen only when it has plans and either low has none or the user is already a
    // member at level middle; otherwise low is used even when it is empty.
    val recommendMiddle = middleCosts.isNotEmpty() &&
        (lowCosts.isEmpty() || membership != Membership.None && vip?.level == "middle")
    val level = if (recommendMiddle) "middle" else "low"
    val costs = if (recommendMiddle) middleCosts else lowCosts
    // Without a 1-month cost the monthly price stays 0.0, which turns off every savings
    // percentage.
    val monthlyPrice = costs.firstOrNull { it.duration == 1 }?.price?.toDouble() ?: 0.0
    val rawPlans = costs
        .sortedByDescending { it.duration }
        .map { cost ->
            // Percent saved against paying the monthly price; shown only from 5% up.
            val save = if (monthlyPrice > 0.0 && cost.duration > 1) {
                ((1 - cost.price!! / (cost.duration * monthlyPrice)) * 100)
                    .roundToInt()
                    .takeIf { it >= 5 }
            } else {
                null
            }
            VipPlan(
                duration = cost.duration,
                priceFen = (cost.price!! * 100).roundToInt(),
                savePercent = save,
            )
        }
    // maxByOrNull keeps the first of equal maxima, so on a tie the longer plan wins because the
    // list is sorted by descending duration.
    val bestPlan = rawPlans
        .filter { it.savePercent != null }
        .maxByOrNull { it.savePercent!! }
    // The identity check marks only that one instance, even if another plan is equal by value.
    val plans = rawPlans.map { if (it === bestPlan) it.copy(isBest = true) else it }
    val selected = plans.firstOrNull {
        // Otherwise it falls back to the last plan, which is the shortest duration, or null when
        // there are no plans.
        previousLevel == level && it.duration == previousDuration
    } ?: plans.lastOrNull()

    return VipPageState(
        tierName = membership
            .takeIf { it != Membership.None }
            ?.let { vip?.name?.trim()?.takeIf(String::isNotEmpty) }
            ?: (if (recommendMiddle) config?.config?.middle else config?.config?.low)
                ?.name
                ?.trim()
                ?.takeIf(String::isNotEmpty)
            ?: "球星",
        userName = userName,
        avatarUrl = avatarUrl,
        membership = membership,
        level = level,
        plans = plans,
        selected = selected,
        coupon = coupon,
        isLoading = config == null,
        isClosed = isClosed,
    )
}

fun filterValidCosts(card: VipCardBean?): List<VipCostBean> =
    card?.takeIf { it.enable }
        ?.setting
        ?.filter { it.enable && it.duration > 0 }
        ?: emptyList()

fun formatFenToYuan(fen: Int): String =
    BigDecimal.valueOf(fen.toLong(), 2).stripTrailingZeros().toPlainString()

fun formatPrice(price: Double): String =
    BigDecimal.valueOf(price)
        .setScale(1, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
