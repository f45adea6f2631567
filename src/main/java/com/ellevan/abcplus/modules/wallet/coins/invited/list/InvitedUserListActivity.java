package com.ellevan.abcplus.modules.wallet.coins.invited.list;

import com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersFragment;
import com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersPresenter;
import com.evratix.baseproject.base.TSActivity;

/**
 * All the users this user invited; the fragment injects its own presenter.
 */
public class InvitedUserListActivity extends TSActivity<InvitedUsersPresenter, InvitedUsersFragment> {

    @Override
    public void componentInject() {
    }

    @Override
    public InvitedUsersFragment getFragment() {
        return InvitedUsersFragment.newInstance(getIntent().getExtras());
    }
}
