/*
 * Hosts a MineFragment inside a TSActivity, builds the Mine component and injects the presenter
 * into that fragment, passes activity results down to it, and closes on back.
 */
package com.ellevan.abcplus.modules.home.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class MineActivity extends TSActivity<MinePresenter, MineFragment> {
    @Override
    public void componentInject() {
        // The same container fragment is both the view given to the module and the injection
        // target, so presenter and fragment end up referring to each other.
        DaggerMinePresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .minePresenterModule(new MinePresenterModule(mContanierFragment))
                .build().inject(mContanierFragment);
    }

    @Override
    public MineFragment getFragment() {
        return MineFragment.newInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded explicitly after super, so the fragment sees every result the activity
        // receives.
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.onBackPressed.
        finish();
    }

    public static void start(Context from) {
        Intent intent = new Intent(from, MineActivity.class);
        // Only an Activity context starts the screen; for any other Context, such as an
        // Application, the method does nothing.
        if (from instanceof Activity) {
            ((Activity) from).startActivity(intent);
        }
    }
}
