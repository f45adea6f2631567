/*
 * Offers a group's settings: blocking its messages and handing the group to another owner. The
 * switch writes a preference boolean under SP_BLOCK_PREFIX plus the group id, and TSEMHyphenate
 * checks that same key to drop the group's incoming messages. An owner change opens
 * EditGroupOwnerActivity for a result and passes the returned group to the presenter. updateGroup
 * keeps the group and sets it as this activity's result.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerActivity;
import com.ellevan.abcplus.modules.chat.edit.owner.EditGroupOwnerFragment;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.SharePreferenceUtils;

/**
 * The owner's settings of a group: block its messages, and hand the group to another member.
 */
public class GroupManagerFragment extends TSFragment<GroupManagerContract.Presenter> implements GroupManagerContract.View {

    public static final int REQUEST_CHANGE_OWNER = 1001;
    /**
     * The key format, prefix plus group id, must match in both places. Blocking is stored only in
     * this app's preferences.
     */
    public static final String SP_BLOCK_PREFIX = "group_block_message_";

    public SwitchCompat mScOpen;
    public ChatGroupBean mChatGroupBean;

    public static GroupManagerFragment newInstance(Bundle bundle) {
        GroupManagerFragment fragment = new GroupManagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_group_manager;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.group_manager);
    }

    @Override
    protected void initView(View rootView) {
        // The arguments must hold the group under BUNDLE_GROUP_DATA; without it, getId on the next
        // line fails.
        mChatGroupBean = (ChatGroupBean) getArguments().getSerializable(EditGroupOwnerFragment.BUNDLE_GROUP_DATA);
        String key = SP_BLOCK_PREFIX + mChatGroupBean.getId();
        mScOpen.setChecked(SharePreferenceUtils.getBoolean(getContext(), key));
        // Each toggle is saved at once, so the next message read already honours the new value.
        mScOpen.setOnCheckedChangeListener((button, checked) -> SharePreferenceUtils.saveBoolean(getContext(), key, checked));
    }

    @Override
    protected void initData() {
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ll_change_owner) {
            Intent intent = new Intent(getActivity(), EditGroupOwnerActivity.class);
            intent.putExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA, mChatGroupBean);
            startActivityForResult(intent, REQUEST_CHANGE_OWNER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without data, are ignored, so the current group is left
        // unchanged.
        if (requestCode == REQUEST_CHANGE_OWNER && resultCode == Activity.RESULT_OK && data != null) {
            mPresenter.updateGroup((ChatGroupBean) data.getSerializableExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA));
        }
    }

    @Override
    public void updateGroup(ChatGroupBean chatGroupBean) {
        mChatGroupBean = chatGroupBean;
        Intent intent = new Intent();
        intent.putExtra(EditGroupOwnerFragment.BUNDLE_GROUP_DATA, chatGroupBean);
        // Sets the result without finishing, so the caller receives the new group whenever this
        // screen closes.
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void closeCurrentActivity() {
        getActivity().finish();
    }
}
