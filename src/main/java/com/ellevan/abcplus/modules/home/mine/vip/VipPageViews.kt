/*
 * Builds and updates a membership purchase screen entirely in code. The screen has a scrolling
 * column with a membership card, a plan section and a perks grid, plus a bottom bar holding the
 * agreement check and buy button, with a title bar laid over the top. The owner calls render with
 * a VipPageState and the agreement flag; the column is rebuilt only when the state differs from
 * the last one, while the bottom bar, navigation bar and padding are refreshed on every call. Taps
 * never change state here; they leave through the constructor callbacks, so any visible change
 * after a tap comes from the next render. updateHeaderState, driven by scrolling and layout
 * changes, fades the title bar in and picks the status bar and back arrow appearance.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.home.matchshare.BackArrow
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evratix.common.utils.DeviceUtils

import androidx.core.view.WindowCompat

/**
 * Holds only view state: currentState, lightStatusBar and the open sheet. Plan choice, coupon,
 * agreement, terms and purchase are all handed to the callbacks, and selectPlan receives the
 * tapped plan's duration in months.
 */
internal class VipPageViews(
    private val activity: Activity,
    private val selectPlan: (durationMonths: Int) -> Unit,
    private val toggleCoupon: () -> Unit,
    private val toggleAgreement: () -> Unit,
    private val openTerms: () -> Unit,
    private val purchase: () -> Unit,
) {
    /**
     * Source of theme colors, the isDark flag, dp-to-pixel conversion and the factory views and
     * drawables used throughout.
     */
    private val design = ShareDesign(activity)
    /**
     * The caller attaches this view. Its children are added as scrollView, bottomBar, then
     * titleBar, so the bar and title draw over the scrolling content.
     */
    val root = FrameLayout(activity)
    private val scrollView = ScrollView(activity)
    private val content = design.createHorizontalRow()
    private val bottomBar = design.createHorizontalRow()
    private val titleBar = FrameLayout(activity)
    private val titleView = design.createText("", 17f, design.textPrimaryColor, 700, gravity = Gravity.CENTER)
    private val backButton = ImageView(activity)

    /**
     * Used both as the title bar's top padding and in the membership card's top margin, so the
     * card starts below the overlaid title bar.
     */
    private val statusBarHeight = DeviceUtils.getStatuBarHeight(activity)

    /**
     * Starts null so the first updateHeaderState call always sets the back arrow and status bar
     * appearance; after that they change only when the light/dark decision flips.
     */
    private var lightStatusBar: Boolean? = null
    /**
     * Compared with != in render, so a state equal to the last one skips the content rebuild.
     */
    private var currentState: VipPageState? = null
    /**
     * The agreement dialog while it is open; its dismiss listener sets this back to null.
     */
    private var sheet: BottomSheetDialog? = null

    /**
     * These colors depend on isDark and are read once at construction, so they follow the theme
     * only for a new instance.
     */
    private val accentColor = if (design.isDark) 0xFFE9B44C.toInt() else 0xFFC9952E.toInt()
    private val highlightColor = if (design.isDark) 0xFFF2C866.toInt() else 0xFF8A6417.toInt()
    private val strokeColor = if (design.isDark) 0xFFD9A441.toInt() else 0xFFE2B04F.toInt()
    private val cardColor = 0x21E9B44C
    private val titleColor = 0xFFFFE9B5.toInt()
    private val accentTextColor = 0xFFFFD979.toInt()
    private val couponColor = 0xFFFF6A3D.toInt()
    private val badgeColor = 0xFF3B2A08.toInt()

    /**
     * Sets up the fixed frame; the content column and bottom bar stay empty until render fills
     * them.
     */
    init {
        root.setBackgroundColor(design.backgroundColor)

        scrollView.isVerticalScrollBarEnabled = false
        scrollView.addView(content)
        root.addView(scrollView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // Bottom bar overlays the bottom of the scroll area; render gives the content 122dp of
        // bottom padding so the last card can scroll clear of it.
        root.addView(bottomBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ))
        bottomBar.setBackgroundColor(ShareDesign.withAlpha(design.cardColor, 0.98f))

        // The bar is status bar height plus 44dp tall and padded by the status bar height, so the
        // title and back button fill a 44dp strip below the status bar.
        titleBar.setPadding(0, statusBarHeight, 0, 0)
        root.addView(titleBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + design.toPxInt(44)
        ))
        titleBar.addView(titleView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        backButton.setPadding(design.toPxInt(12), design.toPxInt(12), design.toPxInt(12), design.toPxInt(12))
        backButton.contentDescription = "返回"
        // Back leaves the screen by finishing the activity directly.
        backButton.setOnClickListener { activity.finish() }
        titleBar.addView(backButton, FrameLayout.LayoutParams(
            design.toPxInt(44),
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply { leftMargin = design.toPxInt(6) })

        // Both listeners are needed: scrolling changes scrollY, and a rebuild of the content
        // changes its height, which changes how far the header can collapse.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ -> updateHeaderState() }
        content.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateHeaderState() }
        // Runs before layout, when heights are 0, so progress is 0: transparent bar, hidden title,
        // white back arrow.
        updateHeaderState()
    }

    /**
     * Lets the owner close the agreement dialog from outside; does nothing when none is open.
     */
    fun dismissSheet() { sheet?.dismiss() }
    /**
     * Rebuilds the content column only for a new state, then refreshes the parts that also depend
     * on agreed or on the Forever case.
     */
    fun render(state: VipPageState, agreed: Boolean) {
        if (currentState != state) {
            // The open dialog was built from the previous state's button, so it is closed before
            // the content is replaced.
            sheet?.dismiss()
            currentState = state
            titleView.text = state.displayTierName
            content.removeAllViews()
            addStacked(content, buildMembershipCard(state))
            // The -44dp gap pulls the plan card up over the membership card's 64dp bottom margin,
            // leaving a 20dp gap below the member panel (64 - 44).
            addStacked(content, buildPlanSection(state), -44, inset = 16)
            addStacked(content, buildPerksSection(state.isMember), 14, inset = 16)
        }

        // Forever members have nothing to buy, so the bottom bar is hidden and the content padding
        // drops from 122dp to 20dp.
        val isForever = state.membership == Membership.Forever
        activity.window.navigationBarColor =
            if (isForever) design.backgroundColor else design.cardColor
        // Navigation bar icons are dark in the light theme and light in the dark theme.
        WindowCompat.getInsetsController(activity.window, root)?.setAppearanceLightNavigationBars(!design.isDark)
        bottomBar.visibility = if (isForever) View.GONE else View.VISIBLE
        setPaddingDp(content, 0, 0, 0, if (isForever) 20 else 122)
        // Rebuilt on every call, even for an unchanged state, because the check mark and the tap
        // action depend on agreed.
        if (!isForever) buildBottomBar(state, agreed)
        // Padding and bar visibility change the scrollable range, so the header progress is
        // recomputed.
        updateHeaderState()
    }

    /**
     * Shown when the buy button is tapped before agreeing. Confirming dismisses the dialog, then
     * calls toggleAgreement and then purchase in that order; because toggleAgreement flips rather
     * than sets, this path relies on the bar having been built with agreed false, which is the
     * only case that opens the dialog.
     */
    private fun showAgreementDialog(btn: VipButton) {
        val dialog = design.createBottomSheetDialog()
        // Kept so render and dismissSheet can close it.
        sheet = dialog

        val panel = design.createHorizontalRow()
        panel.background = design.createTopRoundedDrawable(design.cardColor, 24f)
        setPaddingDp(panel, 20, 22, 20, 6)

        addStacked(panel, design.createText("开通前请确认", 18f, design.textPrimaryColor, 700, gravity = Gravity.CENTER))
        addStacked(panel, design.createText(
            "请阅读并同意会员服务协议", 13f, design.textSecondaryColor,
            gravity = Gravity.CENTER
        ), 8)
        // Tapping the terms link opens them without closing the dialog.
        val agreement = design.createText("《会员服务协议》", 13f, 0xFF0A84FF.toInt(), 600, gravity = Gravity.CENTER)
        agreement.setOnClickListener { openTerms() }
        addStacked(panel, agreement, 4, 30)
        addStacked(panel, makeActionButton(btn.confirm, true) {
            dialog.dismiss()
            toggleAgreement()
            purchase()
        }, 12, 54)
        val later = design.createText("再想想", 14f, design.textSecondaryColor, gravity = Gravity.CENTER)
        later.setOnClickListener { dialog.dismiss() }
        addStacked(panel, later, 6, 40)
        dialog.setContentView(panel)
        // Clears the library's sheet container background so the panel's rounded top corners show
        // through.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Releases the reference whether the dialog closed by a button, by render or by the user.
        dialog.setOnDismissListener { sheet = null }
        dialog.show()
    }

    /**
     * One perks grid tile; free is an extra line shown only to non-members.
     */
    private data class Perk(
        val icon: Int,
        val title: String,
        val detail: String,
        val free: String? = null
    )

    /**
     * Eight entries, laid out two per row in four rows; the counts in the membership labels are
     * literal text and do not follow this list's size.
     */
    private val perks = listOf(
        Perk(R.drawable.ic_vip_wand, "AI剪辑", "自动剪出进球集锦"),
        Perk(R.drawable.ic_vip_ball, "AI识球", "视频不限时长", "免费版每次 1 分钟"),
        Perk(R.drawable.ic_vip_download, "全部导出", "片段不限数量", "免费版每次 6 段"),
        Perk(R.drawable.ic_vip_watermark, "去水印", "录像成片无水印"),
        Perk(R.drawable.ic_vip_group, "球友分享", "私密发布整场"),
        Perk(R.drawable.ic_vip_mic, "AI配音", "智能分句和配音"),
        Perk(R.drawable.ic_vip_video, "跟球运镜", "导出运镜成片"),
        Perk(R.drawable.ic_vip_score, "加记分牌", "不限条数和样式", "免费版 6 条记分")
    )

    /**
     * A FrameLayout with a dark gradient, a 60dp bottom mask fading from transparent to the page
     * background, and the member panel on top. The panel's top margin is the status bar height
     * plus 54dp, clearing the 44dp title strip by 10dp.
     */
    private fun buildMembershipCard(state: VipPageState): View {
        val card = FrameLayout(activity)
        card.background = makeGradient(0, intArrayOf(0xFF4D3A1A.toInt(), 0xFF1D1915.toInt(), 0xFF111014.toInt()))

        val bottomMask = View(activity)
        bottomMask.background = makeGradient(
            0,
            intArrayOf(ShareDesign.withAlpha(design.backgroundColor, 0f), design.backgroundColor),
            GradientDrawable.Orientation.TOP_BOTTOM
        )
        card.addView(bottomMask, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            design.toPxInt(60),
            Gravity.BOTTOM
        ))

        /**
         * The panel stacks the identity row, a 1dp divider and the price row.
         */
        val member = design.createHorizontalRow()
        setPaddingDp(member, 18, 18, 18, 16)
        val bg = makeGradient(24, intArrayOf(0xFF5A4520.toInt(), 0xFF221D18.toInt(), 0xFF131215.toInt()))
        bg.setStroke(design.toPxInt(1), 0x1FFFE7A3)
        member.background = bg

        val left = design.createVerticalRow()
        val crown = makeIcon(R.drawable.ic_vip_crown, 44, badgeColor, 10)
        crown.background = makeGradient(14, intArrayOf(0xFFFFE7A3.toInt(), 0xFFD9A441.toInt()))
        left.addView(crown)

        /**
         * Second line of the card: the user name plus a status phrase chosen exhaustively over the
         * three Membership cases, with Active showing its until date followed by the expiry word.
         */
        val subtitleParts = listOf(state.userName, when (val s = state.membership) {
            Membership.None -> "还不是会员"
            Membership.Forever -> "无限期"
            is Membership.Active -> s.until + " 到期"
        })
        /**
         * Blank parts are dropped before joining, so an empty user name gives just the status
         * phrase with no leading separator.
         */
        val subtitle = subtitleParts.filter { it.isNotBlank() }.joinToString(" · ")
        addWeighted(left, design.createVerticalRow(
            1f,
            design.createText(state.displayTierName, 21f, titleColor, 800),
            design.createText(subtitle, 12f, ShareDesign.withAlpha(titleColor, 0.72f))
        ), 12)
        /**
         * The avatar appears only when there is a name or a non-blank URL. The 42dp frame around a
         * 38dp avatar leaves a 2dp ring of the frame color on each side.
         */
        if (state.userName.isNotEmpty() || !state.avatarUrl.isNullOrBlank()) {
            val frame = FrameLayout(activity)
            frame.background = design.createRoundedDrawable(0x80FFE7A3.toInt(), 21f)
            frame.addView(design.createAvatar(state.userName, badgeColor, 38f, titleColor), FrameLayout.LayoutParams(
                design.toPxInt(38),
                design.toPxInt(38),
                Gravity.CENTER
            ))
            // The loaded image sits over the generated avatar at the same size, so the generated
            // one stays visible until the image draws.
            state.avatarUrl?.takeIf { it.isNotBlank() }?.let { url ->
                val image = ImageView(activity)
                frame.addView(image, FrameLayout.LayoutParams(
                    design.toPxInt(38),
                    design.toPxInt(38),
                    Gravity.CENTER
                ))
                // Glide.with(root) ties the request to the root view's lifecycle.
                Glide.with(root).load(url).circleCrop().into(image)
            }
            left.addView(frame, design.createLayoutParams(design.toPxInt(42), design.toPxInt(42)).apply { leftMargin = design.toPxInt(8) })
        }
        addStacked(member, left)

        val line = View(activity)
        line.setBackgroundColor(0x1FFFE7A3)
        addStacked(member, line, 16, 1)

        addStacked(member, buildPriceRow(state), 14)
        card.addView(member, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                design.toPxInt(16),
                statusBarHeight + design.toPxInt(54),
                design.toPxInt(16),
                design.toPxInt(64)
            )
        })

        return card
    }

    /**
     * While loading, shows two pulsing placeholders with a spacer between them instead of labels
     * and price. Otherwise, each Membership case yields a top label, a bottom label and a
     * right-hand view, destructured from a Triple.
     */
    private fun buildPriceRow(state: VipPageState): View {
        val row = design.createVerticalRow()
        if (state.isLoading) {
            row.addView(makeShimmerBlock(120, 18, light = true))
            row.addView(design.createSpacer())
            row.addView(makeShimmerBlock(90, 24, light = true))
            return row
        }

        val (topLabel, bottomLabel, priceView) = when (val membership = state.membership) {
            Membership.None -> {
                // A null minPrice becomes an empty number, which buildPriceText renders as blank
                // text rather than a bare currency sign.
                val price = buildPriceText("¥", state.minPrice ?: "", "/月起")
                Triple("开通后解锁", "8 项会员功能", price)
            }
            Membership.Forever -> {
                val badge = design.createHorizontalRow(
                    4f,
                    makeIcon(R.drawable.ic_vip_crown, 16, accentTextColor),
                    design.createText(state.displayTierName, 13f, accentTextColor, 800)
                )
                Triple("有效期", "无限期", badge)
            }
            is Membership.Active -> {
                // For Active, the day count is the enlarged, colored part, framed by the
                // remaining-days prefix and suffix.
                val price = buildPriceText("剩 ", membership.daysLeft.toString(), " 天")
                Triple("有效期至", membership.until, price)
            }
        }

        addWeighted(row, design.createVerticalRow(
            2f,
            design.createText(topLabel, 12f, ShareDesign.withAlpha(titleColor, 0.65f)),
            design.createText(bottomLabel, 15f, titleColor, 700)
        ))

        // The price view is bottom-aligned so its enlarged digits sit on the baseline of the
        // labels' second line.
        row.addView(priceView, design.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.BOTTOM })
        return row
    }

    // 数字部分放大并着色；数字为空时显示空文本
    private fun buildPriceText(prefix: String, number: String, suffix: String): View {
        val text = SpannableStringBuilder()
        if (number.isNotEmpty()) {
            text.append(prefix).append(number).append(suffix)
            // The spans cover only the number, from prefix.length up to prefix.length +
            // number.length; for the currency sign prefix and "29", that is indices 1 to 3.
            text.setSpan(AbsoluteSizeSpan(design.toPxInt(22)), prefix.length, prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(accentTextColor), prefix.length, prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return design.createText(text, 13f, titleColor, 700)
    }

    /**
     * Forever members get a thank-you row instead of plans. Everyone else gets a heading (renew
     * wording for members), a row of plan cards, a no-auto-renewal note and, once loaded, the
     * coupon row.
     */
    private fun buildPlanSection(state: VipPageState): View {
        val section = design.createHorizontalRow()
        when (state.membership) {
            Membership.Forever -> {
                val thanksIcon = makeIcon(R.drawable.ic_vip_crown, 46, accentColor, 11)
                thanksIcon.background = design.createRoundedDrawable(cardColor, 15f)
                val thanksTitle = design.createText("所有会员功能永久可用", 16f, design.textPrimaryColor, 700)
                addStacked(section, design.createHorizontalRow(
                    12f,
                    thanksIcon,
                    design.createVerticalRow(
                        2f,
                        thanksTitle,
                        design.createText("感谢你一直支持好球剪辑", 12f, design.textSecondaryColor)
                    )
                ))
            }
            else -> {
                addStacked(section, design.createText(
                    if (state.isMember) "续费 / 换套餐" else "选择套餐",
                    17f,
                    design.textPrimaryColor,
                    700
                ))
                val plans = design.createVerticalRow()
                // Clipping is turned off on both levels so the best-value badge, shifted 10dp
                // above its card, is not cut off.
                plans.clipChildren = false
                section.clipChildren = false

                if (state.isLoading) {
                    // Three placeholder cards 124dp tall stand in for plans while loading; every
                    // card after the first gets a 9dp left gap.
                    repeat(3) { index ->
                        val placeholder = design.createVerticalRow(
                            8f,
                            makeShimmerBlock(40, 16),
                            makeShimmerBlock(62, 30),
                            makeShimmerBlock(54, 13)
                        )
                        placeholder.gravity = Gravity.CENTER
                        placeholder.background = design.createRoundedDrawable(design.scrimColor, 18f)
                        addWeighted(plans, placeholder, if (index == 0) 0 else 9, design.toPxInt(124))
                    }
                } else {
                    // The selected card is found by equality with state.selected; if nothing
                    // matches, no card is highlighted.
                    state.plans.forEachIndexed { index, plan ->
                        addWeighted(plans, buildPlanCard(plan, plan == state.selected), if (index == 0) 0 else 9)
                    }
                }

                addStacked(section, plans, 12)
                val noAutoRenewal = design.createHorizontalRow(
                    6f,
                    makeIcon(R.drawable.ic_vip_verified, 13, design.textSecondaryColor),
                    design.createText("一次性付费，到期不自动扣费", 12f, design.textSecondaryColor)
                )
                addStacked(section, noAutoRenewal, 12)

                val coupon = state.coupon
                // The coupon row is hidden during loading even if a coupon is present.
                if (coupon != null && !state.isLoading) {
                    addStacked(section, buildCouponRow(coupon), 12, 56)
                }
            }
        }
        return design.wrapInCard(section, 24f, 16f, 0f)
    }

    /**
     * Selected cards get the tinted fill, stroke, highlight price color and a check in the
     * bottom-right corner. The price is auto-sized between 16 and 28 pixel-converted units in a
     * 34dp-high line, so long prices shrink instead of wrapping.
     */
    private fun buildPlanCard(plan: VipPlan, selected: Boolean): View {
        val card = FrameLayout(activity)
        card.clipChildren = false
        card.background = if (selected) {
            design.createRoundedDrawable(cardColor, 18f, 1.5f, strokeColor)
        } else {
            design.createRoundedDrawable(design.scrimColor, 18f)
        }

        val secondary = if (selected) highlightColor else design.textPrimaryColor
        val priceText = SpannableStringBuilder("¥" + plan.priceText).apply {
            // Span 0..1 shrinks only the leading currency sign.
            setSpan(AbsoluteSizeSpan(design.toPxInt(15)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val content = design.createHorizontalRow()
        setPaddingDp(content, 3, 18, 3, 10)
        addStacked(content, design.createText(plan.cardName, 14f, design.textPrimaryColor, 700,
            gravity = Gravity.CENTER))
        addStacked(content, design.createText(priceText, 28f, secondary, 800,
            gravity = Gravity.CENTER).apply {
            setAutoSizeTextTypeUniformWithConfiguration(design.toPxInt(16), design.toPxInt(28), 1, 0)
        }, 6, 34)
        // A one-month plan shows a fixed label instead of a per-month price, since its per-month
        // figure would just repeat the price.
        val unitPrice = if (plan.duration == 1) "单月" else "¥" + formatPrice(plan.pricePerMonth) + "/月"
        addStacked(content, design.createText(unitPrice, 12f, design.textSecondaryColor, gravity = Gravity.CENTER), 4)
        // The saving line is left empty for the best plan, whose badge already shows it. The empty
        // text still takes its 16dp row, so all cards keep equal heights.
        val promo = plan.savePercent?.takeIf { !plan.isBest }?.let { "省${it}%" } ?: ""
        addStacked(content, design.createText(promo, 11f, highlightColor, 700, gravity = Gravity.CENTER), 6, 16)
        card.addView(content)

        if (selected) {
            val check = makeCheckBox(17, true)
            card.addView(check, FrameLayout.LayoutParams(design.toPxInt(17), design.toPxInt(17), Gravity.RIGHT or Gravity.BOTTOM).apply {
                rightMargin = design.toPxInt(7)
                bottomMargin = design.toPxInt(7)
            })
        }
        if (plan.isBest) {
            val badge = design.createText(
                "最划算 省${plan.savePercent}%", 11f, badgeColor, 800, gravity = Gravity.CENTER
            )
            badge.background = makeGradient(10, intArrayOf(0xFFFFE7A3.toInt(), 0xFFE9B44C.toInt()))
            setPaddingDp(badge, 8, 0)
            // Shifted up by half its 20dp height, so the badge straddles the card's top edge.
            badge.translationY = -design.toPxFloat(10f)
            card.addView(badge, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                design.toPxInt(20),
                Gravity.CENTER_HORIZONTAL or Gravity.TOP
            ))
        }
        card.isSelected = selected
        // Only the duration goes out; the highlight moves when render is called with the new
        // selection.
        card.setOnClickListener { selectPlan(plan.duration) }
        card.contentDescription = "${plan.cardName}，${plan.priceText}元"
        return card
    }

    /**
     * The header shows unlocked wording for members and a benefits title otherwise. Perks are
     * paired into rows with a 12dp gap above the first row and 9dp between later rows.
     */
    private fun buildPerksSection(isMember: Boolean): View {
        val block = design.createHorizontalRow()
        val header = design.createVerticalRow()
        addWeighted(header, design.createText(
            if (isMember) "你已解锁" else "会员权益", 17f, design.textPrimaryColor, 700))
        header.addView(design.createText(
            if (isMember) "8 项会员功能" else "开通后立即可用", 12f, design.textSecondaryColor))
        addStacked(block, header)

        perks.chunked(2).forEachIndexed { index, pair ->
            val row = design.createVerticalRow()
            // Each tile has weight 1 and MATCH_PARENT height, so the two tiles in a row split the
            // width and share the taller tile's height; an odd last entry would fill its row
            // alone.
            pair.forEachIndexed { sub, perk ->
                addWeighted(row, buildPerkItem(perk, isMember), if (sub == 0) 0 else 9,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            }
            addStacked(block, row, if (index == 0) 12 else 9)
        }

        return design.wrapInCard(block, 24f, 16f, 0f)
    }

    /**
     * Members see a green check in the top-right corner and no free-tier line; non-members see the
     * free-tier limit under the detail when the perk has one.
     */
    private fun buildPerkItem(perk: Perk, isMember: Boolean): View {
        val item = FrameLayout(activity)
        item.background = design.createRoundedDrawable(design.scrimColor, 16f)

        val content = design.createVerticalRow()
        content.gravity = Gravity.TOP
        setPaddingDp(content, 12, 12, 8, 12)

        val icon = makeIcon(perk.icon, 34, accentTextColor, 8)
        // Dark theme uses a flat rounded fill behind the icon; light theme uses a dark diagonal
        // gradient so the tinted icon keeps its contrast.
        if (design.isDark) {
            icon.background = design.createRoundedDrawable(0xFF2E2819.toInt(), 11f)
        } else {
            icon.background = makeGradient(11, intArrayOf(0xFF2B2B2F.toInt(), 0xFF111114.toInt()))
        }
        content.addView(icon)

        val label = design.createVerticalRow(
            2f,
            design.createText(perk.title, 14f, design.textPrimaryColor, 600),
            design.createText(perk.detail, 11f, design.textSecondaryColor, maxLines = 2)
        )
        if (!isMember && perk.free != null) {
            addStacked(label, design.createText(perk.free, 11f,
                ShareDesign.withAlpha(design.textSecondaryColor, 0.8f), maxLines = 2), 2)
        }
        addWeighted(content, label, 10)
        item.addView(content)

        if (isMember) {
            val check = design.createText("✓", 12f, 0xFF30D158.toInt(), 800)
            item.addView(check, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT or Gravity.TOP
            ).apply {
                rightMargin = design.toPxInt(9)
                topMargin = design.toPxInt(10)
            })
        }
        return item
    }

    /**
     * The amount, in fen, is formatted by formatFenToYuan, and only that part of the title is
     * colored, from valuePos to the end.
     */
    private fun buildCouponRow(coupon: VipCoupon): View {
        val row = design.createVerticalRow()
        setPaddingDp(row, 12, 0)
        row.background = design.createRoundedDrawable(ShareDesign.withAlpha(couponColor, 0.08f), 14f)

        val icon = makeIcon(R.drawable.ic_vip_ticket, 30, 0xFFFFFFFF.toInt(), 6)
        icon.background = design.createRoundedDrawable(couponColor, 9f)
        row.addView(icon)

        val label = SpannableStringBuilder("会员优惠券  ")
        val valuePos = label.length
        label.append("立减 ¥" + formatFenToYuan(coupon.amountFen))
        label.setSpan(ForegroundColorSpan(0xFFE5532A.toInt()), valuePos, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // An empty expiry string shows only the single-order wording, with no separator or date.
        val expires = if (coupon.expires.isEmpty()) "本单可用"
        else "本单可用 · ${coupon.expires} 到期"

        val title = design.createText(label, 14f, design.textPrimaryColor, 600)
        addWeighted(row, design.createVerticalRow(
            1f,
            title,
            design.createText(expires, 11f, design.textSecondaryColor)
        ), 10)

        // The switch and the whole row both call toggleCoupon; the switch starts from coupon.isOn,
        // and the new value comes back through the next render.
        val switch = design.createSwitch(coupon.isOn) {
            toggleCoupon()
        }
        switch.trackTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(couponColor, design.borderColor)
        )
        row.addView(switch)
        row.setOnClickListener { toggleCoupon() }
        return row
    }

    /**
     * Fades the title bar in over the last 40dp of a collapse distance capped at 130dp. With
     * density 1, content 2000 and viewport 800 give collapsed 130 and start 90, so scrollY 110
     * gives (110 - 90) / 40 = 0.5. With an overflow of 30, start is 0 and the fade spans the whole
     * 30; with no overflow, progress stays 0.
     */
    private fun updateHeaderState() {
        val collapsed = minOf(
            design.toPxInt(130),
            (content.height - scrollView.height).coerceAtLeast(0)
        )
        val start = (collapsed - design.toPxInt(40)).coerceAtLeast(0)
        // When collapsed is above 0, collapsed minus start is min(40dp, collapsed), which is also
        // above 0, so the division never divides by zero.
        val progress = if (collapsed == 0) 0f else (
                (scrollView.scrollY - start) / (collapsed - start).toFloat()
            ).coerceIn(0f, 1f)

        titleBar.setBackgroundColor(ShareDesign.withAlpha(design.backgroundColor, progress))
        titleView.alpha = progress

        // Only the light theme switches to dark status bar icons and a dark back arrow, from
        // halfway through the fade; the dark theme always keeps them light.
        val isLight = !design.isDark && progress >= 0.5f
        // The gate avoids creating a new BackArrow drawable on every scroll event.
        if (lightStatusBar != isLight) {
            lightStatusBar = isLight
            val color = if (isLight) design.textPrimaryColor else 0xFFFFFFFF.toInt()
            backButton.setImageDrawable(BackArrow(color, design.toPxFloat(2f)))
            WindowCompat.getInsetsController(activity.window, root)?.setAppearanceLightStatusBars(isLight)
        }
    }

    /**
     * Rebuilds the bar from scratch: a divider, a 30dp agreement line, then a 54dp action button
     * inset 16dp. Its labels, strike text, enabled flag and dialog button text come from
     * state.buildActionButton().
     */
    private fun buildBottomBar(state: VipPageState, agreed: Boolean) {
        bottomBar.removeAllViews()
        bottomBar.addView(design.createDivider())

        val agreement = design.createVerticalRow()
        agreement.gravity = Gravity.CENTER
        val check = makeCheckBox(16, agreed)
        val text = design.createHorizontalRow(
            6f,
            check,
            design.createText("已阅读并同意", 12f, design.textSecondaryColor)
        )
        // Tapping the check or its label calls toggleAgreement; the check mark updates only when
        // render passes the new agreed value.
        text.setOnClickListener { toggleAgreement() }
        text.contentDescription = if (agreed) "已同意会员服务协议" else "同意会员服务协议"
        agreement.addView(text, design.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        val terms = design.createText("《会员服务协议》", 12f, design.textPrimaryColor, 600, gravity = Gravity.CENTER)
        terms.setOnClickListener { openTerms() }
        agreement.addView(terms, design.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        addStacked(bottomBar, agreement, 6, 30)

        val btn = state.buildActionButton()
        val barText = SpannableStringBuilder(btn.title).apply {
            // The optional strike text follows two spaces and is struck through, smaller and
            // faded, from start to the end of the builder.
            btn.strike?.let {
                append("  ")
                val start = length
                append(it)
                setSpan(StrikethroughSpan(), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(design.toPxInt(14)), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ShareDesign.withAlpha(0xFFF5D78E.toInt(), 0.65f)), start, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        addStacked(bottomBar, makeActionButton(barText, btn.enabled) {
            // The agreed value is captured at build time; since render rebuilds the bar on every
            // call, it matches the value from the latest render.
            if (agreed) purchase()
            else showAgreementDialog(btn)
        }, 4, 54, 16)
        setPaddingDp(bottomBar, 0, 0, 0, 8)
    }

    /**
     * The 27dp radius is half of the 54dp height used by both callers, which gives a pill shape. A
     * disabled button gets muted text and fill, and isEnabled false also stops its click action.
     */
    private fun makeActionButton(
        text: CharSequence,
        enabled: Boolean,
        action: () -> Unit
    ) : TextView {
        val btn = design.createText(text, 18f,
            if (enabled) 0xFFF5D78E.toInt() else design.textSecondaryColor,
            800, gravity = Gravity.CENTER
        )
        btn.background = when {
            !enabled -> design.createRoundedDrawable(design.scrimColor, 27f)
            design.isDark -> design.createRoundedDrawable(design.toggleColor, 27f)
            else -> makeGradient(
                27,
                intArrayOf(0xFF2B2B2F.toInt(), 0xFF111114.toInt()),
                GradientDrawable.Orientation.TL_BR
            )
        }
        btn.setOnClickListener { action() }
        btn.isEnabled = enabled
        return btn
    }

    /**
     * The glyph is 0.73 times the box size, for example 11.68 for a 16dp box. A corner radius
     * equal to the size rounds the box fully; unchecked boxes are transparent with a border.
     */
    private fun makeCheckBox(sizeDp: Int, checked: Boolean) : TextView {
        val box = design.createText(
            if (checked) "✓" else "", sizeDp * 0.73f, 0xFFFFFFFF.toInt(), 800,
            gravity = Gravity.CENTER
        )
        box.background = if (checked) design.createRoundedDrawable(accentColor, sizeDp.toFloat())
        else design.createRoundedDrawable(0x00000000, sizeDp.toFloat(), 1.3f, design.borderColor)
        box.layoutParams = design.createLayoutParams(
            design.toPxInt(sizeDp), design.toPxInt(sizeDp)
        )
        return box
    }

    /**
     * Padding comes from setPaddingDp's defaults, so one value applies to all four sides and
     * shrinks the drawn icon within the fixed square.
     */
    private fun makeIcon(res: Int, sizeDp: Int, tint: Int, paddingDp: Int = 0): ImageView {
        val icon = ImageView(activity)
        icon.setImageResource(res)
        icon.setColorFilter(tint)
        setPaddingDp(icon, paddingDp, paddingDp)
        icon.layoutParams = design.createLayoutParams(design.toPxInt(sizeDp), design.toPxInt(sizeDp))
        return icon
    }

    /**
     * Placeholder block that pulses between full and 45% opacity, 800ms each way, repeating until
     * the view is removed. light picks a translucent white for use on the dark membership card.
     */
    private fun makeShimmerBlock(widthDp: Int, heightDp: Int, light: Boolean = false): View {
        return View(activity).apply {
            layoutParams = design.createLayoutParams(
                design.toPxInt(widthDp),
                design.toPxInt(heightDp)
            )
            background = design.createRoundedDrawable(
                if (light) 0x2EFFFFFF else design.scrimColor, 8f
            )
            startAnimation(AlphaAnimation(1f, 0.45f).apply {
                duration = 800
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            })
        }
    }

    /**
     * The radius is converted from dp; the default orientation runs from top-right to bottom-left.
     */
    private fun makeGradient(
        radiusDp: Int,
        colors: IntArray,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TR_BL
    ): GradientDrawable {
        return GradientDrawable(orientation, colors).apply {
            cornerRadius = design.toPxFloat(radiusDp.toFloat())
        }
    }

    // 右、下内边距缺省时分别取左、上的值
    private fun setPaddingDp(view: View, left: Int, top: Int, right: Int = left, bottom: Int = top) {
        view.setPadding(
            design.toPxInt(left),
            design.toPxInt(top),
            design.toPxInt(right),
            design.toPxInt(bottom)
        )
    }

    // 按权重 1 横向加入；gapDp 为左边距，height 为像素值
    private fun addWeighted(
        parent: LinearLayout,
        view: View,
        gapDp: Int = 0,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        // Zero width with weight 1 makes siblings added this way split the row's spare width
        // equally.
        val params = LinearLayout.LayoutParams(0, height, 1f)
        params.leftMargin = design.toPxInt(gapDp)
        parent.addView(view, params)
    }

    // 撑满宽度纵向加入；height 非负时按 dp 换算，inset 为左右边距
    private fun addStacked(
        parent: LinearLayout,
        view: View,
        gapDp: Int = 0,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        inset: Int = 0
    ) {
        // Negative heights are the layout constants and pass through unconverted. gapDp may be
        // negative to pull the view up over the previous sibling.
        val params = design.createLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (height >= 0) design.toPxInt(height) else height
        )
        params.setMargins(design.toPxInt(inset), design.toPxInt(gapDp), design.toPxInt(inset), 0)
        parent.addView(view, params)
    }
}
