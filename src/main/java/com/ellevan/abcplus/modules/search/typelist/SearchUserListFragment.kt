/*
 * Lists the users matching a search key, with a follow button on each row. onCreate builds the
 * presenter through Dagger. The container's key goes to mPresenter.searchUser. The adapter draws
 * straight from mListDatas. A follow click asks the presenter to follow or unfollow, passing the
 * row position. The presenter reports back through upDateFollowFansState with that position, and
 * the row is redrawn.
 */
package com.ellevan.abcplus.modules.search.typelist

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.modules.findsomeone.search.name.DaggerSearchSomeOneComponent
import com.ellevan.abcplus.modules.findsomeone.search.name.SearchSomeOneContract
import com.ellevan.abcplus.modules.findsomeone.search.name.SearchSomeOnePresenterModule
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.search.ISearchListener
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.base.TSListFragment
import com.evratix.baseproject.widget.UserAvatarView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The users whose name matches the search key, with a follow button each; a row opens the user.
 */
class SearchUserListFragment : TSListFragment<SearchSomeOneContract.Presenter, UserInfoBean>(),
        SearchSomeOneContract.View, ISearchListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so mPresenter is set before the base class's
        // onCreate and before any view exists.
        DaggerSearchSomeOneComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(SearchSomeOnePresenterModule(this))
                .build()
                .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun showToolbar(): Boolean = false

    /**
     * The list stays empty until a key is typed.
     */
    override fun autoLoadInitData(): Boolean = false

    override fun onEditChanged(str: String?) {
        // Null becomes "" and the key is trimmed, so "  ann " is sent as "ann". Unlike the other
        // pages, a blank key is still sent, and there is no presenter check, since injection
        // happened in onCreate.
        mPresenter.searchUser(str?.trim() ?: "")
    }

    override fun onSearchReset() {
        // Empties the list and redraws it. No key is kept here to forget.
        mListDatas.clear()
        refreshData()
    }

    /**
     * Redraws only the row at the position the presenter passed back.
     */
    override fun upDateFollowFansState(position: Int) {
        refreshData(position)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // The adapter wraps mListDatas itself, so the base list's changes show after each refresh.
        return object : CommonAdapter<UserInfoBean>(requireContext(), R.layout.item_find_some_list, mListDatas) {
            override fun convert(holder: ViewHolder, user: UserInfoBean, position: Int) {
                val follow = holder.getView<CheckBox>(R.id.iv_user_follow)
                // For example, isFollower true gives a checked box labelled "followed", and false
                // gives "add_follow".
                follow.isChecked = user.isFollower
                follow.setText(if (user.isFollower) R.string.followed else R.string.add_follow)
                // The row of the signed-in user hides its own follow button.
                follow.visibility = if (user.user_id == AppApplication.getCurrentUserId()) View.GONE else View.VISIBLE
                follow.setOnClickListener {
                    // The choice goes by isFollower on this row's bean, and the position lets the
                    // presenter name the row to redraw.
                    if (user.isFollower) mPresenter.cancleFollowUser(position, user) else mPresenter.followUser(position, user)
                }
                holder.setText(R.id.tv_name, user.name)
                // A null or empty intro shows the default text.
                holder.setText(R.id.tv_user_signature, if (user.intro.isNullOrEmpty()) getString(R.string.intro_default) else user.intro)
                ImageUtils.loadCircleUserHeadPic(user, holder.getView<UserAvatarView>(R.id.iv_headpic))
                holder.convertView.setOnClickListener { PersonalCenterFragment.startToPersonalCenter(context, user) }
            }
        }
    }

    companion object {
        fun newInstance(): SearchUserListFragment = SearchUserListFragment()
    }
}
