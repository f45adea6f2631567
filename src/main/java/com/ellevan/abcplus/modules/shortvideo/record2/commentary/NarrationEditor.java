/*
 * Shows a centred modal dialog where the user writes a narration line for one video segment. The
 * line is loaded from and saved to SegmentNarrationStore, and a length budget derived from the
 * segment duration limits and grades it. The class holds no fields, so all state lives in the
 * dialog's views and in the shared stores. The static methods pass the views to each other as
 * arguments. Polishing and voice preview each run on a new named thread, keep their button
 * disabled while working, and post results back through runOnUiThread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil;
import com.ellevan.abcplus.widget.DialogFadeAnim;
import com.evratix.common.utils.ToastUtils;

import java.util.List;

public final class NarrationEditor {

    /**
     * Receives the segment id and the saved text with surrounding whitespace trimmed, called after
     * the dialog is dismissed.
     */
    public interface Callback {
        void onSaved(@NonNull String segmentId, @NonNull String narration);
    }

    /**
     * Input for one dialog. The fields are public and mutable. The title defaults to a fixed
     * heading unless the caller overwrites it before showing.
     */
    public static final class Request {
        @NonNull public String segmentId;
        @NonNull public String meta;
        @NonNull public String title = "写旁白";
        /**
         * Segment length in milliseconds. It feeds the length budget and is also passed to the
         * preview as clipMs, where it is compared with the synthesized audio length.
         */
        public long duration;

        public Request(@NonNull String segmentId, @NonNull String meta, long duration) {
            this.segmentId = segmentId;
            this.meta = meta;
            this.duration = duration;
        }
    }

    /**
     * Builds and shows the dialog; it does nothing if the activity is already finishing. Each view
     * lookup is null-checked, and a button is wired only when the views its handler needs exist,
     * so the layout can omit any of them. The callback may be null, in which case saving still
     * stores the text.
     */
    public static void showNarrationEditor(@NonNull Activity activity,
                                           @NonNull Request request,
                                           @Nullable Callback callback) {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        View view = View.inflate(activity, R.layout.dialog_segment_narration, null);

        TextView titleView = view.findViewById(R.id.tv_narration_title);
        TextView metaView = view.findViewById(R.id.tv_narration_meta);
        EditText narrationEditText = view.findViewById(R.id.et_narration_text);
        TextView tipView = view.findViewById(R.id.tv_narration_tip);
        TextView polishButton = view.findViewById(R.id.btn_narration_polish);
        TextView trialButton = view.findViewById(R.id.btn_narration_try);
        TextView voiceView = view.findViewById(R.id.tv_narration_voice);
        TextView audioInfoView = view.findViewById(R.id.tv_narration_audio_info);
        LinearLayout candidatesLayout = view.findViewById(R.id.ll_narration_candidates);
        TextView cancelButton = view.findViewById(R.id.btn_narration_cancel);
        TextView saveButton = view.findViewById(R.id.btn_narration_save);

        if (titleView != null) {
            titleView.setText(request.title);
        }
        if (metaView != null) {
            metaView.setText(request.meta);
        }

        if (narrationEditText != null) {
            // Prefills with the stored narration and puts the cursor at the end, so typing
            // continues after the existing text.
            String existing = SegmentNarrationStore.getInstance().getNarration(request.segmentId);
            narrationEditText.setText(existing);
            narrationEditText.setSelection(narrationEditText.getText() == null ? 0 : narrationEditText.getText().length());
            int maxLen = NarrationBudget.maxAllowedChars(request.duration);
            // The length filter is installed after the prefill, so a stored narration longer than
            // the limit is kept whole. Text set later, such as a candidate or restored text,
            // passes through this filter.
            narrationEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            narrationEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s == null ? 0 : s.length();
                    // Refreshes the budget hint after every edit, including programmatic setText
                    // calls such as applying a candidate.
                    updateBudgetHint(activity, tipView, len, request.duration);
                }
            });
            // Shows the hint for the prefilled length once, since the watcher only fires on later
            // changes.
            updateBudgetHint(activity, tipView, narrationEditText.getText() == null ? 0 : narrationEditText.getText().length(), request.duration);
        }

        if (voiceView != null) {
            voiceView.setText(voiceLabel());
            voiceView.setOnClickListener(v -> pickVoice(activity, voiceView, audioInfoView, v));
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
        }

        if (saveButton != null && narrationEditText != null) {
            saveButton.setOnClickListener(v -> saveSegmentNarration(narrationEditText, request, dialog, callback, v));
        }

        if (polishButton != null && narrationEditText != null) {
            polishButton.setOnClickListener(v -> polishNarration(activity, polishButton, candidatesLayout, narrationEditText, tipView, request, v));
        }

        if (trialButton != null && narrationEditText != null) {
            trialButton.setOnClickListener(v -> previewNarration(activity, trialButton, audioInfoView, narrationEditText, request, v));
        }

        // Starts the candidate list empty and hidden; it only appears after a successful polish.
        if (candidatesLayout != null) {
            candidatesLayout.removeAllViews();
            candidatesLayout.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own drawable define the dialog's
            // shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // ADJUST_RESIZE shrinks the window when the keyboard opens, so the edit field and
            // buttons stay reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            // The width is 90 percent of the screen width, for example 1080 px becomes 972 px. The
            // height follows the content.
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.52f;
            window.setAttributes(params);
            // FLAG_DIM_BEHIND is required for the 0.52 dim amount to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        DialogFadeAnim.apply(dialog);
        // Focus and fade-in run on show, once the view is attached, rather than before show().
        dialog.setOnShowListener(d -> focusOnShow(view, narrationEditText, d));
        dialog.show();
    }

    /**
     * Writes the budget text for the current length and turns it warning red when NarrationBudget
     * reports the length as over budget, otherwise muted grey-blue. A null tip view makes it a
     * no-op.
     */
    public static void updateBudgetHint(@NonNull Activity activity,
                                        @Nullable TextView tipView,
                                        int length,
                                        long duration) {
        if (tipView == null) return;
        tipView.setText(NarrationBudget.describeBudget(duration, length));
        tipView.setTextColor(NarrationBudget.isOverBudget(duration, length)
                ? 0xFFFF6B6B
                : 0xFFB8C3D4);
    }

    @NonNull
    public static String voiceLabel() {
        int voiceType = NarrationVoiceStore.getInstance().getVoiceType();
        return "音色：" + NarrationVoice.getVoiceName(voiceType);
    }

    /**
     * Replaces the edit text with the chosen candidate and moves the cursor to the end.
     */
    public static void applyCandidate(EditText editText, String option, View v) {
        editText.setText(option);
        editText.setSelection(option.length());
    }

    public static void onTextLengthChanged(Activity activity, TextView tipView, int length, long duration) {
        updateBudgetHint(activity, tipView, length, duration);
    }

    public static void polishNarration(Activity activity,
                                       TextView polishButton,
                                       LinearLayout candidatesLayout,
                                       EditText narrationEditText,
                                       TextView tipView,
                                       Request request,
                                       View v) {
        polishText(activity, polishButton, candidatesLayout, narrationEditText, tipView, request);
    }

    public static void previewNarration(Activity activity,
                                        TextView trialButton,
                                        TextView audioInfoView,
                                        EditText narrationEditText,
                                        Request request,
                                        View v) {
        synthesizePreview(activity, trialButton, audioInfoView, narrationEditText, request.duration);
    }

    /**
     * Fades the content view in and requests focus for the edit field if it exists.
     */
    public static void focusOnShow(View view, EditText narrationEditText, DialogInterface d) {
        DialogFadeAnim.fadeIn(view);
        if (narrationEditText != null) {
            narrationEditText.requestFocus();
        }
    }

    /**
     * Opens the voice picker; its completion refreshes the label.
     */
    public static void pickVoice(Activity activity, TextView voiceView, TextView audioInfoView, View v) {
        NarrationVoicePicker.showVoicePicker(activity, () -> refreshVoiceLabel(voiceView, audioInfoView));
    }

    /**
     * Hides the preview duration line because it was measured with the previously selected voice.
     */
    public static void refreshVoiceLabel(TextView voiceView, TextView audioInfoView) {
        voiceView.setText(voiceLabel());
        if (audioInfoView != null) {
            audioInfoView.setVisibility(View.GONE);
        }
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Stores the untrimmed text but reports the trimmed text. For example, "  hi " is stored as is
     * and the callback gets "hi". A null Editable saves an empty string. The dialog is dismissed
     * before the callback runs.
     */
    public static void saveSegmentNarration(EditText narrationEditText, Request request, Dialog dialog, Callback callback, View v) {
        String value = narrationEditText.getText() == null
                ? ""
                : narrationEditText.getText().toString();
        SegmentNarrationStore.getInstance().setNarration(request.segmentId, value);
        dialog.dismiss();
        if (callback != null) {
            callback.onSaved(request.segmentId, value.trim());
        }
    }

    /**
     * Validates on the UI thread before starting network work. It skips when the activity is
     * finishing and toasts when the trimmed text is empty or the polisher is not configured.
     */
    public static void polishText(@NonNull Activity activity,
                                  @NonNull TextView polishButton,
                                  @Nullable LinearLayout candidatesLayout,
                                  @NonNull EditText narrationEditText,
                                  @Nullable TextView tipView,
                                  @NonNull Request request) {
        if (activity.isFinishing()) {
            return;
        }
        String text = narrationEditText.getText() == null ? "" : narrationEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(activity, "先写一句，再润色");
            return;
        }
        DeepSeekNarrationPolisher polisher = new DeepSeekNarrationPolisher();
        if (!polisher.isConfigured()) {
            ToastUtils.showToast(activity, "未配置 DeepSeek，暂时无法润色");
            return;
        }
        // The polish limit uses charBudget, while the input filter uses maxAllowedChars. Both are
        // computed from the same duration.
        int maxLen = NarrationBudget.charBudget(request.duration);
        polishButton.setEnabled(false);
        polishButton.setText("润色中…");
        if (candidatesLayout != null) {
            candidatesLayout.setVisibility(View.GONE);
        }
        String meta = request.meta;
        // Text, limit and meta are captured as locals before the thread starts, so later edits do
        // not change the request already sent.
        new Thread(() -> runPolish(polisher, text, maxLen, meta, activity, polishButton, candidatesLayout, narrationEditText), "narration-polish").start();
    }

    /**
     * Runs on the background thread. Any exception from fetchCandidates leaves candidates null,
     * which the UI step reports as a failed polish. Nothing is posted if the activity is
     * finishing.
     */
    public static void runPolish(DeepSeekNarrationPolisher polisher, String text, int maxLen, String meta,
                                 Activity activity, TextView polishButton, LinearLayout candidatesLayout,
                                 EditText narrationEditText) {
        List<String> candidates = null;
        try {
            candidates = polisher.fetchCandidates(text, maxLen, meta);
        } catch (Exception ignored) {
        }
        List<String> finalCandidates = candidates;
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> onPolishResult(polishButton, finalCandidates, activity, candidatesLayout, narrationEditText, text));
    }

    /**
     * Runs on the UI thread. The button is re-enabled on every outcome, including failure. A null
     * or empty list shows a toast and keeps the user's text.
     */
    public static void onPolishResult(TextView polishButton, List<String> candidates,
                                      Activity activity, LinearLayout candidatesLayout,
                                      EditText narrationEditText, String originalText) {
        polishButton.setEnabled(true);
        polishButton.setText("润色");
        if (candidates == null || candidates.isEmpty()) {
            ToastUtils.showToast(activity, "润色没成功，先用你写的这句");
            return;
        }
        if (candidatesLayout != null) {
            // The list is shown 160 ms later via the layout's message queue. If the layout is
            // absent, a successful result restores the button silently.
            candidatesLayout.postDelayed(() -> showCandidatesOnUi(activity, candidatesLayout,
                    narrationEditText, originalText, candidates), 160L);
        }
    }

    public static void showCandidatesOnUi(Activity activity, LinearLayout candidatesLayout,
                                          EditText narrationEditText, String originalText,
                                          List<String> candidates) {
        showCandidates(activity, candidatesLayout, narrationEditText, originalText, candidates);
    }

    /**
     * Rebuilds the list from scratch, so repeated polishing replaces the old candidates instead of
     * appending. Each candidate becomes a full-width tappable row with a 6 dp top gap. A final row
     * restores originalText, the trimmed text that was sent for polishing.
     */
    public static void showCandidates(@NonNull Activity activity,
                                      @NonNull LinearLayout candidatesLayout,
                                      @NonNull EditText narrationEditText,
                                      @NonNull String originalText,
                                      @NonNull List<String> candidates) {
        candidatesLayout.removeAllViews();
        candidatesLayout.setVisibility(View.VISIBLE);
        for (String option : candidates) {
            TextView item = new TextView(activity);
            item.setText(option);
            item.setTextSize(13);
            item.setTextColor(0xFFEAF0F8);
            item.setBackgroundResource(R.drawable.bg_voice_keyword_input);
            int pad = DensityUtil.dpToPxRoundedInt(activity, 10);
            item.setPadding(pad, pad, pad, pad);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dpToPxRoundedInt(activity, 6);
            item.setLayoutParams(params);
            item.setOnClickListener(v -> applyCandidate(narrationEditText, option, v));
            candidatesLayout.addView(item);
        }
        TextView restoreItem = new TextView(activity);
        restoreItem.setText("恢复我写的");
        restoreItem.setTextSize(12);
        restoreItem.setTextColor(0xFFB8C3D4);
        int pad = DensityUtil.dpToPxRoundedInt(activity, 6);
        restoreItem.setPadding(pad, pad, pad, 0);
        restoreItem.setOnClickListener(v -> restoreText(narrationEditText, originalText, v));
        candidatesLayout.addView(restoreItem);
    }

    /**
     * Validates the trimmed text, then disables the trial button and starts synthesis on a
     * background thread.
     */
    public static void synthesizePreview(@NonNull Activity activity,
                                         @NonNull TextView trialButton,
                                         @Nullable TextView audioInfoView,
                                         @NonNull EditText narrationEditText,
                                         long clipMs) {
        String text = narrationEditText.getText() == null ? "" : narrationEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(activity, "先写一句，再试听");
            return;
        }
        trialButton.setEnabled(false);
        trialButton.setText("合成中…");
        NarrationPreviewPlayer player = new NarrationPreviewPlayer(activity);
        // The voice type is read once on the UI thread, so picking another voice during synthesis
        // does not affect this preview.
        int voiceType = NarrationVoiceStore.getInstance().getVoiceType();
        new Thread(() -> runPreview(player, text, voiceType, activity, trialButton, audioInfoView, clipMs), "narration-preview").start();
    }

    /**
     * A thrown exception leaves rawMs at 0 and keeps its message. A zero or negative duration is
     * the failure signal for showPreviewResult. Nothing is posted if the activity is finishing.
     */
    public static void runPreview(NarrationPreviewPlayer player, String text, int voiceType,
                                  Activity activity, TextView trialButton, TextView audioInfoView, long clipMs) {
        long rawMs = 0L;
        String errorMsg = null;
        try {
            rawMs = player.playNarrationPreview(text, voiceType);
        } catch (Exception exception) {
            errorMsg = exception.getMessage();
        }
        long finalRawMs = rawMs;
        String finalError = errorMsg;
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> showPreviewResult(trialButton, finalRawMs, activity, finalError, audioInfoView, clipMs));
    }

    /**
     * Restores the trial button, then either toasts the error or writes the narration-versus-clip
     * line. A null error message falls back to a generic reason.
     */
    public static void showPreviewResult(TextView trialButton, long finalRawMs,
                                         Activity activity, String finalError,
                                         TextView audioInfoView, long clipMs) {
        trialButton.setEnabled(true);
        trialButton.setText("试听");
        if (finalRawMs <= 0L) {
            ToastUtils.showToast(activity, "试听合成失败：" + (finalError == null ? "未知原因" : finalError));
            return;
        }
        if (audioInfoView != null) {
            // Both durations go through NarrationBudget.durationSeconds for display, while the
            // over-length test uses raw milliseconds.
            int clipSec = NarrationBudget.durationSeconds(clipMs);
            int voiceSec = NarrationBudget.durationSeconds(finalRawMs);
            // narration counts as too long once it exceeds the clip by more than half a second
            boolean over = finalRawMs > clipMs + 500L;
            String line = "旁白 " + voiceSec + " 秒 / 片段 " + clipSec + " 秒"
                    + (over ? " · 偏长，建议精简" : "");
            audioInfoView.setVisibility(View.VISIBLE);
            audioInfoView.setText(line);
            audioInfoView.setTextColor(over ? 0xFFFF6B6B : 0xFFB8C3D4);
        }
    }

    /**
     * Puts back the pre-polish text and moves the cursor to its end.
     */
    public static void restoreText(EditText narrationEditText, String originalText, View v) {
        narrationEditText.setText(originalText);
        narrationEditText.setSelection(narrationEditText.length());
    }
}
