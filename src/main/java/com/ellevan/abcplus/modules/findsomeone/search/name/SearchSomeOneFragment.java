/*
 * Search screen for people. initData loads the recommended users. Each edit of the search box
 * trims the text, shows the recommended label only while the key is empty, and asks the presenter
 * to search with that key. Results land in the base list, whose rows are bound by the adapter
 * built here; the follow button goes to the presenter and a row tap opens the user's page. A
 * follow change reported by the presenter refreshes only the affected row.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.edittext.DeleteEditText;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Search people by name: while the box is empty the recommended users show; a row follows its
 * user or opens the user's page.
 */
public class SearchSomeOneFragment extends TSListFragment<SearchSomeOneContract.Presenter, UserInfoBean>
        implements SearchSomeOneContract.View {

    public DeleteEditText mFragmentInfoSearchEdittext;
    public RelativeLayout mFragmentInfoSearchContainer;
    public TextView mTvSearchCancel;
    public TextView mRecommentUser;
    public View mLlContainer;

    public static SearchSomeOneFragment newInstance(Bundle bundle) {
        SearchSomeOneFragment fragment = new SearchSomeOneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_search_someone;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mFragmentInfoSearchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change searches, including clearing: "  " trims to "", which shows the
                // label and calls searchUser("").
                String key = s.toString().trim();
                mRecommentUser.setVisibility(TextUtils.isEmpty(key) ? View.VISIBLE : View.GONE);
                mPresenter.searchUser(key);
            }
        });
    }

    @Override
    protected void initData() {
        mPresenter.getRecommentUser();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fragment_search_cancle) {
            // Clearing the text fires the watcher, so the search falls back to the empty key.
            mFragmentInfoSearchEdittext.setText("");
        } else if (id == R.id.fragment_search_back) {
            getActivity().finish();
        }
    }

    @Override
    public void upDateFollowFansState(int position) {
        refreshData(position);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommonAdapter<UserInfoBean>(getContext(), R.layout.item_find_some_list, mListDatas) {
            @Override
            protected void convert(ViewHolder holder, UserInfoBean user, int position) {
                CheckBox follow = holder.getView(R.id.iv_user_follow);
                // The checked state and the label both follow isFollower, and a refreshed row is
                // bound again, so both track the bean.
                follow.setChecked(user.isFollower());
                follow.setText(user.isFollower() ? R.string.followed : R.string.add_follow);
                // Hidden on the row whose user id equals the current user's id.
                follow.setVisibility(user.getUser_id() == AppApplication.getCurrentUserId() ? View.GONE : View.VISIBLE);
                follow.setOnClickListener(v -> {
                    // The direction is decided from the bean at click time, while position is the
                    // one captured at this bind.
                    if (user.isFollower()) {
                        mPresenter.cancleFollowUser(position, user);
                    } else {
                        mPresenter.followUser(position, user);
                    }
                });
                holder.setText(R.id.tv_name, user.getName());
                // An empty or null intro shows the default intro text instead.
                holder.setText(R.id.tv_user_signature, TextUtils.isEmpty(user.getIntro()) ? getString(R.string.intro_default) : user.getIntro());
                ImageUtils.loadCircleUserHeadPic(user, (UserAvatarView) holder.getView(R.id.iv_headpic));
                // A tap on the row outside the follow button opens that user's personal page.
                holder.getConvertView().setOnClickListener(v -> PersonalCenterFragment.startToPersonalCenter(getContext(), user));
            }
        };
    }
}
