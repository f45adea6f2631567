/*
 * Builds and shows two list-choice dialogs, one for the narration voice and one for the subtitle
 * position, and saves the chosen value to the matching store. Both entry points collect the labels
 * and the current row index, then hand off to showPickerDialog. That method inflates the layout,
 * sizes and dims the window, and fills the rows through fillVoiceList. Tapping a row calls the
 * OnPick callback, which runs the picker's apply method and then the optional onApplied runnable,
 * and then the dialog closes. The voice picker also gives each row a trial button that speaks a
 * fixed sentence in that row's voice on a background thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil;
import com.ellevan.abcplus.widget.DialogFadeAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * 音色 / 字幕位置选择弹窗。
 */
public final class NarrationVoicePicker {

    /**
     * Fixed sentence spoken by every trial playback; it is passed unchanged to the preview player.
     */
    public static final String WELCOME_MESSAGE = "欢迎使用好球剪辑，祝您打球愉快";

    /** 音色选择回调 */
    public interface OnPick {
        /**
         * index is the position of the tapped row in the labels list passed to showPickerDialog.
         */
        void onPick(int index);
    }

    /** 弹出音色选择，选中后保存所选音色 */
    public static void showVoicePicker(@NonNull Activity activity, @Nullable Runnable onApplied) {
        // Labels keep the order of NarrationVoice.voiceNames because applyVoiceChoice maps the row
        // index back through getVoiceIdAt, so both must use the same order.
        List<String> names = new ArrayList<>();
        for (String name : NarrationVoice.voiceNames) {
            names.add(name);
        }
        // The saved voice id is turned into a row index so that row is shown highlighted; true
        // turns on the per-row trial buttons.
        showPickerDialog(activity, "选择旁白音色", "选中的音色会用于试听和导出", names,
                NarrationVoice.indexOfVoice(NarrationVoiceStore.getInstance().getVoiceType()), true,
                index -> applyVoiceChoice(onApplied, index));
    }

    /** 弹出字幕位置选择，选中后保存所选位置 */
    public static void showSubtitlePositionPicker(@NonNull Activity activity, @Nullable Runnable onApplied) {
        List<String> names = new ArrayList<>();
        names.add(NarrationSubtitlePosition.positionName(0));
        names.add(NarrationSubtitlePosition.positionName(1));
        // Any stored position other than 0 is shown as row 1, so only one of the two rows is
        // highlighted.
        int current = NarrationSubtitlePosition.getInstance().getPosition() == 0
                ? 0
                : 1;
        // false hides the trial buttons, because a subtitle position has no audio to preview.
        showPickerDialog(activity, "选择字幕位置", "底部会自动避开记分牌区域", names, current, false,
                index -> applySubtitlePosition(onApplied, index));
    }

    // ---------- 弹窗内部 ----------

    public static void applyVoiceChoice(@Nullable Runnable onApplied, int selected) {
        // The row index is mapped back to a voice id; the store sanitizes the id again before it
        // writes.
        NarrationVoiceStore.getInstance().setVoiceType(NarrationVoice.getVoiceIdAt(selected));
        if (onApplied != null) {
            onApplied.run();
        }
    }

    public static void applySubtitlePosition(@Nullable Runnable onApplied, int selected) {
        // Collapses any index to 0 or 1, the same rule showSubtitlePositionPicker uses when it
        // reads the value.
        NarrationSubtitlePosition.getInstance().setPosition(selected == 0
                ? 0
                : 1);
        if (onApplied != null) {
            onApplied.run();
        }
    }

    /** 带淡入动画的选择弹窗 */
    public static void showPickerDialog(@NonNull Activity activity,
                                        @NonNull String title,
                                        @NonNull String subtitle,
                                        @NonNull List<String> labels,
                                        int selectedIndex,
                                        boolean showTryListen,
                                        @NonNull OnPick onPick) {
        // A finishing activity cannot host a new dialog window, so the call does nothing in that
        // case.
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        View root = View.inflate(activity, R.layout.dialog_narration_voice, null);
        TextView tvTitle = root.findViewById(R.id.tv_voice_title);
        TextView tvSubtitle = root.findViewById(R.id.tv_voice_subtitle);
        LinearLayout listLayout = root.findViewById(R.id.ll_voice_list);
        TextView btnCancel = root.findViewById(R.id.btn_voice_cancel);

        // Each view found by id is null-checked, so a layout without one of them just skips that
        // part.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvSubtitle != null) {
            tvSubtitle.setText(subtitle);
        }

