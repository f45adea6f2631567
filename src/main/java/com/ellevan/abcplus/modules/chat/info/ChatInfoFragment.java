/*
 * Reads the conversation id and type from its arguments. A single chat shows a create-group
 * button. A group is fetched through the presenter, and setGroupInfo fills in the name, owner and
 * member count. The management entry appears only for the group's owner and opens
 * GroupManagerActivity with the loaded group.
 */
package com.ellevan.abcplus.modules.chat.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.modules.chat.ChatActivity;
import com.ellevan.abcplus.modules.chat.edit.manager.GroupManagerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerFragment;
import com.evratix.baseproject.base.TSFragment;
import com.hyphenate.easeui.EaseConstant;

/**
 * A user's conversation offers to start a group with them; a group's shows its name, owner and
 * size, and its owner's management.
 */
public class ChatInfoFragment extends TSFragment<ChatInfoContract.Presenter> implements ChatInfoContract.View {

    public TextView mTvName;
    public TextView mTvOwner;
    public View mCreateGroup;
    public View mGroupManager;
    /**
     * The id from EXTRA_USER_ID is the other user's id in a single chat and the group id in a
     * group chat; it is sent as memberId or groupId.
     */
    public String mChatId;
    /**
     * Null until the first setGroupInfo; onResume uses it to tell whether a group has been loaded.
     */
    public ChatGroupBean mChatGroupBean;

    public static ChatInfoFragment newInstance(Bundle bundle) {
        ChatInfoFragment fragment = new ChatInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_chat_info;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.chat_info);
    }

    public boolean isGroup() {
        // A missing chat type counts as a single chat, so only an explicit CHATTYPE_GROUP makes
        // this a group.
        return getArguments().getInt(ChatActivity.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE) == EaseConstant.CHATTYPE_GROUP;
    }

    @Override
    protected void initView(View rootView) {
        mChatId = getArguments().getString(ChatActivity.EXTRA_USER_ID);
        mTvName = rootView.findViewById(R.id.tv_chat_info_name);
        mTvOwner = rootView.findViewById(R.id.tv_chat_info_owner);
        mCreateGroup = rootView.findViewById(R.id.bt_chat_create_group);
        mGroupManager = rootView.findViewById(R.id.ll_chat_group_manager);
        mTvName.setText(mChatId);
        mCreateGroup.setVisibility(isGroup() ? View.GONE : View.VISIBLE);
        // Hidden until setGroupInfo finds the current user as owner, which also means
        // mChatGroupBean is set before the entry can be tapped.
        mGroupManager.setVisibility(View.GONE);
        mCreateGroup.setOnClickListener(v -> mPresenter.createGroup(getString(R.string.chat_group_default_name), mChatId));
        mGroupManager.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), GroupManagerActivity.class);
            intent.putExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA, mChatGroupBean);
            startActivity(intent);
        });
    }

    @Override
    protected void initData() {
        if (isGroup()) {
            mPresenter.getGroupInfo(mChatId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a group already loaded, so a resume before the first answer adds no fetch to
        // the one initData starts; later resumes, such as a return from the management screen,
        // reload owner and members.
        if (isGroup() && mPresenter != null && mChatGroupBean != null) {
            mPresenter.getGroupInfo(mChatId);
        }
    }

    @Override
    public void setGroupInfo(ChatGroupBean chatGroupBean) {
        mChatGroupBean = chatGroupBean;
        mTvName.setText(chatGroupBean.getName());
        // Example: owner 12 with 5 affiliations fills the format with "12" and 5; the owner is
        // shown by id, not by name.
        mTvOwner.setText(getString(R.string.chat_group_owner_format, String.valueOf(chatGroupBean.getOwner()),
                chatGroupBean.getAffiliations().size()));
        mGroupManager.setVisibility(chatGroupBean.getOwner() == AppApplication.getCurrentUserId() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void createGroupSuccess(ChatGroupBean chatGroupBean) {
        ChatActivity.startChatActivity(getContext(), String.valueOf(chatGroupBean.getId()), EaseConstant.CHATTYPE_GROUP);
        getActivity().finish();
    }
}
