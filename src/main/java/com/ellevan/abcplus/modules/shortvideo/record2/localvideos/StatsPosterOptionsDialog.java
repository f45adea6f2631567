/*
 * Shows a centred modal dialog in which the user ticks which player stat columns to show, laid out
 * two per row, and hands back the final choice through OnSave. The constructor builds the whole
 * view tree, shows the dialog, then sizes its window. Each checkbox change writes into the
 * selected array and calls refreshState. refreshState recolours every option, updates the count
 * and select-all labels, and enables saving only while at least one option is ticked. The caller's
 * array is copied on entry and again on save, so the dialog never writes into an array the caller
 * holds.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellevan.abcplus.modules.shortvideo.record2.report.PlayerStatColumn;
import com.ellevan.abcplus.widget.DialogFadeAnim;

/** 海报展示数据勾选弹窗。 */
final class StatsPosterOptionsDialog {
    /**
     * Receives a fresh copy of the selection, one flag per column in column order, only when the
     * save button is pressed.
     */
    public interface OnSave {
        void save(boolean[] selected);
    }

    public static final int colorDark = Color.rgb(31, 43, 62);
    public static final int colorMuted = Color.rgb(122, 135, 155);
    public static final int colorAccent = Color.rgb(202, 96, 29);

    public final Activity activity;
    public final Dialog dialog;
    /**
     * Working copy of the selection, indexed like columns and checkBoxes.
     */
    public final boolean[] selected;
    public final CheckBox[] checkBoxes;
    public final LinearLayout rootLayout;
    public final ScrollView scrollView;
    public final TextView countText;
    public final TextView selectAllText;
    public final TextView saveButton;

    public static StatsPosterOptionsDialog create(Activity activity, PlayerStatColumn[] columns,
            boolean[] selected, OnSave save) {
        return new StatsPosterOptionsDialog(activity, columns, selected, save);
    }

