/*
 * Shows the followed users as rows of avatar and name; tapping a row ends the picker with that
 * user as its result.
 */
package com.ellevan.abcplus.modules.aaaat

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.UserAvatarView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class AtUserFragment : TSListFragment<AtUserContract.Presenter, UserInfoBean>(), AtUserContract.View {

    override fun setCenterTitle(): String = getString(R.string.at_user_title)

    /**
     * The adapter binds mListDatas, the list the base fragment fills from the presenter's pages.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> =
        object : CommonAdapter<UserInfoBean>(context, R.layout.item_at_user, mListDatas) {
            override fun convert(holder: ViewHolder, user: UserInfoBean, position: Int) {
                ImageUtils.loadUserHead(user, holder.getView<UserAvatarView>(R.id.iv_headpic), false)
                holder.setText(R.id.tv_name, user.name)
                // On tap the activity returns RESULT_OK with the user and closes; leaving by back
                // instead gives RESULT_CANCELED with no user.
                holder.convertView.setOnClickListener {
                    // The cast picks putExtra's Parcelable overload, so UserInfoBean has to be
                    // Parcelable or the tap throws.
                    mActivity.setResult(Activity.RESULT_OK, Intent().putExtra(AtUserActivity.BUNDLE_AT_USER, user as Parcelable))
                    mActivity.finish()
                }
            }
        }
}
