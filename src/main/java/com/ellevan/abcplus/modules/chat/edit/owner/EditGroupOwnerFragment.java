/*
 * Lists a group's members other than its owner and filters them as the search text changes. A
 * tapped member is passed with the group to the presenter to become the owner. The group arrives
 * serialized in the arguments. mShown and the adapter are filled together, so one list position
 * indexes both. On success the group returns to the calling activity as its result, and the
 * activity finishes.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.TSFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group but its owner, narrowed by the search box; the chosen one becomes the
 * owner and the group goes back to the caller under BUNDLE_GROUP_DATA.
 */
public class EditGroupOwnerFragment extends TSFragment<EditGroupOwnerContract.Presenter> implements EditGroupOwnerContract.View {

    public static final String BUNDLE_GROUP_DATA = "group_data";

    public AppCompatEditText mEditSearchFriends;
    public TextView mTvCancel;
    public ListView mLvMembers;

    public ChatGroupBean mChatGroupBean;
    /**
     * Members in the same order as the adapter's names; the click handler maps a list position to
     * a member through it, so both must be cleared and added in step.
     */
    public final List<UserInfoBean> mShown = new ArrayList<>();
    public ArrayAdapter<String> mAdapter;

    public EditGroupOwnerFragment withArguments(Bundle bundle) {
        setArguments(bundle);
        return this;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_edit_group_owner;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        // Read once here; showMembers and the click handler both use this group.
        mChatGroupBean = (ChatGroupBean) getArguments().getSerializable(BUNDLE_GROUP_DATA);
        mLvMembers = rootView.findViewById(R.id.lv_group_members);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mLvMembers.setAdapter(mAdapter);
        mLvMembers.setOnItemClickListener((parent, view, position, id) ->
                mPresenter.updateGroupOwner(mChatGroupBean, mShown.get(position)));
        mEditSearchFriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces around the query do not narrow the list.
                showMembers(s.toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
        // An empty key matches every name, because contains("") is true, so every member but the
        // owner is listed.
        showMembers("");
    }

    /** The members but the owner whose names hold key. */
    public void showMembers(String key) {
        mShown.clear();
        mAdapter.clear();
        for (UserInfoBean member : mChatGroupBean.getAffiliations()) {
            // Matching is a case-sensitive substring test: key "an" keeps "Dan" but drops "Anna".
            if (member.getUser_id() == mChatGroupBean.getOwner() || !member.getName().contains(key)) {
                continue;
            }
            mShown.add(member);
            mAdapter.add(member.getName());
        }
    }

    @Override
    public void updateGroupOwnerSuccess(ChatGroupBean chatGroupBean) {
        // The changed group goes back under the same key it came in by, with RESULT_OK, for the
        // caller's onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_GROUP_DATA, chatGroupBean);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            getActivity().finish();
        }
    }
}
