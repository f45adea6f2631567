package com.evratix.baseproject.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evratix.baseproject.R;
import com.evratix.baseproject.widget.InputLimitView;
import com.evratix.common.base.BaseFragment;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.UIUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trycatch.mysnackbar.Prompt;

import org.simple.eventbus.EventBus;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.lang.reflect.Constructor;

import butterknife.Unbinder;

/**
 * A screen's fragment: a toolbar (left, center and right text, a divider) above the body layout,
 * a top message bar and a center loading view. Subclasses give the body (getBodyLayoutId) and
 * tune the toolbar through the set and show hooks; their ViewBindings are bound to the body.
 */
public abstract class TSFragment<P extends IBasePresenter> extends BaseFragment<P> implements IBaseView<P> {

    /**
     * How long a success, error or warning message stays before it goes.
     */
    public static final int SNACK_SHOW_TIME_MS = 1500;

    public TextView mToolbarLeft;
    public TextView mToolbarCenter;
    public TextView mToolbarRight;
    public TextView mToolbarRightLeft;
    public View mToolbarDivider;
    public View mVShadow;
    /**
     * The comment input bar at the bottom of the body; null unless setUseInputCommentView().
     */
    public InputLimitView mIlvComment;
    public TextView mSnackView;
    public View mCenterLoadingView;
    public Unbinder mUnbinder;
    /**
     * Set in onCreate when usePermisson().
     */
    public RxPermissions mRxPermissions;
    /**
     * The site's settings, for screens that read them (set by the screen from its presenter).
     */
    public SystemConfigBean mSystemConfigBean;
    /**
     * The top-left loading image of screens that show one (set by the screen from its layout).
     */
    public ImageView mIvRefresh;

