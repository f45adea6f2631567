/*
 * Binds a list of tutorial JSON objects to fixed-size cards in a RecyclerView. Each holder is an
 * empty column from DashboardViews, and onBindViewHolder rebuilds it every time: a cover with
 * image, dark bottom fade and play badge, then a title of up to two lines. Tapping a card sends a
 * "tutorial" action with the item's id.
 */
package com.ellevan.abcplus.modules.home.dashboard

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

internal class TutorialAdapter(
    private val items: List<JSONObject>,
    private val views: DashboardViews,
    private val cardWidth: Int,
    private val cardHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder starts empty because all card content is built in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = views.newColumn()
        return object : RecyclerView.ViewHolder(holder) {}
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val holder = holder.itemView as LinearLayout
        // Recycled holders still carry the previous card's views, so they are cleared before
        // rebuilding.
        holder.removeAllViews()
        // The card is taller than the cover by 47; for example, cardHeight 120 gives toDp(167).
        holder.layoutParams = RecyclerView.LayoutParams(
            views.toDp(cardWidth),
            views.toDp(cardHeight + 47)
        ).apply {
            // Only the last card has no gap; with 5 items, positions 0 to 3 get a right margin of
            // 12.
            rightMargin = if (position < items.size - 1) views.toDp(12) else 0
        }

        val cover = FrameLayout(views.context)
        views.setCardBackground(cover, 0xFF323748.toInt(), 16)
        val image = views.makeCover(null)
        views.loadImage(item.optString("img"), image)
        cover.addView(image, views.makeLayoutParams(views.fillSize, views.fillSize))
        cover.addView(
            View(views.context).apply {
                background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, 0x8C000000.toInt()))
            },
            views.makeLayoutParams(views.fillSize, views.fillSize)
        )
        val play = FrameLayout(views.context).apply {
            background = views.makeCardDrawable(0x4D000000, 14, 0x40FFFFFF)
        }
        play.addView(views.makeIcon("tri", 11, views.onPrimaryColor), FrameLayout.LayoutParams(views.toDp(11), views.toDp(11), android.view.Gravity.CENTER).apply {
            leftMargin = views.toDp(1)
        })
        cover.addView(play, views.makeLayoutParams(28, 28, android.view.Gravity.BOTTOM or android.view.Gravity.LEFT, left = 8, bottom = 8))
        holder.addView(cover, views.makeWeightLayoutParams(views.fillSize, cardHeight))
        views.addSpacer(holder, 6)
        holder.addView(
            views.makeText(item.optString("title").ifBlank { "视频教程" }, 13, views.textColor, bold = true, maxLines = 2).apply {
                views.setPaddingDp(this, 4, 0, 4, 0)
            }
        )
        // A missing "id" reaches onAction as "", since optString returns "" then.
        views.bindClick(holder, "视频教程") {
            views.onAction("tutorial", item.optString("id"))
        }
    }
}