        // The rows capture the dialog so that each row's click can dismiss it.
        Runnable fillList = () -> fillVoiceList(listLayout, labels, selectedIndex, activity, showTryListen, onPick,
                dialog);
        fillList.run();

        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));
        }

        // Window attributes are set after setContentView and start as a copy of the current
        // attributes, so only width, height, gravity and dim change.
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // The width is 86% of the screen width, truncated; for example, a 1080 px screen gives
            // 1080 × 0.86 = 928.8, stored as 928.
            layoutParams.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = 0.52f;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The fade is set up before show(), and the content fades in from the show listener once
        // the window is displayed.
        DialogFadeAnim.apply(dialog);
        dialog.setOnShowListener(di -> fadeInOnShow(root, di));
        dialog.show();
    }

    /** 按选项重建列表行，选中行高亮并带对勾 */
    public static void fillVoiceList(LinearLayout listLayout, List<String> labels, int selectedIndex,
                                     Activity activity, boolean showTryListen, OnPick onPick, Dialog dialog) {
        // Without a list container the dialog still opens, but it has no rows.
        if (listLayout == null) {
            return;
        }
        // Existing rows are cleared first, so a second call rebuilds the list instead of adding to
        // it.
        listLayout.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            // A selectedIndex that matches no row leaves every row unhighlighted.
            boolean selected = i == selectedIndex;
            // Copy of the loop counter that the click lambdas can capture.
            int index = i;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(selected ? R.drawable.bg_ai_commentary_save : R.drawable.bg_voice_keyword_input);
            // Rows have 14 dp padding on the left and 8 dp on the right, are 46 dp tall, and have
            // an 8 dp gap below.
            row.setPadding(
                    DensityUtil.dpToPxRoundedInt(activity, 14),
                    0,
                    DensityUtil.dpToPxRoundedInt(activity, 8),
                    0);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPxRoundedInt(activity, 46));
            rowParams.bottomMargin = DensityUtil.dpToPxRoundedInt(activity, 8);
            row.setLayoutParams(rowParams);

            TextView label = new TextView(activity);
            label.setText(selected ? labels.get(i) + "  ✓" : labels.get(i));
            label.setTextSize(14f);
            label.setTextColor(selected ? 0xFFFFFFFF : 0xFFEAF0F8);
            // Zero width with weight 1 lets the label fill whatever space the trial button leaves.
            label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(label);

            if (showTryListen) {
                TextView btnTry = new TextView(activity);
                btnTry.setText("试听");
                btnTry.setTextSize(12f);
                btnTry.setTextColor(0xFFFFFFFF);
                btnTry.setGravity(Gravity.CENTER);
                btnTry.setBackgroundResource(selected ? R.drawable.bg_voice_try_selected : R.drawable.bg_voice_keyword_input);
                btnTry.setLayoutParams(new LinearLayout.LayoutParams(
                        DensityUtil.dpToPxRoundedInt(activity, 56),
                        DensityUtil.dpToPxRoundedInt(activity, 30)));
                // A trial tap only plays the sample; it neither selects the row nor closes the
                // dialog.
                btnTry.setOnClickListener(view -> startTrialPlayback(btnTry, activity, index, view));
                row.addView(btnTry);
            }

            row.setOnClickListener(view -> pickAndDismiss(onPick, index, dialog, view));
            listLayout.addView(row);
        }
    }

    public static void fadeInOnShow(View root, DialogInterface ignored) {
        DialogFadeAnim.fadeIn(root);
    }

    public static void dismissDialog(Dialog dialog, View ignored) {
        dialog.dismiss();
    }

    /**
     * The choice is applied, including onApplied, before the dialog closes.
     */
    public static void pickAndDismiss(OnPick onPick, int index, Dialog dialog, View ignored) {
        onPick.onPick(index);
        dialog.dismiss();
    }

    public static void startTrialPlayback(TextView btnTry, Activity activity, int index, View ignored) {
        // The playing label stays for a fixed 2600 ms and then reverts, whether or not playback
        // has finished by then.
        btnTry.setText("播放中");
        playNarrationSample(activity, NarrationVoice.getVoiceIdAt(index));
        btnTry.postDelayed(() -> resetTryLabel(btnTry), 2600L);
    }

    public static void resetTryLabel(TextView btnTry) {
        btnTry.setText("试听");
    }

    /** 试听示例：在后台线程用所选音色播放欢迎语 */
    public static void playNarrationSample(@NonNull Activity activity, int voiceType) {
        // A new preview player is created for each trial tap.
        NarrationPreviewPlayer player = new NarrationPreviewPlayer(activity);
        int safeVoiceType = NarrationVoice.sanitizeVoiceId(voiceType);
        // The voice id is sanitized before it reaches the player, and playback runs on a named
        // background thread so the UI thread is not blocked.
        new Thread(() -> speakSample(player, safeVoiceType), "narration-sample").start();
    }

    public static void speakSample(NarrationPreviewPlayer player, int voiceType) {
        try {
            // An exception from playback ends the thread quietly; the button label still resets on
            // its timer.
            player.playNarrationPreview(WELCOME_MESSAGE, voiceType);
        } catch (Exception ignored) {
        }
    }
}
