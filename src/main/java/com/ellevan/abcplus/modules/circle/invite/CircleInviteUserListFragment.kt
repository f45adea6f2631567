/*
 * Lists users with an invite button on each row. A tap records the row's user in pending under its
 * position and asks the presenter to invite. On success, inviteSuccess moves that user's id into
 * invited, which the adapter reads to show the invited label and disable the button. Both
 * collections live only as long as this fragment.
 */
package com.ellevan.abcplus.modules.circle.invite

import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.UserAvatarView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class CircleInviteUserListFragment : TSListFragment<CircleInviteUserListContract.Presenter, UserInfoBean>(),
    CircleInviteUserListContract.View {

    private val invited = HashSet<Long>()

    private val pending = HashMap<Int, UserInfoBean>()

    override val circleId: Long
        get() = arguments?.getParcelable<CircleListBean>(CircleInviteUserListActivity.BUNDLE_CIRCLE)?.id ?: 0L

    override fun setCenterTitle(): String = getString(R.string.circle_invite_title)

    override fun getAdapter(): RecyclerView.Adapter<*> =
        object : CommonAdapter<UserInfoBean>(context, R.layout.item_circle_invite_user, mListDatas) {
            override fun convert(holder: ViewHolder, user: UserInfoBean, position: Int) {
                ImageUtils.loadUserHead(user, holder.getView<UserAvatarView>(R.id.iv_headpic), false)
                holder.setText(R.id.tv_name, user.name)
                val done = invited.contains(user.user_id)
                holder.setText(R.id.tv_handle, getString(if (done) R.string.circle_invited else R.string.invite))
                holder.getView<android.view.View>(R.id.tv_handle).isEnabled = !done
                holder.getView<android.view.View>(R.id.tv_handle).setOnClickListener {
                    // Stored before the call so the entry exists when inviteSuccess looks it up. A
                    // second tap on the same row replaces it.
                    pending[position] = user
                    mPresenter.invite(position, user)
                }
            }
        }

    override fun inviteSuccess(position: Int) {
        val user = pending.remove(position) ?: return
        invited.add(user.user_id)
        // The row is found again by user id rather than by the old position, and it is skipped
        // when the user is no longer in the list.
        val index = mListDatas.indexOfFirst { it.user_id == user.user_id }
        if (index >= 0) refreshData(index)
        showSnackSuccessMessage(getString(R.string.circle_invited))
    }
}
