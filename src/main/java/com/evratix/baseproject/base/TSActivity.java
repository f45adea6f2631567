package com.evratix.baseproject.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evratix.baseproject.R;
import com.evratix.common.base.BaseActivity;
import com.evratix.common.base.BaseFragment;
import com.evratix.common.mvp.i.IBasePresenter;

/**
 * A screen: hosts the fragment from getFragment() and lets the screen's component inject the
 * presenter (componentInject), which hands itself to that fragment.
 */
public abstract class TSActivity<P extends IBasePresenter, F extends Fragment> extends BaseActivity<P> {

    public F mContanierFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        if (restored != null) {
            mContanierFragment = (F) restored;
        } else {
            mContanierFragment = getFragment();
        }
        componentInject();
        if (restored == null && mContanierFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, mContanierFragment)
                    .commit();
        }
    }

    /**
     * The screen's layout; one of its own must hold fl_fragment_container.
     */
    public int getLayoutId() {
        return R.layout.activity_tsactivity;
    }

    /**
     * The fragment this screen hosts.
     */
    public abstract F getFragment();

    /**
     * Builds the screen's component and injects the presenter.
     */
    public abstract void componentInject();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mContanierFragment != null) {
            mContanierFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mContanierFragment instanceof BaseFragment && ((BaseFragment<?>) mContanierFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A dialog with one confirm button.
     */
    public void showWarnningDialog(String message, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sure_base, listener)
                .show();
    }

    /**
     * Tells of a finished integration task: the reply's code and the task's text.
     */
    public void integrationTaskResult(int code, String taskText) {
        if (taskText != null && !taskText.isEmpty() && !isFinishing()) {
            Toast.makeText(this, taskText, Toast.LENGTH_SHORT).show();
        }
    }
}
