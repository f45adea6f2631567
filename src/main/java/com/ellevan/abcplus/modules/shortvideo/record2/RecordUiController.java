/*
 * Manages the record screen's UI pieces that live on RecordFragment2: a non-cancelable trim
 * progress dialog, the top bar and top-controls layout, and the positions and animations of the
 * record, reset and finish buttons. ensureTrimDialog creates the dialog lazily and caches its
 * views in fields until dismissTrimDialog clears them. Showing or updating the dialog posts
 * repositionTrimDialog to the decor view, so sizing runs after layout. slideOffsetPx, set by
 * computeSlideOffset, is shared by animateSlideOut and resetSlide. postTrimProgress moves work to
 * the UI thread with runOnUiThread, while the other methods touch views directly.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.R;

/**
 * 录像页 UI 控制器：裁剪进度弹窗、顶部控件布局与按钮动画。
 */
final class RecordUiController {

    /**
     * Owner of every view touched here; views are read through its fields at call time, so each
     * one may be null.
     */
    public final RecordFragment2 fragment;
    /**
     * The four dialog fields are set together in ensureTrimDialog and cleared together in
     * dismissTrimDialog.
     */
    @Nullable
    public Dialog trimDialog;
    @Nullable
    public View trimCard;
    @Nullable
    public TextView trimMessageView;
    @Nullable
    public TextView trimActionView;
    /**
     * Horizontal distance in px that the reset and finish controls move outward; it stays 0 until
     * computeSlideOffset runs, and then the slide animations move nothing.
     */
    public int slideOffsetPx;

