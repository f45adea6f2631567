package com.evratix.baseproject.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
        if (useWindowFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (useViewFullScreen()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        initView(savedInstanceState);
    }

    /**
     * Screens that draw their content under the status bar (video editors) return true.
     */
    public boolean useViewFullScreen() {
        return false;
    }

    /**
     * Sets the content view and hosts the screen's fragment, injected by componentInject.
     */
    @SuppressWarnings("unchecked")
    public void initView(Bundle savedInstanceState) {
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
     * Screens that show a camera or video over the whole screen return true to hide the status bar.
     */
    public boolean useWindowFullScreen() {
        return false;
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
        // Called from request threads too (an expired session): the dialog is made on the main thread.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sure_base, listener)
                .show());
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
