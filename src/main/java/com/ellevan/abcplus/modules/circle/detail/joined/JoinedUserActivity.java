/*
 * Hosts the joined-user list fragment and wires its presenter. launchWithCircle puts the circle,
 * topic id and member count into the intent extras. getFragment hands those extras unchanged to
 * the fragment, and componentInject builds the component with the container fragment as the
 * contract view.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.evratix.baseproject.base.TSActivity;

public class JoinedUserActivity extends TSActivity<JoinedUserPresenter, JoinedUserListFragment>{

    public static void launchWithCircle(Context context, Long topidId, int user_nums, CircleListBean circle) {
        Intent intent = new Intent(context,JoinedUserActivity.class);
        Bundle bundle = new Bundle();

        // These keys are the only channel to the fragment, because getFragment forwards the whole
        // extras bundle without reading it.
        bundle.putParcelable("circle_bean",circle);
        bundle.putLong("topicid",topidId);
        bundle.putInt("user_nums",user_nums);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        // The container fragment is given to the module as the view, so the presenter talks to the
        // fragment rather than to this activity.
        DaggerJoinedUserComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent()).joinedUserPresenterModule(new JoinedUserPresenterModule(mContanierFragment)).build().inject(this);
    }

    @Override
    public JoinedUserListFragment getFragment() {
        return JoinedUserListFragment.newInstance(getIntent().getExtras());
    }
}
