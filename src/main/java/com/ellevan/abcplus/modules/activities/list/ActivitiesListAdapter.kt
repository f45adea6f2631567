/*
 * Binds one activity record into an item_activities_list row and wires the row's join button.
 * convert() fills in the cover, category, title, date, location and cost. It then sets the
 * button's text, colour and icon from the joined flag, and overrides them when the activity is the
 * viewer's own. Button clicks are throttled. Unless the activity is the viewer's own or the
 * fragment's tourist check returns true, a click opens a chat with the organiser. The payload
 * overload rebinds only on full updates.
 */
package com.ellevan.abcplus.modules.activities.list

import android.annotation.SuppressLint

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.modules.chat.ChatActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.common.utils.UIUtils
import com.zhy.adapter.recyclerview.base.IItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

class ActivitiesListAdapter(val activitiesListFragment: ActivitiesListFragment) : IItemViewDelegate<ActivitiesBean> {
    override fun getItemViewLayoutId(): Int = R.layout.item_activities_list

    /**
     * Matches every item, whatever its position.
     */
    override fun isForViewType(item: ActivitiesBean?, position: Int): Boolean = true

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder, data: ActivitiesBean?, lastT: ActivitiesBean?, position: Int, itemCounts: Int) {
        // A null record only writes a deleted-activity message into the title. The other views
        // keep whatever a recycled holder last showed.
        if (data == null) {
            holder.setText(R.id.tv_activit_title, R.string.activities_had_deleted)
            return
        }
        ImageUtils.loadImageDefault(holder.getImageViwe(cn.goodball.cut.R.id.iv_activities_cover), data.avatar?.url)
        holder.setText(R.id.tv_activit_category, data.category?.name)
        holder.setText(R.id.tv_activit_title, data.title)
        // When the date holds a midnight time part, that part is removed and the rest is trimmed.
        // Any other time is kept as it is.
        holder.setText(R.id.tv_activit_time, data.date.replace("00:00:00", "").trim())
        // Joins area and address with a space. With only an address, the text starts with a space.
        // With neither, it is empty.
        var area = ""
        if (!data.area.isNullOrEmpty()) {
            area += data.area
        }
        if (!data.address.isNullOrEmpty()) {
            area += " ${data.address}"
        }
        holder.setText(R.id.tv_activit_address, area)
        // A positive expense shows the converted price followed by the yuan and qi strings. Zero
        // or a negative value shows the free label.
        if (data.expense > 0) {
            holder.setText(R.id.tv_activit_cost, "${ShopUtils.convertPriceToStr(holder.convertView.context, data.expense)}" +
                    "${holder.convertView.resources.getString(R.string.yuan)}${holder.convertView.resources.getString(R.string.qi)}")
        } else {
            holder.setText(R.id.tv_activit_cost, R.string.free)
        }
        if (data.isWantJoin) {
            holder.setText(R.id.tv_activities_join, R.string.has_joined)
            holder.setTextColor(R.id.tv_activities_join, ContextCompat.getColor(holder.convertView.context, R.color.colorW3))
            holder.getTextView(R.id.tv_activities_join).setCompoundDrawables(null, UIUtils.getCompoundDrawables(holder.convertView.context, R.mipmap.ico_activity_joined), null, null)
        } else {
            holder.setText(R.id.tv_activities_join, R.string.want_join)
            holder.setTextColor(R.id.tv_activities_join, ContextCompat.getColor(holder.convertView.context, R.color.activities_join_color))
            holder.getTextView(R.id.tv_activities_join).setCompoundDrawables(null, UIUtils.getCompoundDrawables(holder.convertView.context, R.mipmap.ico_activity_join), null, null)
        }

        // For the viewer's own activity, the button shows the want-join text but uses the joined
        // colour and icon. This replaces whichever branch ran above.
        val isSelf = data.user_id == AppApplication.getCurrentUserId()
        if (isSelf) {
            holder.setText(R.id.tv_activities_join, R.string.want_join)
            holder.setTextColor(R.id.tv_activities_join, ContextCompat.getColor(holder.convertView.context, R.color.colorW3))
            holder.getTextView(R.id.tv_activities_join).setCompoundDrawables(null, UIUtils.getCompoundDrawables(holder.convertView.context, R.mipmap.ico_activity_joined), null, null)
        }

        // throttleFirst passes the first click and drops any further clicks for one second.
        RxView.clicks(holder.getTextView(R.id.tv_activities_join))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    when {
                        // The own-activity check comes first, so the tourist check never runs for
                        // the viewer's own activities.
                        isSelf -> return@subscribe // 自己不用评论和参加
                        activitiesListFragment.checkTourist() -> return@subscribe
                        // A joined user gets a plain chat. Otherwise the chat is opened with this
                        // activity record attached.
                        data.isWantJoin -> ChatActivity.startChatActivity(holder.convertView.context, data.user_id.toString(), 1)
                        else -> ChatActivity.startChatActivityWithActivities(holder.convertView.context, data.user_id.toString(), 1, data) // 跳转即使聊天
                    }
                }
    }

    /**
     * A non-empty payload list skips rebinding entirely. A NullPointerException during the full
     * bind is caught and printed, so it does not propagate.
     */
    override fun convert(holder: ViewHolder, data: ActivitiesBean?, lastT: ActivitiesBean?, position: Int, itemCounts: Int, payloads: MutableList<Any>) {
        try {
            if (payloads.isEmpty()) {
                convert(holder, data, lastT, position, itemCounts)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
