/*
 * Shows a circle's reward rank from a single load, one row per RewardLogBean. Each row has the
 * rank number, avatar, name and numbers value, and a tap opens that user's personal center.
 */
package com.ellevan.abcplus.modules.circle.rank

import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.RewardLogBean
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.UserAvatarView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class RewardRankFragment : TSListFragment<RewardRankContract.Presenter, RewardLogBean>(), RewardRankContract.View {

    override val circleId: Long
        get() = arguments?.getLong(RewardRankActivity.BUNDLE_CIRCLE_ID) ?: 0L

    override fun setCenterTitle(): String = getString(R.string.reward_rank_title)

    /**
     * Loading more is off, so the single request returns the whole list.
     */
    override fun isLoadingMoreEnable(): Boolean = false

    override fun getAdapter(): RecyclerView.Adapter<*> =
        object : CommonAdapter<RewardLogBean>(context, R.layout.item_reward_rank, mListDatas) {
            override fun convert(holder: ViewHolder, log: RewardLogBean, position: Int) {
                // The rank is position plus one, so the first row reads 1.
                holder.setText(R.id.tv_rank, (position + 1).toString())
                ImageUtils.loadUserHead(log.userInfoBean, holder.getView<UserAvatarView>(R.id.iv_headpic), false)
                holder.setText(R.id.tv_name, log.userInfoBean?.name ?: "")
                holder.setText(R.id.tv_handle, log.numbers.toString())
                holder.convertView.setOnClickListener { PersonalCenterFragment.startToPersonalCenter(mContext, log.userInfoBean) }
            }
        }
}