    public RecordUiController(@NonNull RecordFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * 显示裁剪进度弹窗。
     */
    public void showTrimProgress(@NonNull String message) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Any exception from building or showing the dialog is printed and swallowed, so a failure
        // only leaves the dialog hidden.
        try {
            // Also writes the message, so showing needs no separate text update.
            Dialog dialog = ensureTrimDialog(message);
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            scheduleReposition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 在主线程中展示裁剪进度弹窗。 */
    public void postTrimProgress(@NonNull String message) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // updateTrimProgress checks the activity again on the UI thread, because the activity may
        // finish before the runnable runs.
        activity.runOnUiThread(() -> updateTrimProgress(message));
    }

    /** 归还录制按钮默认位置。 */
    public void resetRecordButton(boolean recording, boolean resetScale) {
        if (fragment.btn_record == null) {
            return;
        }
        // Running animations are cancelled before the translation is zeroed, so an in-flight
        // animator cannot move the button again afterwards.
        fragment.btn_record.animate().cancel();
        fragment.btn_record.clearAnimation();
        fragment.btn_record.setTranslationX(0f);
        if (fragment.btn_record.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.btn_record.getLayoutParams();
            // A rule value of 0 removes horizontal centring; the button is pinned to the parent's
            // end with a 26dp margin, set as both end and right margin.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.setMarginEnd(dp(26));
            params.rightMargin = dp(26);
            fragment.btn_record.setLayoutParams(params);
        }
    }

    /** 播放左右控件向两侧展开的平移动画，动画期间禁用点击。 */
    public void animateSlideOut() {
        if (fragment.iv_reset == null || fragment.iv_finish == null) {
            return;
        }
        // Clicks stay off for the animation and are turned back on in onAnimationEnd.
        fragment.iv_reset.setClickable(false);
        fragment.iv_finish.setClickable(false);

        // Both controls move from their resting place to plus or minus slideOffsetPx over 500 ms,
        // with reset going left and finish going right.
        ObjectAnimator leftOut = ObjectAnimator.ofFloat(fragment.iv_reset, "translationX", 0f, -slideOffsetPx);
        ObjectAnimator rightOut = ObjectAnimator.ofFloat(fragment.iv_finish, "translationX", 0f, slideOffsetPx);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(leftOut, rightOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (fragment.iv_reset != null) {
                    fragment.iv_reset.setClickable(true);
                }
                if (fragment.iv_finish != null) {
                    fragment.iv_finish.setClickable(true);
                }
            }
        });
        set.setDuration(500);
        set.start();
    }

    /**
     * Measures the card at most screen size minus 40dp, but never less than 220dp by 156dp, then
     * sizes the window to card plus 28dp, at least 240dp by 156dp and at most screen minus 24dp.
     * At density 3 with a 1080 px screen and a 600 px card, the width is min(1008, max(720, 684))
     * = 720 px.
     */
    public final void sizeTrimDialog(View contentView) {
        if (fragment.getActivity() == null || contentView == null) {
            return;
        }
        Dialog dialog = trimDialog;
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
        int horizontalPadding = dp(40);
        int verticalPadding = dp(40);
        int maxContentWidth = Math.max(dp(220), screenWidth - horizontalPadding);
        int maxContentHeight = Math.max(dp(156), screenHeight - verticalPadding);

        View card = trimCard != null ? trimCard : contentView;
        card.measure(
                View.MeasureSpec.makeMeasureSpec(maxContentWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxContentHeight, View.MeasureSpec.AT_MOST)
        );
        int measuredWidth = card.getMeasuredWidth();
        int measuredHeight = card.getMeasuredHeight();
        int targetWidth = measuredWidth > 0 ? measuredWidth : maxContentWidth;
        // If the measured height is 0, WRAP_CONTENT (-2) is used, so -2 + 84 px stays below the
        // 156dp floor and the window height becomes 468 px at density 3.
        int targetHeight = measuredHeight > 0 ? measuredHeight : ViewGroup.LayoutParams.WRAP_CONTENT;

        int windowWidth = Math.min(screenWidth - dp(24), Math.max(dp(240), targetWidth + dp(28)));
        int windowHeight = Math.min(screenHeight - dp(24), Math.max(dp(156), targetHeight + dp(28)));
        dialog.getWindow().setLayout(windowWidth, windowHeight);
    }

    /**
     * Clears the parent-edge rules and anchors the top controls to the right of the preview
     * watermark, aligned to its bottom. llRecordTopControls is not null-checked here, so callers
     * must check it first.
     */
    public final void layoutTopControls(@NonNull Activity activity,
                                   @NonNull RelativeLayout.LayoutParams topLp,
                                   int topMargin) {
        topLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        topLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_preview_watermark);
        topLp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_preview_watermark);
        // The 10dp start gap is written as margin, start margin and left margin so it resolves the
        // same in either layout direction.
        topLp.setMargins(DensityUtil.dpToPxRoundedInt(activity, 10), 0, 0, 0);
        topLp.setMarginStart(DensityUtil.dpToPxRoundedInt(activity, 10));
        topLp.leftMargin = DensityUtil.dpToPxRoundedInt(activity, 10);
        topLp.setMarginEnd(0);
        topLp.rightMargin = 0;
        fragment.llRecordTopControls.setLayoutParams(topLp);
        // Bringing the controls to the front first and the pose status after leaves the pose
        // status on top.
        fragment.llRecordTopControls.bringToFront();
        if (fragment.llPoseGameStatus != null) {
            fragment.llPoseGameStatus.bringToFront();
        }
    }

    /**
     * Builds the dialog only while trimDialog is null and returns null only when there is no
     * activity. The message is applied on every call, but repositioning here happens only if the
     * dialog is already showing, since showTrimProgress repositions after show.
     */
    @Nullable
    public final Dialog ensureTrimDialog(@NonNull String message) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        if (trimDialog == null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches cannot close it; it ends only through dismissTrimDialog,
            // and the only in-dialog control is the action view.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_trim_progress);
            if (dialog.getWindow() != null) {
                // A transparent window background removes the default dialog frame, so only the
                // layout's own views draw.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            trimDialog = dialog;
            trimCard = dialog.findViewById(R.id.layoutTrimProgressCard);
            trimMessageView = dialog.findViewById(R.id.tvTrimProgressMessage);
            trimActionView = dialog.findViewById(R.id.tvTrimProgressAction);
            if (trimActionView != null) {
                trimActionView.setVisibility(View.VISIBLE);
                // The action click is routed to the fragment's moveTrimToBackground.
                trimActionView.setOnClickListener(this::onTrimActionClick);
            }
        }
        if (trimMessageView != null) {
            trimMessageView.setText(message);
        }
        if (trimDialog.isShowing()) {
            scheduleReposition();
        }
        return trimDialog;
    }

    /**
     * 关闭并清空裁剪进度弹窗。
     */
    public void dismissTrimDialog() {
        if (trimDialog != null) {
            if (trimDialog.isShowing()) {
                trimDialog.dismiss();
            }
        }
        // The fields are cleared even when the dialog was not showing, so the next show inflates a
        // fresh dialog.
        trimDialog = null;
        trimCard = null;
        trimMessageView = null;
        trimActionView = null;
    }

    /**
     * Truncates rather than rounds: 26dp at density 2.75 is 71.5, which becomes 71 px.
     */
    public final int dp(int value) {
        return (int) (value * fragment.getResources().getDisplayMetrics().density);
    }

    /** 隐藏切换、设置等控件及设置开关。 */
    public void hideControls() {
        if (fragment.ll_change != null) {
            fragment.ll_change.setVisibility(View.GONE);
        }
        // The camera switch is hidden as well, together with the settings toggle below.
        hideCameraSwitch(false);
        if (fragment.ll_setting != null) {
            fragment.ll_setting.setVisibility(View.GONE);
        }
        fragment.setSettingsToggleVisible(false);
    }

    public final void onTrimActionClick(@NonNull View view) {
        fragment.moveTrimToBackground();
    }

    /**
     * Rotation of the card, or of the decor view when there is no card, is reset to 0 before
     * resizing, so measurement uses an unrotated view.
     */
    public final void repositionTrimDialog() {
        if (trimDialog == null || !trimDialog.isShowing() || trimDialog.getWindow() == null) {
            return;
        }
        View decorView = trimDialog.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        View contentView = trimCard != null ? trimCard : decorView;
        contentView.setRotation(0f);
        sizeTrimDialog(contentView);
    }

    public final void updateTrimProgress(@NonNull String message) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A visible dialog only gets new text and a reposition; otherwise showTrimProgress builds
        // or shows it.
        if (trimDialog != null && trimDialog.isShowing()) {
            if (trimMessageView != null) {
                trimMessageView.setText(message);
            }
            scheduleReposition();
            return;
        }
        showTrimProgress(message);
    }

    /** 将左右控件直接置于展开位置。 */
    public void resetSlide() {
        // Only acts when iv_reset is visible. Both controls jump to the same end positions
        // animateSlideOut reaches, and clickability is left unchanged.
        if (fragment.iv_reset == null || fragment.iv_finish == null || fragment.iv_reset.getVisibility() != View.VISIBLE) {
            return;
        }
        fragment.iv_reset.clearAnimation();
        fragment.iv_finish.clearAnimation();
        fragment.iv_reset.setTranslationX(-slideOffsetPx);
        fragment.iv_finish.setTranslationX(slideOffsetPx);
    }

    public void releaseDialog() {
        dismissTrimDialog();
    }

    /**
     * Returns both controls to the centre, not clickable; animateSlideOut's end listener is what
     * turns clicks back on.
     */
    public void resetControlsTranslation() {
        if (fragment.iv_reset != null) {
            fragment.iv_reset.setClickable(false);
            fragment.iv_reset.setTranslationX(0f);
        }
        if (fragment.iv_finish != null) {
            fragment.iv_finish.setClickable(false);
            fragment.iv_finish.setTranslationX(0f);
        }
    }

    public final void scheduleReposition() {
        if (trimDialog == null || !trimDialog.isShowing() || trimDialog.getWindow() == null) {
            return;
        }
        View decorView = trimDialog.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        // Posting to the decor view defers sizing until after the pending layout pass, so the
        // measurement sees the current screen metrics.
        decorView.post(this::repositionTrimDialog);
    }

    /**
     * 清除各控件旋转并重新布局顶部区域。
     */
    public void initLayout() {
        // Rotation is cleared on every view before the top bar is laid out, and the dialog is
        // repositioned last.
        clearRotation(fragment.rl_record_time);
        clearRotation(fragment.iv_change);
        clearRotation(fragment.ll_setting);
        clearRotation(fragment.ll_video);
        clearRotation(fragment.ll_mine);
        clearRotation(fragment.flBleScanCapsule);
        clearRotation(fragment.iv_record_back);
        clearRotation(fragment.tvCurrentSportScene);
        clearRotation(fragment.iv_reset);
        clearRotation(fragment.iv_finish);
        clearRotation(fragment.tv_tips);
        clearRotation(fragment.tv_tips_time_short);
        clearRotation(fragment.ll_change);
        clearRotation(fragment.llPreviewCameraSwitch);
        clearRotation(fragment.llRecordSettingsToggle);
        clearRotation(fragment.llRecordSettingsDrawer);
        layoutTopBar();
        scheduleReposition();
    }

    public final void clearRotation(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.setRotation(0f);
    }

    /** 显示或隐藏切换摄像头按钮。 */
    public void setCameraSwitchVisible(boolean visible) {
        if (!visible) {
            hideCameraSwitch(false);
        } else if (fragment.llPreviewCameraSwitch != null) {
            fragment.llPreviewCameraSwitch.setVisibility(View.VISIBLE);
        }
    }

    /** 隐藏切换摄像头按钮。 */
    public void hideCameraSwitch(boolean animate) {
        if (fragment.llPreviewCameraSwitch == null) {
            return;
        }
        // Hides at once with GONE; no animation is played.
        fragment.llPreviewCameraSwitch.setVisibility(View.GONE);
    }

    public void showControls() {
        // The camera switch is hidden here too, even while other controls are shown.
        hideCameraSwitch(false);
        fragment.setSettingsToggleVisible(true);
        if (fragment.flBleScanCapsule != null) {
            fragment.flBleScanCapsule.setVisibility(View.VISIBLE);
        }
    }

    /** 播放短时长提示的淡入淡出动画。 */
    public void flashShortTip() {
        if (fragment.tv_tips_time_short == null) {
            return;
        }
        // Alpha is set to 0 before the view becomes visible, so it does not show for one frame at
        // full opacity.
        fragment.tv_tips_time_short.setAlpha(0f);
        fragment.tv_tips_time_short.setVisibility(View.VISIBLE);
        ObjectAnimator show = ObjectAnimator.ofFloat(fragment.tv_tips_time_short, "alpha", 0f, 1f);
        show.setDuration(300);
        ObjectAnimator hide = ObjectAnimator.ofFloat(fragment.tv_tips_time_short, "alpha", 1f, 0f);
        hide.setDuration(200);
        // Timeline: a 300 ms fade-in, a 3000 ms hold, then a 200 ms fade-out, about 3.5 s in all,
        // after which the listener sets the view to GONE.
        hide.setStartDelay(3000);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(show, hide);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fragment.tv_tips_time_short != null) {
                    fragment.tv_tips_time_short.setVisibility(View.GONE);
                }
            }
        });
        set.start();
    }

    /**
     * 按系统栏高度调整录像页顶部控件的位置与间距。
     */
    public void layoutTopBar() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Any exception is swallowed, and the steps after the failing one are skipped.
        // flBleScanCapsule and iv_record_back are not null-checked, so a missing one leaves the
        // rest unlaid.
        try {
            RelativeLayout.LayoutParams bleLayoutParams = (RelativeLayout.LayoutParams) fragment.flBleScanCapsule.getLayoutParams();
                bleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Aligning both top and bottom to the sport-scene label gives the capsule the same
                // vertical span.
                bleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_current_sport_scene);
                bleLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_current_sport_scene);
                // 右侧留出 30dp 边距。
                bleLayoutParams.setMargins(0, 0, DensityUtil.dpToPxRoundedInt(activity, 30), 0);
                fragment.flBleScanCapsule.setLayoutParams(bleLayoutParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.iv_record_back.getLayoutParams();
            int topMarginPx = DensityUtil.dpToPxRoundedInt(activity, 18) + DensityUtil.getWindowBarHeight(activity);
            // 返回按钮顶部间距 = 18dp + 系统栏高度
            layoutParams.setMargins(DensityUtil.dpToPxRoundedInt(activity, 10),
                    topMarginPx, 0, 0);
            fragment.iv_record_back.setLayoutParams(layoutParams);
            if (fragment.llPreviewCameraSwitch != null) {
                RelativeLayout.LayoutParams switchLayoutParams = (RelativeLayout.LayoutParams) fragment.llPreviewCameraSwitch.getLayoutParams();
                // Both terms equal 8dp plus the bar height apart from rounding: at density 3 with
                // a 72 px bar, 24 + 72 = 96 and 54 + 72 - 30 = 96.
                int switchTopMarginPx = Math.max(
                        DensityUtil.dpToPxRoundedInt(activity, 8) + DensityUtil.getWindowBarHeight(activity),
                        topMarginPx - DensityUtil.dpToPxRoundedInt(activity, 10));
                switchLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_record_back);
                switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                switchLayoutParams.setMargins(DensityUtil.dpToPxRoundedInt(activity, 28), switchTopMarginPx, 0, 0);
                fragment.llPreviewCameraSwitch.setLayoutParams(switchLayoutParams);
                // The switch is positioned but left hidden; setCameraSwitchVisible shows it later.
                fragment.llPreviewCameraSwitch.setVisibility(View.GONE);
            }
            if (fragment.llRecordTopControls != null) {
                RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) fragment.llRecordTopControls.getLayoutParams();
                int topMargin = DensityUtil.dpToPxRoundedInt(activity, 12) + DensityUtil.getWindowBarHeight(activity);
                layoutTopControls(activity, topLp, topMargin);
            }
        } catch (Exception ignored) {
        }
    }

    /** 计算左右控制按钮的平移距离。 */
    public void computeSlideOffset() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Half the screen width minus 82dp: with a 1080 px screen and 82dp resolving to 246 px,
        // the offset is 540 - 246 = 294 px.
        float centerOffset = DensityUtil.getScreenWidth(activity) / 2f;
        float minOffset = DensityUtil.dpToPxRounded(activity, 82f);
        slideOffsetPx = (int) (centerOffset - minOffset);
    }
}