    private final Runnable mSnackTimeOut = new Runnable() {
        @Override
        public void run() {
            onSnackTimeOut();
        }
    };
    /**
     * Fires when the view goes; bindToLifecycle ends subscriptions then.
     */
    private final PublishSubject<Object> mViewDestroyed = PublishSubject.create();
    private Prompt mSnackPrompt;
    private String mSnackMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        if (usePermisson()) {
            mRxPermissions = new RxPermissions(requireActivity());
        }
    }

    @Override
    protected View getContentView() {
        LinearLayout root = (LinearLayout) mLayoutInflater.inflate(R.layout.fragment_tsfragment, null);
        if (setUseStatusView()) {
            View statusView = new View(getContext());
            statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
            root.addView(statusView, 0);
            mStatusPlaceholderView = statusView;
        }
        View toolbar = mLayoutInflater.inflate(getToolBarLayoutId(), root, false);
        root.addView(toolbar, setUseStatusView() ? 1 : 0);
        initToolbar(toolbar);
        toolbar.setVisibility(showToolbar() ? View.VISIBLE : View.GONE);
        if (setStatusbarGrey() && mActivity != null) {
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.statusbar_grey_base));
        }
        if (setToolBarBackgroud() != 0) {
            toolbar.setBackgroundResource(setToolBarBackgroud());
        }

        FrameLayout body = root.findViewById(R.id.fl_ts_body);
        View bodyView = mLayoutInflater.inflate(getBodyLayoutId(), body, false);
        body.addView(bodyView, 0);
        mVShadow = root.findViewById(R.id.v_shadow);
        mVShadow.setVisibility(setUseShadowView() ? View.VISIBLE : View.GONE);
        mVShadow.setOnClickListener(v -> onShadowViewClick());
        if (setUseInputCommentView()) {
            mIlvComment = new InputLimitView(getContext());
            mIlvComment.setVisibility(View.GONE);
            mIlvComment.setOnSendClickListener(this::onSendClick);
            mIlvComment.setOnAtTriggerListener(this::onAtTrigger);
            body.addView(mIlvComment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        }
        mSnackView = root.findViewById(R.id.tv_ts_snack);
        mCenterLoadingView = root.findViewById(R.id.pb_ts_center_loading);
        mCenterLoadingView.setVisibility(setUseCenterLoading() ? View.VISIBLE : View.GONE);
        mUnbinder = bindViews(this, root);
        return root;
    }

    /**
     * Runs the fragment's generated X_ViewBinding (nearest in its class chain), which finds its
     * views and sets its click handlers; null when it has none.
     */
    static Unbinder bindViews(Object target, View source) {
        for (Class<?> cls = target.getClass(); cls != null && cls != TSFragment.class; cls = cls.getSuperclass()) {
            try {
                Class<?> binding = Class.forName(cls.getName() + "_ViewBinding", true, cls.getClassLoader());
                Constructor<?> constructor = binding.getConstructor(cls, View.class);
                return (Unbinder) constructor.newInstance(target, source);
            } catch (ClassNotFoundException e) {
                // no binding on this level: try the superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
        }
        return null;
    }

    private void initToolbar(View toolbar) {
        mToolbarLeft = toolbar.findViewById(R.id.tv_toolbar_left);
        mToolbarCenter = toolbar.findViewById(R.id.tv_toolbar_center);
        mToolbarRight = toolbar.findViewById(R.id.tv_toolbar_right);
        mToolbarDivider = toolbar.findViewById(R.id.v_line);
        mToolbarRightLeft = toolbar.findViewById(R.id.tv_toolbar_right_left);
        if (mToolbarRightLeft != null) {
            mToolbarRightLeft.setOnClickListener(v -> setRightLeftClick());
        }
        if (mToolbarLeft != null) {
            mToolbarLeft.setText(setLeftTitle());
            if (setLeftImg() != 0) {
                mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(setLeftImg(), 0, 0, 0);
            }
            mToolbarLeft.setOnClickListener(v -> setLeftClick());
        }
        if (mToolbarCenter != null) {
            mToolbarCenter.setText(setCenterTitle());
        }
        if (mToolbarRight != null) {
            mToolbarRight.setText(setRightTitle());
            if (setRightImg() != 0) {
                mToolbarRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, setRightImg(), 0);
            }
            mToolbarRight.setVisibility(TextUtils.isEmpty(setRightTitle()) && setRightImg() == 0 ? View.GONE : View.VISIBLE);
            mToolbarRight.setOnClickListener(v -> setRightClick());
        }
        if (mToolbarDivider != null) {
            mToolbarDivider.setVisibility(showToolBarDivider() ? View.VISIBLE : View.GONE);
        }
    }

    private int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
    }

    /** A colour of this app's resources, resolved against the host activity. */
    protected int getColor(int resId) {
        return ContextCompat.getColor(mActivity, resId);
    }

    @Override
    public void onDestroyView() {
        mViewDestroyed.onNext(this);
        if (mSnackView != null) {
            mSnackView.removeCallbacks(mSnackTimeOut);
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // ---- hooks ----

    public int getToolBarLayoutId() {
        return R.layout.toolbar_tsfragment;
    }

    public boolean showToolbar() {
        return true;
    }

    public boolean showToolBarDivider() {
        return true;
    }

    /** The view standing under the status bar (when setUseStatusView), else null. */
    public View mStatusPlaceholderView;

    /** Colours the view under the status bar. */
    public void setStatusPlaceholderViewBackgroundColor(int colorRes) {
        if (mStatusPlaceholderView != null) {
            mStatusPlaceholderView.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
        }
    }

    /** Whether the screen shows the reward-success view after a reward is paid. */
    public boolean setUseRewardSuccessView() {
        return false;
    }

    /** Hides the reward-success view if it shows; true when none was in the way of leaving. */
    public boolean hideRewardSuccessView() {
        return true;
    }

    public boolean setUseStatusView() {
        return false;
    }

    public boolean setUseSatusbar() {
        return false;
    }

    public boolean setUseShadowView() {
        return false;
    }

    public boolean setUseCenterLoading() {
        return false;
    }

    public boolean useEventBus() {
        return false;
    }

    /**
     * Screens that ask for permissions return true and get mRxPermissions.
     */
    public boolean usePermisson() {
        return false;
    }

    public String setCenterTitle() {
        return "";
    }

    public String setLeftTitle() {
        return "";
    }

    public String setRightTitle() {
        return "";
    }

    public int setLeftImg() {
        return R.drawable.ico_title_back_base;
    }

    public int setRightImg() {
        return 0;
    }

    /**
     * The left button leaves the screen.
     */
    public void setLeftClick() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void setRightClick() {
    }

    /**
     * A tap on the toolbar's second right button (shown once it has an image).
     */
    public void setRightLeftClick() {
    }

    /**
     * Colours the toolbar's left text.
     */
    public void setLeftTextColor(int colorRes) {
        if (mToolbarLeft != null) {
            mToolbarLeft.setTextColor(ContextCompat.getColor(mActivity, colorRes));
        }
    }

    public void setToolBarRightLeftImage(int resImg) {
        if (mToolbarRightLeft != null) {
            mToolbarRightLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, resImg, 0);
            mToolbarRightLeft.setVisibility(resImg == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setToolBarRightLeftImage(int resImg, int color) {
        if (mToolbarRightLeft != null) {
            mToolbarRightLeft.setCompoundDrawables(null, null, resImg == 0 ? null : UIUtils.getCompoundDrawables(getContext(), resImg, color), null);
            mToolbarRightLeft.setVisibility(resImg == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A grey status bar (for light screens whose icons would not show on white).
     */
    public boolean setStatusbarGrey() {
        return false;
    }

    /**
     * The toolbar's background colour resource; 0 keeps the layout's.
     */
    public int setToolBarBackgroud() {
        return 0;
    }

    /**
     * The height of the status bar and toolbar that the body sits below.
     */
    public int getstatusbarAndToolbarHeight() {
        View toolbar = mToolbarCenter == null ? null : (View) mToolbarCenter.getParent();
        return (setUseStatusView() ? getStatusBarHeight() : 0) + (toolbar == null || !showToolbar() ? 0 : toolbar.getHeight());
    }

    public void setToolBarLeftImage(int resImg) {
        if (mToolbarLeft != null) {
            mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(resImg, 0, 0, 0);
        }
    }

    /**
     * @param color a colour resource the image is tinted with
     */
    public void setToolBarLeftImage(int resImg, int color) {
        if (mToolbarLeft != null) {
            mToolbarLeft.setCompoundDrawables(resImg == 0 ? null : UIUtils.getCompoundDrawables(getContext(), resImg, color), null, null, null);
        }
    }

    public void setToolBarRightImage(int resImg) {
        if (mToolbarRight != null) {
            mToolbarRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, resImg, 0);
            mToolbarRight.setVisibility(resImg == 0 && TextUtils.isEmpty(mToolbarRight.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    public void setToolBarRightImage(int resImg, int color) {
        if (mToolbarRight != null) {
            mToolbarRight.setCompoundDrawables(null, null, resImg == 0 ? null : UIUtils.getCompoundDrawables(getContext(), resImg, color), null);
            mToolbarRight.setVisibility(resImg == 0 && TextUtils.isEmpty(mToolbarRight.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A loading mark at the toolbar's top left, shown by screens that have one.
     */
    public void showLeftTopLoading() {
    }

    public void hideLeftTopLoading() {
    }

    /**
     * Hides the center loading view the screen opened with (setUseCenterLoading).
     */
    public void closeLoadingView() {
        hideLoading();
    }

    /**
     * Shows the center loading view again, until closeLoadingView.
     */
    public void showLoadingView() {
        showLoading();
    }

    /**
     * Ends a subscription when this fragment's view goes.
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return observable -> observable.takeUntil(mViewDestroyed);
    }

    public void dismissPop(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Asks to confirm a deletion; onSure runs on 确定.
     *
     * @param sureInRed the confirm button in red
     */
    public void showDeleteTipPopupWindow(String tipStr, Runnable onSure, boolean sureInRed) {
        showConfirmTipPopupWindow(tipStr, true, "", false, getString(R.string.sure_base), onSure, sureInRed);
    }

    /**
     * Asks to confirm: a title and a description (each shown when its flag is set) with a
     * confirm button (sureText) that runs onSure, and 取消.
     */
    public void showConfirmTipPopupWindow(String title, boolean showTitle, CharSequence description, boolean showDescription,
                                          String sureText, Runnable onSure, boolean sureInRed) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setPositiveButton(sureText, (dialog, which) -> {
                    if (onSure != null) {
                        onSure.run();
                    }
                })
                .setNegativeButton(R.string.cancel_base, null);
        if (showTitle) {
            builder.setTitle(title);
        }
        if (showDescription && !TextUtils.isEmpty(description)) {
            builder.setMessage(description);
        }
        AlertDialog dialog = builder.show();
        if (sureInRed) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#D9453D"));
        }
    }

    public void onShadowViewClick() {
    }

    /**
     * A visitor is asked to sign in first; agreeing opens the login screen.
     */
    public void showLoginPop() {
        showConfirmTipPopupWindow(getString(R.string.login_first_tip), true, "", false, getString(R.string.sure_base),
                () -> startActivity(new android.content.Intent().setClassName(mActivity,
                        "com.ellevan.abcplus.modules.login.LoginActivity")), false);
    }

    public boolean setUseInputCommentView() {
        return false;
    }

    /**
     * Opens the comment input bar with the shadow behind it and the keyboard up, or closes them.
     */
    public void showCommentView(boolean show) {
        if (mIlvComment == null) {
            return;
        }
        mIlvComment.setVisibility(show ? View.VISIBLE : View.GONE);
        mVShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        mIlvComment.setSendButtonVisiable(show);
        if (show) {
            mIlvComment.getFocus();
            DeviceUtils.showSoftKeyboard(getContext(), mIlvComment.getEtContent());
        } else {
            mIlvComment.clearFocus();
            DeviceUtils.hideSoftKeyboard(getContext(), mIlvComment.getEtContent());
        }
    }

    /**
     * The send button of the comment input bar was pressed with this text.
     */
    public void onSendClick(View v, String text) {
    }

    /**
     * "@" was typed in the comment input bar.
     */
    public void onAtTrigger() {
    }

    public void setCenterText(String centerText) {
        if (mToolbarCenter != null) {
            mToolbarCenter.setText(centerText);
        }
    }

    public void setCenterTextColor(int colorRes) {
        if (mToolbarCenter != null) {
            mToolbarCenter.setTextColor(getColor(colorRes));
        }
    }

    public void setRightText(String rightText) {
        if (mToolbarRight != null) {
            mToolbarRight.setText(rightText);
            mToolbarRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For screens drawn under the status bar: the toolbar moves down by its height.
     */
    public void setToolbarPaddingTopStatusBar() {
        View toolbar = mToolbarCenter == null ? null : (View) mToolbarCenter.getParent();
        if (toolbar != null) {
            toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }

    /**
     * A tip in the middle of the screen with a left and a right button (text and colour
     * resource each); onRight and onLeft run on their button. Unless cancelable, only a button
     * closes it; unless canceledOnTouchOutside, a tap beside it does not.
     */
    public void showCenterTipPop(String title, String content, String leftText, String rightText, int leftColor, int rightColor,
                                 boolean cancelable, boolean canceledOnTouchOutside, Runnable onRight, Runnable onLeft) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(leftText, (d, which) -> {
                    if (onLeft != null) {
                        onLeft.run();
                    }
                })
                .setPositiveButton(rightText, (d, which) -> {
                    if (onRight != null) {
                        onRight.run();
                    }
                })
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(leftColor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getColor(rightColor));
    }

    // ---- IBaseView ----

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /** The picture the center view shows when loading failed. */
    public void setLoadViewHolderImag(int resId) {
        if (mCenterLoadingView != null) {
            ((ImageView) mCenterLoadingView.findViewById(R.id.iv_ts_load_error)).setImageResource(resId);
        }
    }

    /** Shows the center view's failure state; a tap on it loads again (setLoadingViewHolderClick). */
    public void showLoadViewLoadError() {
        if (mCenterLoadingView == null) {
            return;
        }
        mCenterLoadingView.setVisibility(View.VISIBLE);
        mCenterLoadingView.findViewById(R.id.pb_ts_center_progress).setVisibility(View.GONE);
        mCenterLoadingView.findViewById(R.id.iv_ts_load_error).setVisibility(View.VISIBLE);
        mCenterLoadingView.setOnClickListener(v -> setLoadingViewHolderClick());
    }

    /** With the failure state shown, tells that a tap reloads. */
    public void showNetErrorRefresh() {
        if (mCenterLoadingView != null) {
            mCenterLoadingView.findViewById(R.id.tv_error_refresh).setVisibility(View.VISIBLE);
        }
    }

    /** The failure state was tapped: back to loading; screens reload their data here. */
    public void setLoadingViewHolderClick() {
        if (mCenterLoadingView == null) {
            return;
        }
        mCenterLoadingView.setOnClickListener(null);
        mCenterLoadingView.setClickable(false);
        mCenterLoadingView.findViewById(R.id.iv_ts_load_error).setVisibility(View.GONE);
        mCenterLoadingView.findViewById(R.id.tv_error_refresh).setVisibility(View.GONE);
        mCenterLoadingView.findViewById(R.id.pb_ts_center_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        if (mCenterLoadingView != null) {
            mCenterLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (mCenterLoadingView != null) {
            mCenterLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        showSnack(Prompt.WARNING, message, true);
    }

    @Override
    public void showSnackSuccessMessage(String message) {
        showSnack(Prompt.SUCCESS, message, true);
    }

    @Override
    public void showSnackErrorMessage(String message) {
        showSnack(Prompt.ERROR, message, true);
    }

    @Override
    public void showSnackWarningMessage(String message) {
        showSnack(Prompt.WARNING, message, true);
    }

    /**
     * Stays until dismissSnackBar or another message.
     */
    @Override
    public void showSnackLoadingMessage(String message) {
        showSnack(null, message, false);
    }

    @Override
    public void dismissSnackBar() {
        if (mSnackView != null) {
            mSnackView.removeCallbacks(mSnackTimeOut);
            mSnackView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAuditTipPopupWindow(String tipStr) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(tipStr)
                .setPositiveButton(R.string.sure_base, null)
                .show();
    }

    private void showSnack(Prompt prompt, String message, boolean timeOut) {
        if (mSnackView == null) {
            return;
        }
        mSnackView.removeCallbacks(mSnackTimeOut);
        mSnackPrompt = prompt;
        mSnackMessage = message;
        int color = prompt == Prompt.SUCCESS ? Color.parseColor("#2E9E5B")
                : prompt == Prompt.ERROR ? Color.parseColor("#D9453D")
                : prompt == Prompt.WARNING ? Color.parseColor("#E08A1E") : Color.parseColor("#4A5563");
        mSnackView.setBackgroundColor(color);
        mSnackView.setText(message);
        mSnackView.setVisibility(View.VISIBLE);
        if (timeOut) {
            mSnackView.postDelayed(mSnackTimeOut, SNACK_SHOW_TIME_MS);
        }
    }

    private void onSnackTimeOut() {
        if (mSnackView != null) {
            mSnackView.setVisibility(View.GONE);
        }
        snackViewDismissWhenTimeOut(mSnackPrompt, mSnackMessage);
    }

    /**
     * Called when a message went away by itself.
     */
    public void snackViewDismissWhenTimeOut(Prompt prompt, String message) {
        snackViewDismissWhenTimeOut(prompt);
    }

    public void snackViewDismissWhenTimeOut(Prompt prompt) {
    }
}
