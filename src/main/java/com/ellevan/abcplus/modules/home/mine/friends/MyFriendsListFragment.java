/*
 * Shows the current user's friend list page: the base list fragment pages rows through the
 * presenter, and this class supplies the row adapter and the page title.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.TSListFragment;

/**
 * 我的好友：互相关注的用户，点头像进主页，点聊天图标开聊。
 */
public class MyFriendsListFragment extends TSListFragment<MyFriendsListContract.Presenter, UserInfoBean>
        implements MyFriendsListContract.View {

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter shares mListDatas and the presenter with the base list, so the rows it draws
        // are the ones the presenter loads.
        return new MyFriendsListAdapter(getContext(), mListDatas, mPresenter);
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.my_friends);
    }
}
