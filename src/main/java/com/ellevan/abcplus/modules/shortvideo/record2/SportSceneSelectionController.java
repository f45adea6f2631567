/*
 * Shows a two-column picker dialog of sport scenes over the host's activity, and keeps an optional
 * label view showing the host's current scene. Clicking the label runs an optional pre-action and
 * then opens the dialog. Picking an option passes the key to the host, refreshes the label and
 * dismisses the dialog. Option texts and keys come from SportSceneUtil's short lists and are
 * paired by index. The dialog window is sized after it is shown, from the host's rotation angle
 * and the screen metrics.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

final class SportSceneSelectionController {
    /**
     * Supplies the activity, rotation angle and current scene key, and receives the chosen key; a
     * null activity makes showDialog do nothing.
     */
    public interface Host {
        @Nullable
        Activity getActivity();

        int getAngle();

        @NonNull
        String getCurrentSportScene();

        void onSportSceneSelected(@NonNull String sceneKey);
    }

    @NonNull
    public final Host host;
    @Nullable
    public TextView sceneLabel;

    public SportSceneSelectionController(@NonNull Host host) {
        this.host = host;
    }

    public void attachLabel(@Nullable TextView labelView) {
        attachLabelWithAction(labelView, null);
    }

    /**
     * Stores the label and sets its text at once; beforeOpen, when given, runs before every dialog
     * open triggered by a click.
     */
    public void attachLabelWithAction(@Nullable TextView labelView, @Nullable Runnable beforeOpen) {
        sceneLabel = labelView;
        refreshLabel();
        if (labelView != null) {
            labelView.setOnClickListener(v -> {
                if (beforeOpen != null) {
                    beforeOpen.run();
                }
                showDialog();
            });
        }
    }

    public void showDialog() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        String[] labels = SportSceneUtil.sportSceneLabelsShort();
        String[] keys = SportSceneUtil.sportSceneKeysShort();
        // Taking the smaller length keeps the index pairing in bounds if the two lists differ;
        // with the current eight entries this gives four rows.
        int count = Math.min(labels.length, keys.length);
        String currentKey = host.getCurrentSportScene();
        // Keys missing from the short list, such as jump rope, also resolve to index 0, so
        // basketball is highlighted.
        int currentIndex = SportSceneUtil.sportSceneKeyIndex(currentKey);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View content = View.inflate(activity, R.layout.dialog_sport_scene_selector, null);
        LinearLayout rows = content.findViewById(R.id.ll_sport_scene_options);
        // 两列一行排布场景选项
        for (int i = 0; i < count; i += 2) {
            // Each pass builds one row for indices i and i+1; eight options give rows starting at
            // 0, 2, 4 and 6.
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                rowLp.topMargin = dpToPx(activity, 8);
            }
            rows.addView(row, rowLp);
            for (int column = 0; column < 2; column++) {
                int sceneIndex = i + column;
                // An odd count leaves the last row with a single option.
                if (sceneIndex >= count) {
                    break;
                }
                TextView option = createOptionView(activity, labels[sceneIndex], sceneIndex == currentIndex);
                final int targetIndex = sceneIndex;
                option.setOnClickListener(v -> {
                    String selectedKey = keys[targetIndex];
                    // currentKey was captured when the dialog opened. Re-picking the same scene is
                    // ignored, except basketball, which always reaches the host.
                    if (!TextUtils.equals(currentKey, selectedKey) || SportSceneUtil.SCENE_BASKETBALL.equals(selectedKey)) {
                        host.onSportSceneSelected(selectedKey);
                    }
                    refreshLabel();
                    dialog.dismiss();
                });
                // Zero width with weight 1 splits the row evenly between the two options, each
                // 38dp tall.
                LinearLayout.LayoutParams optionLp = new LinearLayout.LayoutParams(0, dpToPx(activity, 38), 1f);
                if (column > 0) {
                    optionLp.leftMargin = dpToPx(activity, 8);
                }
                row.addView(option, optionLp);
            }
        }
        dialog.setContentView(content);
        dialog.show();
        // Sizing runs after show(), so the width and gravity are applied to the already shown
        // window.
        sizeDialogWindow(activity, dialog);
    }

    public void refreshLabel() {
        if (sceneLabel != null) {
            // The host key goes through sportSceneLabelOf, so an unknown key shows the basketball
            // label, followed by a dropdown mark.
            sceneLabel.setText(SportSceneUtil.sportSceneLabelOf(host.getCurrentSportScene()) + " ▾");
        }
    }

    @NonNull
    public final TextView createOptionView(@NonNull Activity activity, @NonNull String label, boolean selected) {
        TextView option = new TextView(activity);
        option.setText(label);
        option.setGravity(Gravity.CENTER);
        option.setTextSize(14f);
        option.setTextColor(Color.WHITE);
        option.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        option.setBackgroundResource(R.drawable.bg_sport_scene_option);
        option.setSelected(selected);
        option.setIncludeFontPadding(false);
        return option;
    }

    public final void sizeDialogWindow(@NonNull Activity activity, @NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Treated as landscape when the host reports 90 or 270 degrees, or when the screen is
        // wider than tall.
        boolean landscape = host.getAngle() == 90
                || host.getAngle() == 270
                || metrics.widthPixels > metrics.heightPixels;
        // In landscape the width is 42% of the screen, clamped to 292–380dp; with density 2 and
        // 2400px, 1008px is capped to 760px. In portrait it is 86% capped at 360dp.
        params.width = landscape
                ? Math.min(dpToPx(activity, 380), Math.max(dpToPx(activity, 292), (int) (metrics.widthPixels * 0.42f)))
                : Math.min(dpToPx(activity, 360), (int) (metrics.widthPixels * 0.86f));
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public final int dpToPx(@NonNull Activity activity, int dp) {
        // The cast truncates: at density 2.75, 38dp gives 104.5, which becomes 104px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
