/*
 * Keeps the list of recorded clip files for one recording screen and decides what happens when
 * recording starts, resumes or ends. The screen is reached through Host, which may return null for
 * the camera manager, activity or context. Each entry point checks those and falls back to
 * finishing, discarding or a fresh start. Clips come in through addClip and are filtered, sorted
 * and handed to TrimmerHelper by trimClips. Naming and sorting of mark groups read the
 * RecordTimeHelper singleton, so its record map is shared state that the end-of-record paths reset
 * or clear.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.evratix.common.utils.ConvertUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class RecordClipController {

    /**
     * Callbacks into the owning recording screen. Every getter may return null, and each method of
     * the controller checks the values it needs before using them.
     */
    public interface Host {
        @Nullable
        CameraXManager getCameraXManager();

        @Nullable
        Activity getActivity();

        @Nullable
        Context getContext();

        @NonNull
        IRecordListener getRecordListener();

        void startRecordFromPrepared(boolean continueLastRecord);

        void openRecordedVideoDetail(@NonNull String folderPath);

        void finishRecord();
    }

    /**
     * Reserved group keys. Each is matched both as a record-map key and as a RecordBean's mac
     * value, and resolveClipName turns each into a fixed display name.
     */
    private static final String COMBINED_HIGHLIGHT_GROUP = "combined_highlight";
    private static final String LIFE_SPEECH_AUTO_GROUP = "life_speech_auto";
    private static final String AI_RALLY_GROUP = "ai_rally_auto";
    private static final String AI_BASKETBALL_MADE_GROUP = "ai_basketball_made_auto";

    /**
     * Used by every method of the controller. It is fixed at construction and never null, as the
     * constructor requires.
     */
    public final Host host;
    /**
     * Clips in insertion order, unique by path. Only getExistingClips sorts them, and it sorts a
     * filtered copy, so this list itself keeps the order of addClip calls.
     */
    public final ArrayList<RecordVideoInfo> clips = new ArrayList<>();

    public RecordClipController(@NonNull Host host) {
        this.host = host;
    }

    public boolean hasClips() {
        return !clips.isEmpty();
    }

    public void clearClips() {
        clips.clear();
    }

    public void addClip(@Nullable String path, long timestamp) {
        // Clips with no path or a timestamp of zero or less are dropped here. getExistingClips
        // drops the same cases again, in case entries were added directly to the public list.
        if (TextUtils.isEmpty(path) || timestamp <= 0) {
            return;
        }
        // Duplicate paths are ignored, so the first timestamp seen for a path wins. This lets
        // trimClips add the current video again without duplicating it.
        for (RecordVideoInfo clip : clips) {
            if (clip != null && TextUtils.equals(path, clip.getPath())) {
                return;
            }
        }
        RecordVideoInfo recordVideoInfo = new RecordVideoInfo();
        recordVideoInfo.setPath(path);
        recordVideoInfo.setTimestamp(timestamp);
        clips.add(recordVideoInfo);
    }

    public void showEndRecordConfirm() {
        Context context = host.getContext();
        // With no context no dialog can be shown, so the end flow goes straight to the no-merge
        // finish.
        if (context == null) {
            finishWithoutMerge();
            return;
        }
        int groupCount = RecordTimeHelper.getInstance().getCount();
        // With more than one mark group the user must choose whether to merge, so the group
        // selector takes over and this popup is skipped.
        if (groupCount > 1) {
            showGroupSelectorDialog(groupCount);
            return;
        }

        boolean isLandscape = context.getResources() != null
                && context.getResources().getConfiguration() != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = XPopupUtils.getScreenWidth(context);
        int screenHeight = XPopupUtils.getScreenHeight(context);
        // In portrait, a screenWidth of 1080 gives (int)(1080 * 0.78) = 842. Math.max(1, …) below
        // keeps each size at least 1 if the product truncates to 0.
        int popupWidth = (int) (screenWidth * (isLandscape ? 0.44f : 0.78f));
        int popupHeight = (int) (screenHeight * (isLandscape ? 0.42f : 0.56f));

        // The popup gets both end outcomes: finishWithoutMerge, which still trims or starts the
        // trimmer, and discardAndFinish, which drops the clips and closes the screen.
        ConfirmPopupView confirmPopup = new XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .popupWidth(Math.max(1, popupWidth))
                .popupHeight(Math.max(1, popupHeight))
                .asConfirm(context.getString(R.string.tips_record_end),
                        context.getString(R.string.trimmer_tips),
                        context.getString(R.string.trimmer_later),
                        context.getString(R.string.trimmer_now),
                        this::finishWithoutMerge,
                        this::discardAndFinish,
                        false);
        confirmPopup.setCancelTextColor(ContextCompat.getColor(context, R.color.red_fb605a));
        confirmPopup.setConfirmTextColor(ContextCompat.getColor(context, R.color.themeColor));
        confirmPopup.show();
    }

    public void onStopRecord() {
        // Stopping always goes to the detail-or-finish path and never to trimming.
        finishOrOpenDetail();
    }

    public void onRecordButtonClick() {
        CameraXManager cameraXManager = host.getCameraXManager();
        // A live segmented session in the camera manager takes priority. Recording continues from
        // it without asking, even if no clips are stored.
        if (cameraXManager != null && cameraXManager.hasPendingSegmentedSession()) {
            host.startRecordFromPrepared(true);
            return;
        }
        // With no stored clips there is nothing to resume, so a fresh recording starts. Only when
        // clips exist and no segmented session is active does the user choose.
        if (!hasClips()) {
            host.startRecordFromPrepared(false);
            return;
        }
        showResumeDialog();
    }

    public void finishWithMerge(boolean mergeClips) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }

        // Only a merge reorders the shared record map. The groups are sorted by compareBeans under
        // the name from buildMergedName, so it must run before the trimming below reads the marks.
        if (mergeClips) {
            String mergedName = buildMergedName();
            RecordTimeHelper.getInstance().sortGroup(mergedName,
                    (o1, o2) -> compareBeans(o1, o2));
        }

        // When trimClips launches its own TrimmerHelper it returns true, and the camera manager's
        // trimmer is skipped so trimming is not started twice.
        boolean hasTrimmedPart = trimClips();
        if (!hasTrimmedPart) {
            cameraXManager.startTrimmer();
        }
    }

    public void finishOrOpenDetail() {
        CameraXManager cameraXManager = host.getCameraXManager();
        Activity activity = host.getActivity();
        // Without a camera manager or activity there is no folder to open, so the recording is
        // discarded.
        if (cameraXManager == null || activity == null) {
            discardAndFinish();
            return;
        }

        String folderPath = cameraXManager.getFolderPath();
        if (TextUtils.isEmpty(folderPath)) {
            discardAndFinish();
            return;
        }
        // A positive elapsedBase is kept as the time base for the detail screen. Otherwise every
        // mark is cleared. The clip list is emptied either way before the detail screen opens.
        if (cameraXManager.elapsedBase > 0) {
            RecordTimeHelper.getInstance().resetWithTime(cameraXManager.elapsedBase);
        } else {
            RecordTimeHelper.getInstance().clearAll();
        }
        clips.clear();
        host.openRecordedVideoDetail(folderPath);
    }

    public final boolean trimClips() {
        CameraXManager cameraXManager = host.getCameraXManager();
        Activity activity = host.getActivity();
        // The check for stored clips comes before the current video is added. A recording with no
        // earlier clips therefore never uses this path and leaves trimming to the caller.
        if (!hasClips() || cameraXManager == null || activity == null) {
            return false;
        }
        // The part recorded last is added as the latest clip, stamped with elapsedBase. addClip
        // ignores it if that path is already in the list.
        addClip(cameraXManager.resolveOutputPath(), cameraXManager.elapsedBase);
        ArrayList<RecordVideoInfo> existingClips = getExistingClips();
        // Trimming across clips needs at least two files that exist and are not empty. With one or
        // none, the caller's single-video trimmer is used instead.
        if (existingClips.size() <= 1) {
            return false;
        }
        RecordTimeHelper.getInstance().resetWithTime(cameraXManager.elapsedBase);
        // The helper gets the filtered, time-sorted copies, so clearing the list right after does
        // not affect it.
        new TrimmerHelper(activity, existingClips, host.getRecordListener(), true, true).startTrimmer();
        clips.clear();
        return true;
    }

    public final void showResumeDialog() {
        Activity activity = host.getActivity();
        Context context = host.getContext();
        if (activity == null || context == null) {
            // Without an activity or context no dialog can be shown, so recording starts fresh
            // rather than resuming.
            host.startRecordFromPrepared(false);
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int screenWidth = XPopupUtils.getScreenWidth(context);
        boolean isLandscape = context.getResources() != null
                && context.getResources().getConfiguration() != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is slightly smaller in landscape: 20dp sideways and 18dp vertically, against
        // 22dp both ways in portrait.
        int horizontalPadding = ConvertUtils.dp2px(context, isLandscape ? 20 : 22);
        int verticalPadding = ConvertUtils.dp2px(context, isLandscape ? 18 : 22);
        root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        root.setBackgroundResource(R.drawable.bg_marker_group_selector_dialog);

        TextView tvBadge = new TextView(activity);
        tvBadge.setText("录像中断恢复");
        tvBadge.setTextColor(Color.parseColor("#FFFFD08A"));
        tvBadge.setTextSize(12f);
        tvBadge.setGravity(Gravity.CENTER);
        tvBadge.setPadding(ConvertUtils.dp2px(context, 12),
                ConvertUtils.dp2px(context, 5),
                ConvertUtils.dp2px(context, 12),
                ConvertUtils.dp2px(context, 5));
        // The badge gets a fully rounded pill shape because its 999 radius is far larger than its
        // height.
        tvBadge.setBackground(createRoundedBackground(context, "#22FFB347", ConvertUtils.dp2px(context, 999), "#44FFD08A", 1));
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(tvBadge, badgeParams);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText("继续上次统计吗？");
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(21f);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = ConvertUtils.dp2px(context, 12);
        root.addView(tvTitle, titleParams);

        TextView tvSummary = new TextView(activity);
        tvSummary.setText("检测到上次录像中断前已保存比分和打点记录，可以选择接着剪，也可以从 0 开始。");
        tvSummary.setTextColor(Color.parseColor("#B8C0CC"));
        tvSummary.setTextSize(13f);
        tvSummary.setGravity(Gravity.CENTER_HORIZONTAL);
        tvSummary.setLineSpacing(ConvertUtils.dp2px(context, 3), 1.0f);
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryParams.topMargin = ConvertUtils.dp2px(context, 8);
        root.addView(tvSummary, summaryParams);

        LinearLayout optionLayout = new LinearLayout(activity);
        optionLayout.setOrientation(LinearLayout.VERTICAL);

        // The option rows only describe the choices and have no click listeners. Only the two
        // buttons below start recording.
        View continueOption = createOptionRow(context,
                "继续统计",
                "接上上次的比分、打点和后续剪辑，适合来电或退后台后继续同一场比赛。",
                true);
        optionLayout.addView(continueOption);

        View newOption = createOptionRow(context,
                "全新统计",
                "清空本次界面的旧比分，从 0 开始；本次剪辑不会再合并中断前的视频片段。",
                false);
        LinearLayout.LayoutParams newOptionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newOptionParams.topMargin = ConvertUtils.dp2px(context, 10);
        optionLayout.addView(newOption, newOptionParams);

        LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        optionParams.topMargin = ConvertUtils.dp2px(context, 18);
        root.addView(optionLayout, optionParams);

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView btnNew = createButton(activity, "全新开始", false);
        TextView btnContinue = createButton(activity, "继续统计", true);

        // Both buttons get width 0 and weight 1, so they split the row equally after the 12dp left
        // margin on the right button.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                0,
                ConvertUtils.dp2px(context, 48),
                1f);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0,
                ConvertUtils.dp2px(context, 48),
                1f);
        rightParams.leftMargin = ConvertUtils.dp2px(context, 12);

        buttonRow.addView(btnNew, leftParams);
        buttonRow.addView(btnContinue, rightParams);

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowParams.topMargin = ConvertUtils.dp2px(context, 20);
        root.addView(buttonRow, buttonRowParams);

        dialog.setContentView(root);
        // Touching outside does not close the dialog, and neither does the back key below. Only
        // the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // Swallow the back key so the user has to pick an option
        dialog.setOnKeyListener((dialogInterface, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK);

        // Each button dismisses the dialog before starting recording. The only difference is the
        // continueLastRecord flag passed to the host.
        btnNew.setOnClickListener(v -> {
            dialog.dismiss();
            host.startRecordFromPrepared(false);
        });
        btnContinue.setOnClickListener(v -> {
            dialog.dismiss();
            host.startRecordFromPrepared(true);
        });

        dialog.show();

        // Sizing happens after show, on a copy of the window's current attributes, so only width
        // and height change.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // A portrait screenWidth of 1080 gives 907 pixels, but never less than 300dp. In
            // landscape the factor is 0.46 with a 360dp minimum.
            int dialogWidth = (int) (screenWidth * (isLandscape ? 0.46f : 0.84f));
            layoutParams.width = Math.max(ConvertUtils.dp2px(context, isLandscape ? 360 : 300), dialogWidth);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    public final void showGroupSelectorDialog(int groupCount) {
        Activity activity = host.getActivity();
        Context context = host.getContext();
        if (activity == null || context == null) {
            // Unlike the resume dialog, a missing activity or context just returns and leaves the
            // recording screen as it is.
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_marker_group_selector, null, false);
        TextView tvTitle = contentView.findViewById(R.id.tv_group_selector_title);
        TextView tvSummary = contentView.findViewById(R.id.tv_group_selector_summary);
        RecyclerView rvGroups = contentView.findViewById(R.id.rv_group_selector);
        Switch cbMergeSharedClip = contentView.findViewById(R.id.cb_group_selector_merge);
        TextView btnCancel = contentView.findViewById(R.id.btn_group_selector_cancel);
        TextView btnConfirm = contentView.findViewById(R.id.btn_group_selector_confirm);

        tvTitle.setText(context.getString(R.string.tips_record_end));
        tvSummary.setText("检测到 " + groupCount + " 组打点记录。关闭“合并剪辑”会每组单独生成一个集锦；开启后会按所有时间点先后顺序串烧成一个集锦。");
        // The group list in the layout stays hidden; only the summary with the group count and the
        // merge switch are shown.
        rvGroups.setVisibility(View.GONE);
        // The switch starts from the stored clip-rule setting, and whatever the user sets is read
        // only when confirm is pressed.
        cbMergeSharedClip.setChecked(MatchRuleClipPolicy.usesClipRule(context));
        btnCancel.setText(context.getString(R.string.trimmer_later));
        btnConfirm.setText(context.getString(R.string.trimmer_now));

        dialog.setContentView(contentView);
        // The same outside-touch and back-key blocking as the resume dialog applies, so cancel and
        // confirm are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK);

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            discardAndFinish();
        });
        btnConfirm.setOnClickListener(v -> {
            // The switch state is read before dismissing and then passed as the merge flag. Cancel
            // does not trim and discards the clips.
            boolean mergeSharedClip = cbMergeSharedClip.isChecked();
            dialog.dismiss();
            finishWithMerge(mergeSharedClip);
        });

        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            int screenWidth = XPopupUtils.getScreenWidth(context);
            // The width is 88% of the value in screenWidth with a 300dp minimum. For example, 1080
            // gives 950 pixels.
            int dialogWidth = (int) (screenWidth * 0.88f);
            layoutParams.width = Math.max(ConvertUtils.dp2px(context, 300), dialogWidth);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    public final void finishWithoutMerge() {
        finishWithMerge(false);
    }

    public final void discardAndFinish() {
        // Clearing first means a later start on this controller sees no clips and does not show
        // the resume dialog.
        clips.clear();
        host.finishRecord();
    }

    public final String buildMergedName() {
        LinkedHashMap<String, ArrayList<RecordBean>> recordMap = RecordTimeHelper.getInstance().getRecordMap();
        // A missing or empty map falls back to the fixed default name, which is also used when no
        // group resolves to a name.
        if (recordMap == null || recordMap.isEmpty()) {
            return "合并集锦";
        }

        // The AI groups outrank every other group and are checked in a fixed order: basketball
        // made first, then rally, whatever else the map holds.
        if (hasBasketballMade(recordMap)) {
            return "AI进球";
        }

        if (hasAiRally(recordMap)) {
            return "AI回合";
        }

        StringBuilder builder = new StringBuilder();
        // The remaining names are joined in the map's insertion order with no separator. Groups
        // with no beans are skipped. A name is left out if it already appears anywhere in the text
        // built so far, so a name that is part of an earlier one is dropped.
        for (Map.Entry<String, ArrayList<RecordBean>> entry : recordMap.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            String name = resolveClipName(entry.getKey());
            if (!TextUtils.isEmpty(name) && builder.indexOf(name) < 0) {
                builder.append(name);
            }
        }
        String mergedName = builder.toString().trim();
        return TextUtils.isEmpty(mergedName) ? "合并集锦" : mergedName;
    }

    public final boolean hasAiRally(@NonNull LinkedHashMap<String, ArrayList<RecordBean>> recordMap) {
        // A rally counts if it is a map key or the mac of any bean under any key, so an AI bean
        // filed under another group is still found.
        for (Map.Entry<String, ArrayList<RecordBean>> entry : recordMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (AI_RALLY_GROUP.equals(entry.getKey())) {
                return true;
            }
            ArrayList<RecordBean> beans = entry.getValue();
            if (beans == null) {
                continue;
            }
            for (RecordBean bean : beans) {
                if (bean != null && AI_RALLY_GROUP.equals(bean.mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasBasketballMade(@NonNull LinkedHashMap<String, ArrayList<RecordBean>> recordMap) {
        // Same search as hasAiRally, for the basketball-made value, as a key or as any bean's mac.
        for (Map.Entry<String, ArrayList<RecordBean>> entry : recordMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (AI_BASKETBALL_MADE_GROUP.equals(entry.getKey())) {
                return true;
            }
            ArrayList<RecordBean> beans = entry.getValue();
            if (beans == null) {
                continue;
            }
            for (RecordBean bean : beans) {
                if (bean != null && AI_BASKETBALL_MADE_GROUP.equals(bean.mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String resolveClipName(String macOrType) {
        Context context = host.getContext();
        // Voice labels and the hardware-volume key are resolved before the saved names are read,
        // so those keys never use a stored custom name.
        if (RecordTimeHelper.isVoiceLabel(macOrType)) {
            return RecordTimeHelper.resolveVoiceName(macOrType);
        }
        if ("volume_hardware".equals(macOrType)) {
            return RecordTimeHelper.getWristDeviceName(context);
        }
        if (COMBINED_HIGHLIGHT_GROUP.equals(macOrType)) {
            return "合并集锦";
        }
        if (LIFE_SPEECH_AUTO_GROUP.equals(macOrType)) {
            return "生活片段";
        }
        if (AI_RALLY_GROUP.equals(macOrType)) {
            return "AI回合";
        }
        if (AI_BASKETBALL_MADE_GROUP.equals(macOrType)) {
            return "AI进球";
        }
        // Saved names are looked up under "ble_name_" plus the key. With no context this lookup
        // and the "_2" fallback both act as if nothing was saved.
        String customName = context == null
                ? ""
                : (String) SPUtils.get(context, "ble_name_" + macOrType, "");
        // A "_2" suffix falls back to the name saved for the base key
        if ((customName == null || customName.trim().isEmpty()) && macOrType != null && macOrType.endsWith("_2")) {
            // For example, "key_2" with nothing saved falls back to the name stored under
            // "ble_name_key". The result is trimmed.
            String baseType = macOrType.substring(0, macOrType.length() - 2);
            String baseName = context == null
                    ? ""
                    : (String) SPUtils.get(context, "ble_name_" + baseType, "");
            if (baseName != null && !baseName.trim().isEmpty()) {
                customName = baseName.trim();
            }
        }
        if (customName != null && !customName.trim().isEmpty()) {
            return customName.trim();
        }
        if (TextUtils.isEmpty(macOrType)) {
            return "";
        }
        // Without a saved name, use the last four characters of the address
        String cleanType = macOrType.replace(":", "").trim();
        return "设备" + (cleanType.length() > 4 ? cleanType.substring(cleanType.length() - 4).toUpperCase() : cleanType);
    }

    /**
     * Builds a row with a round badge on the left and a title and description on the right. The
     * primary flag picks the warm palette and one badge character, and false picks the neutral
     * palette and the other.
     */
    public final View createOptionRow(@NonNull Context context, String title, String description, boolean primary) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setPadding(ConvertUtils.dp2px(context, 14),
                ConvertUtils.dp2px(context, 12),
                ConvertUtils.dp2px(context, 14),
                ConvertUtils.dp2px(context, 12));
        // Color.parseColor throws IllegalArgumentException for a malformed string, so each colour
        // literal here must stay in #RRGGBB or #AARRGGBB form.
        rowLayout.setBackground(createRoundedBackground(context,
                primary ? "#1FFF9C1A" : "#14FFFFFF",
                ConvertUtils.dp2px(context, 16),
                primary ? "#55FF9C1A" : "#1FFFFFFF",
                1));

        TextView tvBadge = new TextView(context);
        tvBadge.setText(primary ? "续" : "新");
        tvBadge.setTextColor(primary ? Color.parseColor("#FF9C1A") : Color.WHITE);
        tvBadge.setTextSize(14f);
        tvBadge.setTypeface(Typeface.DEFAULT_BOLD);
        tvBadge.setGravity(Gravity.CENTER);
        tvBadge.setBackground(createRoundedBackground(context,
                primary ? "#2AFF9C1A" : "#22FFFFFF",
                ConvertUtils.dp2px(context, 999),
                primary ? "#66FF9C1A" : "#26FFFFFF",
                1));
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                ConvertUtils.dp2px(context, 34),
                ConvertUtils.dp2px(context, 34));
        rowLayout.addView(tvBadge, badgeParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(15f);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        textLayout.addView(tvTitle);

        TextView tvDesc = new TextView(context);
        tvDesc.setText(description);
        tvDesc.setTextColor(Color.parseColor("#AEB7C4"));
        tvDesc.setTextSize(12f);
        tvDesc.setLineSpacing(ConvertUtils.dp2px(context, 2), 1.0f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = ConvertUtils.dp2px(context, 4);
        textLayout.addView(tvDesc, descParams);

        // Width 0 with weight 1 lets the text column take all space left after the 34dp badge and
        // 12dp margin, so long descriptions wrap instead of overflowing.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f);
        textLayoutParams.leftMargin = ConvertUtils.dp2px(context, 12);
        rowLayout.addView(textLayout, textLayoutParams);
        return rowLayout;
    }

    public final GradientDrawable createRoundedBackground(@NonNull Context context,
                                                          String fillColor,
                                                          int radiusDp,
                                                          String strokeColor,
                                                          int strokeWidthDp) {
        // The stroke width is converted with dp2px, but the radius is used as given. Callers pass
        // a value already converted with dp2px.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setCornerRadius(radiusDp);
        // The border is added only when a stroke colour is given and its width is positive.
        // Otherwise the shape is a plain fill.
        if (!TextUtils.isEmpty(strokeColor) && strokeWidthDp > 0) {
            drawable.setStroke(ConvertUtils.dp2px(context, strokeWidthDp), Color.parseColor(strokeColor));
        }
        return drawable;
    }

    /**
     * The accent flag picks both the confirm background with white text and the cancel background
     * with muted text, so the two buttons always differ in both.
     */
    public final TextView createButton(@NonNull Context context, String text, boolean accent) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(15f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(accent ? Color.WHITE : Color.parseColor("#D9E1EC"));
        button.setBackgroundResource(accent
                ? R.drawable.bg_marker_group_selector_confirm
                : R.drawable.bg_marker_group_selector_cancel);
        return button;
    }

    public final ArrayList<RecordVideoInfo> getExistingClips() {
        ArrayList<RecordVideoInfo> result = new ArrayList<>();
        for (RecordVideoInfo info : clips) {
            // Entries are checked again for null, empty path and non-positive timestamp, then for
            // a file that exists and is not empty, so clips lost from disk are dropped.
            if (info == null || TextUtils.isEmpty(info.getPath()) || info.getTimestamp() <= 0) {
                continue;
            }
            File file = new File(info.getPath());
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            // New RecordVideoInfo objects are built so the caller's list is separate from the
            // clips list, which trimClips clears right afterwards.
            RecordVideoInfo clip = new RecordVideoInfo();
            clip.setPath(info.getPath());
            clip.setTimestamp(info.getTimestamp());
            result.add(clip);
        }
        Collections.sort(result, RecordClipController::compareClipsByTime);
        return result;
    }

    public final int compareBeans(RecordBean left, RecordBean right) {
        // Sorts ascending by the time from getBeanDuration. A null bean counts as 0 and so sorts
        // first.
        return Long.compare(getBeanDuration(left), getBeanDuration(right));
    }

    // Auto clips use their own time; others use the later of time and update time
    public final long getBeanDuration(RecordBean bean) {
        // For example, a bean with time 5000 and updateTime 8000 gives 8000, unless it is an auto
        // clip, which gives 5000.
        if (bean == null) {
            return 0;
        }
        if (bean.isAutoClip()) {
            return bean.time;
        }
        return Math.max(bean.time, bean.updateTime);
    }

    public static int compareClipsByTime(RecordVideoInfo left, RecordVideoInfo right) {
        // Long.compare is used instead of subtracting the timestamps, so large values cannot
        // overflow the int result. Null entries are not handled; getExistingClips never passes
        // any.
        return Long.compare(left.getTimestamp(), right.getTimestamp());
    }
}