    /**
     * selected must have the same length as columns, because refreshState walks selected and
     * indexes checkBoxes with the same index. The dialog is shown before this returns, so create
     * needs no separate show call.
     */
    public StatsPosterOptionsDialog(Activity activity, PlayerStatColumn[] columns,
            boolean[] selected, OnSave save) {
        this.activity = activity;
        // Cloned so that ticking boxes changes only this copy until the user saves.
        this.selected = selected.clone();
        this.checkBoxes = new CheckBox[columns.length];

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = createVerticalLayout();
        rootLayout.setPadding(dp(22), dp(24), dp(22), dp(20));
        // The transparent stroke colour draws a 1dp border that cannot be seen, leaving only the
        // white rounded card.
        rootLayout.setBackground(createBackground(Color.WHITE, 24, Color.TRANSPARENT));
        LinearLayout content = createVerticalLayout();
        scrollView = new ScrollView(activity);
        scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Only the title, count row, grid and hint scroll; the button row is added to rootLayout
        // directly so it stays visible.
        scrollView.addView(content);
        rootLayout.addView(scrollView);

        TextView title = createText("海报展示数据", 22, colorDark, true);
        content.addView(title);

        TextView subtitle = createText("选择想要展示的统计，生成你的比赛海报", 13, colorMuted, false);
        subtitle.setPadding(0, dp(8), 0, dp(16));
        content.addView(subtitle);

        LinearLayout actionRow = new LinearLayout(activity);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        countText = createText("", 13, colorMuted, false);
        countText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // Weight 1 with zero width lets the count label take all space left of the fixed 64dp
        // select-all button.
        actionRow.addView(countText, new LinearLayout.LayoutParams(0, dp(48), 1f));

        selectAllText = createText("", 13, colorAccent, true);
        selectAllText.setGravity(Gravity.CENTER);
        selectAllText.setMinWidth(dp(64));
        selectAllText.setBackgroundResource(android.R.drawable.list_selector_background);
        actionRow.addView(selectAllText, new LinearLayout.LayoutParams(dp(64), dp(48)));
        content.addView(actionRow);

        LinearLayout grid = createVerticalLayout();
        // Steps by two to build rows of two. For example, five columns give rows holding indices
        // 0–1, 2–3 and 4, and the lone last box fills its whole row because it is the only
        // weighted child.
        for (int index = 0; index < columns.length; index += 2) {
            LinearLayout row = new LinearLayout(activity);
            for (int column = index; column < Math.min(index + 2, columns.length); column++) {
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(columns[column].label());
                checkBox.setTextSize(14f);
                checkBox.setTypeface(null, Typeface.BOLD);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                checkBox.setPadding(dp(10), dp(6), dp(8), dp(6));
                checkBox.setMinHeight(dp(52));
                checkBox.setButtonTintList(new ColorStateList(
                        new int[][] {
                                new int[] { android.R.attr.state_checked },
                                new int[] {}
                        },
                        new int[] {
                                colorAccent,
                                Color.rgb(184, 193, 205)
                        }));
                checkBox.setChecked(this.selected[column]);
                checkBoxes[column] = checkBox;
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                params.bottomMargin = dp(10);
                // Even indices take a 5dp end margin and odd indices a 5dp start margin, giving a
                // 10dp gap between the two boxes of a row.
                if (column % 2 == 0) {
                    params.setMarginEnd(dp(5));
                } else {
                    params.setMarginStart(dp(5));
                }
                row.addView(checkBox, params);
                // Copied into a local because the loop variable changes and cannot be captured by
                // the lambda.
                int option = column;
                checkBox.setOnCheckedChangeListener(
                        (button, check) -> onOptionChanged(option, button, check));
            }
            grid.addView(row);
        }
        content.addView(grid);

        TextView hint = createText("至少选择一项 · 保存后可在相册查看", 12, colorMuted, false);
        hint.setPadding(0, dp(8), 0, dp(18));
        content.addView(hint);

        LinearLayout buttons = new LinearLayout(activity);
        TextView cancelButton = createText("取消", 15, colorDark, true);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackground(createBackground(Color.rgb(242, 245, 249), 14, Color.TRANSPARENT));
        LinearLayout.LayoutParams cancelParams =
                new LinearLayout.LayoutParams(0, dp(50), 1f);
        cancelParams.setMarginEnd(dp(10));
        buttons.addView(cancelButton, cancelParams);

        saveButton = createText("生成并保存", 15, Color.WHITE, true);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setBackground(createBackground(colorDark, 14, Color.TRANSPARENT));
        LinearLayout.LayoutParams saveParams =
                new LinearLayout.LayoutParams(0, dp(50), 1.65f);
        buttons.addView(saveButton, saveParams);
        rootLayout.addView(buttons);

        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        saveButton.setOnClickListener(view -> onSaveClicked(save, view));
        selectAllText.setOnClickListener(view -> onSelectAllClicked(view));
        // Runs once after the listeners are set so the count text, colours and save button state
        // match the initial selection before the dialog appears.
        refreshState();

        dialog.setContentView(rootLayout);
        // Dismissing by an outside touch, like cancel, never calls save.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            attrs.dimAmount = 0.42f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(attrs);
        }
        DialogFadeAnim.apply(dialog);
        dialog.show();
        // Must follow show, since updateWindowSize returns early while the dialog is not showing.
        updateWindowSize();
        DialogFadeAnim.fadeIn(rootLayout);
    }

    public final void onOptionChanged(int column, CompoundButton button, boolean check) {
        selected[column] = check;
        refreshState();
    }

    /**
     * Dismisses only, so the caller's selection stays as it was.
     */
    public final void onCancelClicked(View view) {
        dialog.dismiss();
    }

    public final void onSaveClicked(OnSave save, View view) {
        // Passes a copy so later changes to this array cannot reach the caller.
        dialog.dismiss();
        save.save(selected.clone());
    }

    /**
     * Unticks every box if all are ticked, otherwise ticks them all. For example, with 3 of 5
     * ticked, allSelected ends false and all five are checked. Only the two boxes that actually
     * change fire their listeners, and those listeners update selected and refresh. With no
     * columns, allSelected stays true and nothing happens.
     */
    public final void onSelectAllClicked(View view) {
        boolean allSelected = true;
        for (boolean option : selected) {
            allSelected &= option;
        }
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(!allSelected);
        }
    }

    public final void refreshState() {
        int selectedCount = 0;
        for (int index = 0; index < selected.length; index++) {
            if (selected[index]) {
                selectedCount++;
            }
            // Ticked options use the accent text with a light warm fill and border; unticked ones
            // use dark text on a pale grey fill.
            checkBoxes[index].setTextColor(selected[index] ? colorAccent : colorDark);
            checkBoxes[index].setBackground(createBackground(
                    selected[index] ? Color.rgb(255, 246, 237) : Color.rgb(246, 248, 251),
                    12,
                    selected[index] ? Color.rgb(241, 193, 153) : Color.rgb(232, 237, 243)));
        }
        countText.setText("已选择 " + selectedCount + " / " + selected.length + " 项");
        selectAllText.setText(selectedCount == selected.length ? "取消全选" : "全选");
        // Disabled and faded to 35% alpha when nothing is ticked, so an empty selection can never
        // be saved.
        saveButton.setEnabled(selectedCount > 0);
        saveButton.setAlpha(selectedCount > 0 ? 1f : 0.35f);
    }

    public final TextView createText(String text, int sp, int color, boolean bold) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    public final GradientDrawable createBackground(int color, int corner, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(corner));
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    /** Measures the content at the target width so the dialog height stays within the screen. */
    public void updateWindowSize() {
        Window window = dialog.getWindow();
        if (window == null || !dialog.isShowing()) {
            return;
        }
        // Landscape uses thinner vertical padding and allows a wider card.
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        rootLayout.setPadding(dp(22), dp(landscape ? 12 : 24), dp(22), dp(landscape ? 12 : 20));
        // Width is the screen width less 32dp, capped at 420dp in portrait or 640dp in landscape.
        // For example, a 1080px screen at density 3 gives min(1080 - 96, 1260) = 984px.
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(32),
                dp(landscape ? 640 : 420));
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels - dp(64);
        // Wrap-content is set first so the measurement below reports the natural height of the
        // scrolling content plus the buttons.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.min(maxHeight, rootLayout.getMeasuredHeight());
        // After measuring, the scroll view gets zero height with weight 1. Within the capped
        // window height it then takes only the space left after the buttons and scrolls when the
        // content is taller.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f));
        window.setLayout(width, height);
    }

    public final int dp(int value) {
        // Rounds dp to the nearest pixel. For example, density 2.75 turns 22 into 60.5, which
        // rounds to 61.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public final LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
}
