/*
 * Builds the pages of a ViewPager of recent matches. Every page has a glow backdrop, and the
 * adapter chooses one of three layouts: a loading label, a first-use placeholder with three
 * numbered steps, or a match page with badge, title, score and a play button that sends a "detail"
 * action. On a match page, Glide loads a cover into the background. The shade and fade overlays
 * stay hidden until that image arrives. Each page's root view is also its key, which destroyItem
 * removes.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget

internal class MatchPagerAdapter(
    private val matches: List<DashboardMatch>,
    private val views: DashboardViews,
    private val loading: Boolean
) : PagerAdapter() {
    /**
     * Never returns 0, so an empty list still yields one page (loading or placeholder); three
     * matches give 3 pages.
     */
    override fun getCount(): Int = maxOf(1, matches.size)

    /**
     * instantiateItem returns the root view itself as the page key, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With an empty list, position 0 gives null, which routes to the loading or placeholder
        // branch below.
        val match = matches.getOrNull(position)
        val root = FrameLayout(views.context).apply { clipChildren = false }
        val bg = FrameLayout(views.context)
        bg.addView(WelcomeGlow(views.context, views.bgColor), views.makeLayoutParams(views.fillSize, views.fillSize))
        root.addView(bg, views.makeLayoutParams(views.fillSize, views.fillSize))
        val sportIcons = views.buildSportIcons()
        // A view can have only one parent, so sportIcons goes on root here or, when there is no
        // match and nothing is loading, into the placeholder column below.
        if (match != null || loading) {
            root.addView(sportIcons, views.makeLayoutParams(views.fillSize, views.wrapSize, left = 20, top = views.statusInset + 58, right = 20))
        }
        // Loading page: icons plus a label, returned early with no cover or play button.
        if (match == null && loading) {
            val reading = views.makeLabel("正在读取比赛…")
            root.addView(reading, views.makeLayoutParams(views.wrapSize, 24, Gravity.BOTTOM or Gravity.LEFT, left = 20, bottom = 96))
            container.addView(root)
            return root
        }
        if (match == null) {
            val placeholder = views.newColumn().apply {
                clipChildren = false
                addView(sportIcons)
                views.addSpacer(this, 18)
                addView(views.makeText("记录你的第一场球", 32, views.onPrimaryColor, bold = true))
                views.addSpacer(this, 4)
                addView(views.makeText("篮球、足球、羽毛球……架好手机就能录", 14, 0xCCFFFFFF.toInt()))
                views.addSpacer(this, 14)
                val steps = views.newRow()
                // A "›" separator goes before every step except the first, so three steps get two
                // separators.
                listOf("架好手机", "喊口令记高光", "自动出集锦").forEachIndexed { index, step ->
                    if (index > 0) {
                        views.addSpacer(steps, 6)
                        steps.addView(views.makeText("›", 13, 0x73FFFFFF, bold = true))
                        views.addSpacer(steps, 6)
                    }
                    val dot = views.makeText((index + 1).toString(), 11, views.onPrimaryColor, bold = true).apply {
                        gravity = Gravity.CENTER
                        background = views.makeCardDrawable(0x38FFFFFF, 9, 0)
                    }
                    steps.addView(dot, views.makeWeightLayoutParams(18, 18))
                    views.addSpacer(steps, 5)
                    steps.addView(views.makeText(step, 13, 0xE6FFFFFF.toInt(), bold = true))
                }
                addView(steps)
            }
            root.addView(placeholder, views.makeLayoutParams(views.fillSize, views.wrapSize, Gravity.BOTTOM, left = 20, right = 20, bottom = 92))
            container.addView(root)
            return root
        }
        // Starts invisible and is shown only once a cover drawable arrives, so the shade and
        // bottom fade never sit over an empty backdrop.
        val colorWrap = FrameLayout(views.context).apply { visibility = View.INVISIBLE }
        val cover = ImageView(views.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        bg.addView(cover, views.makeLayoutParams(views.fillSize, views.fillSize))
        colorWrap.addView(views.makeShade(), views.makeLayoutParams(views.fillSize, views.fillSize))
        // Masking with 0x00FFFFFF keeps bgColor's RGB but zeroes its alpha, so this 68-high band
        // fades from transparent to solid page colour.
        colorWrap.addView(View(views.context).apply { background = views.makeGradient(views.bgColor and 0x00FFFFFF, views.bgColor, 0, GradientDrawable.Orientation.TOP_BOTTOM) }, views.makeLayoutParams(views.fillSize, 68, Gravity.BOTTOM))
        root.addView(colorWrap, views.makeLayoutParams(views.fillSize, views.fillSize))
        val info = views.newColumn()
        val data = match.json
        // optString returns "" for missing keys, so a match without "when" still gets a badge,
        // starting with " · ".
        val meta = "${data.optString("when")} · ${views.getSceneLabel(data.optString("scene"))}"
        val badge = views.makeLabel("● $meta")
        info.addView(badge, views.makeWeightLayoutParams(views.wrapSize, 24))
        views.addSpacer(info, 8)
        info.addView(views.makeText(data.optString("title"), 30, views.onPrimaryColor, bold = true))
        views.addSpacer(info, 4)
        // buildScoreRow may return null, and then no score row is added.
        val score = views.buildScoreRow(data, 34)
        if (score != null) info.addView(score)
        val playDisc = FrameLayout(views.context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(views.onPrimaryColor)
            }
            elevation = views.toDp(8).toFloat()
        }
        playDisc.addView(views.makeIcon("tri", 22, -15658216), FrameLayout.LayoutParams(views.toDp(22), views.toDp(22), Gravity.CENTER).apply {
            leftMargin = views.toDp(3)
        })
        views.bindClick(playDisc, "看集锦") {
            views.onAction("detail", match.folder.name)
        }
        // The right margin of 88 leaves room for the 54-wide play disc and its right margin of 20
        // (54+20=74).
        root.addView(info, views.makeLayoutParams(views.fillSize, views.wrapSize, Gravity.BOTTOM, left = 20, right = 88, bottom = 76))
        root.addView(playDisc, views.makeLayoutParams(54, 54, Gravity.BOTTOM or Gravity.RIGHT, right = 20, bottom = 94))
        // When no cover is picked, colorWrap stays invisible and the sport icons remain visible.
        val coverUrl = views.pickCoverVideo(match)
        if (coverUrl != null) {
            Glide.with(cover)
                .load(coverUrl)
                .centerCrop()
                .into(object : DrawableImageViewTarget(cover) {
                    // Also called with null when the target is cleared, which restores the
                    // no-cover state. With an image, the icons go GONE and the info block's bottom
                    // margin moves from 76 to 96.
                    override fun setResource(resource: Drawable?) {
                        super.setResource(resource)
                        val ready = resource != null
                        colorWrap.visibility = if (ready) View.VISIBLE else View.INVISIBLE
                        sportIcons.visibility = if (ready) View.GONE else View.VISIBLE
                        info.layoutParams = views.makeLayoutParams(views.fillSize, views.wrapSize, Gravity.BOTTOM, left = 20, right = 88, bottom = if (ready) 96 else 76)
                    }
                }.clearOnDetach())
        }
        container.addView(root)
        return root
    }

    /**
     * obj is the root that instantiateItem added, so removing it undoes that call.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
