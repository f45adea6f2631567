/*
 * Draws and positions the overlays on top of the camera preview: the watermark image, the
 * elapsed-time and file-size labels, the subtitle line, the footer text, the BLE scoreboard panel,
 * the shot chart and the marker pulses. start() posts refreshTask on the shared Handler; the task
 * calls refresh() and reposts itself every 120 ms until stop() or release() removes it. Each
 * refresh reads live state from the Host (context, CameraXManager, BLE adapter, angle, team
 * scores) and builds scoreboard, shot and marker entry lists from the adapter's devices. It then
 * decides which views show, moves them, and passes the same lists and flags to CameraXManager.
 * Layout rules are rewritten only when orientation, scoreboard visibility or watermark visibility
 * change, which the last* fields track.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.utils.VipUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class PreviewOverlayController {
    public static final String logTag = "BlePanelTrace";
    /**
     * Handler that runs refreshTask. Every refresh touches views, so this must be the handler of
     * the thread that owns them.
     */
    public final Handler handler;
    public final Host host;
    public final ViewRefs viewRefs;
    /**
     * Loop that reschedules itself. Each run refreshes and then reposts itself 120 ms later, so
     * only removeCallbacks ends it, which is what stop() and start() rely on.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 120);
        }
    };
    /**
     * Decoded once by loadWatermark and reused on every later refresh. release() recycles it and
     * sets it back to null.
     */
    @Nullable
    public Bitmap watermarkBitmap;
    /**
     * layoutInitialized and the three last* fields cache the inputs applyLayoutParams last
     * applied. Because layoutInitialized starts false, the first call always applies the layout.
     */
    public boolean layoutInitialized;
    public boolean lastLandscape;
    public boolean lastShowScoreboard;
    public boolean lastWatermarkVisible;
    /**
     * Set only by setFooterText, and true only when footer display was requested and the text is
     * non-empty.
     */
    public boolean footerEnabled;
    @NonNull
    public String footerText = "";

    public PreviewOverlayController(@NonNull Handler handler,
                             @NonNull Host host,
                             @NonNull ViewRefs viewRefs) {
        this.handler = handler;
        this.host = host;
        this.viewRefs = viewRefs;
    }

    /**
     * Pins value into [min, max], e.g. clamp(-5, 0, 300) = 0. If min > max, the result is always
     * min.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Writes a static style on BleScoreboardRenderer rather than a field of this controller. It
     * returns without change when there is no context, and forces NONE when
     * RecordTimeHelper.isModeOne. Otherwise the style is decoded from the stored
     * "sp_ble_scoreboard_style" code.
     */
    public void applyScoreboardStyle() {
        Context context = host.getContext();
        if (context == null) {
            return;
        }
        if (RecordTimeHelper.isModeOne(context)) {
            BleScoreboardRenderer.setCurrentStyle(BleScoreboardRenderer.Style.NONE);
            return;
        }
        BleScoreboardRenderer.Style style = BleScoreboardRenderer.Style.fromCode(
                SharePreferenceUtils.getInterger(context, "sp_ble_scoreboard_style")
        );
        BleScoreboardRenderer.setCurrentStyle(
                style == BleScoreboardRenderer.Style.NONE ? BleScoreboardRenderer.Style.NONE : style
        );
    }

    /**
     * Stores the footer state and re-evaluates the footer at once instead of waiting for the next
     * tick. A null or empty text both disables the footer and clears footerText.
     */
    public void setFooterText(boolean enabled, @Nullable String text) {
        footerEnabled = enabled && !TextUtils.isEmpty(text);
        footerText = TextUtils.isEmpty(text) ? "" : text;
        // Overlays count as shown whenever logoView is missing or not VISIBLE; refresh uses the
        // same rule.
        boolean showWatermark = viewRefs.logoView == null || viewRefs.logoView.getVisibility() != View.VISIBLE;
        boolean showScoreboard = false;
        // Passed as the marker flag, so the footer stays hidden while any voice-label device sits
        // in the adapter's list.
        boolean showShotSpots = hasMarkerDevice();
        updateFooterView(showWatermark, showScoreboard, showShotSpots);
    }

    /**
     * Only views whose layout params are MarginLayoutParams are changed; any other view is left
     * untouched.
     */
    public final void setTopMargin(@NonNull View view, int topMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    /**
     * Only 90 and 270 count as landscape; every other angle, 180 included, is treated as portrait.
     */
    public final boolean isLandscape() {
        int angle = host.getAngle();
        return angle == 90 || angle == 270;
    }

    /**
     * A missing auth or user means non-member; otherwise VipUtils decides from the user's vip
     * value.
     */
    public final boolean isMember() {
        AuthBean authBean = AppApplication.currentAuth();
        UserInfoBean user = authBean == null ? null : authBean.getUser();
        return user != null && VipUtils.checkIsMember(user.getVip());
    }

    /**
     * Non-members always get the watermark. Members follow the "sp_watermark_open" preference,
     * which defaults to true when unset.
     */
    public final boolean shouldShowWatermark(@NonNull Context context) {
        if (!isMember()) {
            return true;
        }
        return SharePreferenceUtils.getBoolean(context, "sp_watermark_open", true);
    }

    /**
     * Converts dp to px by screen density and truncates, e.g. 8 at density 2.75 gives 22. Without
     * a context the value is returned unconverted.
     */
    public final int toPx(int value) {
        Context context = host.getContext();
        if (context == null) {
            return value;
        }
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * DeviceUtils reports free space in MB. Negative values are clamped to 0, and the result is
     * converted to bytes so formatBytes can choose the unit, e.g. 2048 MB becomes 2147483648
     * bytes, which is "2.0G".
     */
    public final String getStorageLabel() {
        long availableMb = DeviceUtils.getSDCardAvailableSize();
        long safeMb = Math.max(0L, availableMb);
        return formatBytes(safeMb * 1024L * 1024L);
    }

    /**
     * Resolves the size label through a chain: the manager's reported figure when it is positive
     * (prefixed "~" when isRecordSizeEstimated), else the on-disk length of the output path, else
     * "0.0M". A missing manager, an empty path, or a missing or empty file all give "0.0M".
     */
    public final String getFileSizeLabel() {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return "0.0M";
        }
        long durationBytes = cameraXManager.getRecordedDurationMs();
        if (durationBytes > 0) {
            String sizeText = formatBytes(durationBytes);
            return cameraXManager.isRecordSizeEstimated() ? "~" + sizeText : sizeText;
        }
        String path = cameraXManager.getCustomOrDefaultPath();
        if (TextUtils.isEmpty(path)) {
            return "0.0M";
        }
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return "0.0M";
        }
        return formatBytes(file.length());
    }

    /**
     * Produces "recorded/free", e.g. "12.3M/2.0G".
     */
    public final String getProgressLabel() {
        return getFileSizeLabel() + "/" + getStorageLabel();
    }

    /**
     * Uses G from 1 GiB upward and M below that, with one decimal. Locale.US keeps the dot as
     * separator whatever the device locale. Example: 1572864 bytes gives "1.5M"; negative input
     * gives "0.0M".
     */
    public final String formatBytes(long bytes) {
        double value = Math.max(0, bytes);
        if (value >= 1024d * 1024d * 1024d) {
            return String.format(Locale.US, "%.1fG", value / (1024d * 1024d * 1024d));
        }
        return String.format(Locale.US, "%.1fM", value / (1024d * 1024d));
    }

    /**
     * Truncates to whole seconds and does not wrap hours, e.g. 3725000 ms is 3725 s, which is 1 h,
     * 2 min, 5 s, so "01:02:05". Negative input shows "00:00:00", and 100 hours or more prints
     * three hour digits.
     */
    public final String formatDuration(long elapsedMs) {
        long totalSeconds = Math.max(0, elapsedMs / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Shot training is whatever LinearAdapter.isBasketballRound says for the current sport scene
     * and the stored basketball mode.
     */
    public final boolean isShotTrainingActive(@NonNull Context context) {
        String scene = SportSceneUtil.getSportScene(context);
        long basketballMode = RecordTimeHelper.getBasketballMode(context);
        return LinearAdapter.isBasketballRound(scene, basketballMode);
    }

    /**
     * The scoreboard needs all five at once: overlays shown, recording state not -1, an active
     * style other than NONE, and at least one entry.
     */
    public final boolean shouldShowScoreboard(boolean showWatermark, boolean isRecording, @Nullable List<BleScoreboardRenderer.Entry> entries) {
        return showWatermark && isRecording
                && BleScoreboardRenderer.getActiveStyle() != BleScoreboardRenderer.Style.NONE
                && entries != null
                && !entries.isEmpty();
    }

    /**
     * The team value is not read. Any team change just runs a full refresh so every dependent view
     * updates.
     */
    public void onTeamChanged(@NonNull String team) {
        refresh();
    }

    public void start() {
        // Removing first keeps a second start() call from running two loops side by side, which
        // would double the refresh rate.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public void stop() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * One pass of the overlay loop. It returns without doing anything when the context,
     * watermarkView or statusText is missing. Order matters here: watermark visibility is settled
     * before applyLayoutParams, which needs the final value to anchor the timer, and the
     * scoreboard view is updated before the pulse and shot overlays read getLastPanelRectCopy from
     * it.
     */
    public void refresh() {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (context == null || viewRefs.watermarkView == null || viewRefs.statusText == null) {
            return;
        }
        // With no camera manager, views are positioned as if neither scoreboard nor watermark were
        // shown, and their visibility is left as it was.
        if (cameraXManager == null) {
            applyLayoutParams(false, false);
            return;
        }
        boolean showWatermark = viewRefs.logoView == null || viewRefs.logoView.getVisibility() != View.VISIBLE;
        // showWater is the membership and preference switch, separate from showWatermark, which
        // depends only on logoView visibility. The watermark view needs both.
        boolean showWater = shouldShowWatermark(context);
        boolean showSubtitle = SharePreferenceUtils.getBoolean(context, "sp_srt_open", false);
        // isRecording is any state other than -1, while isRecordingRunning is only state 2. The
        // elapsed time and the subtitle require the latter.
        boolean isRecording = cameraXManager.getRecordingState() != -1;
        boolean isRecordingRunning = cameraXManager.getRecordingState() == 2;
        List<BleScoreboardRenderer.Entry> entries = buildEntries();
        boolean showBleScoreboard = shouldShowScoreboard(showWatermark, isRecording, entries);
        // Shot entries include voice-label devices and never placeholders, unlike the scoreboard
        // entries built just above.
        List<BleScoreboardRenderer.Entry> shotEntries = collectShotEntries();
        boolean showShotTraining = isShotTrainingActive(context);
        // The shot chart appears only in landscape, and only when neither the scoreboard nor shot
        // training is showing and there is at least one shot entry.
        boolean showShotChart = showWatermark
                && isRecording
                && isLandscape()
                && !showBleScoreboard
                && !showShotTraining
                && !shotEntries.isEmpty();
        MarkerOverlayState markerState = buildMarkerState(showBleScoreboard, showShotTraining);
        boolean showShotMarkers = showWatermark && isRecording && !markerState.allEntries.isEmpty();
        boolean showWatermarkView = showWatermark && isRecording && showWater;
        if (showWatermarkView) {
            // If the asset cannot be decoded, the watermark is hidden and showWatermarkView
            // becomes false, so the layout does not anchor the timer above an empty watermark
            // view.
            loadWatermark(context);
            if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
                showWatermarkView = false;
                viewRefs.watermarkView.setVisibility(View.GONE);
            } else {
                viewRefs.watermarkView.setVisibility(View.VISIBLE);
            }
        } else {
            viewRefs.watermarkView.setVisibility(View.GONE);
        }
        applyLayoutParams(showBleScoreboard, showWatermarkView);
        updateTimerViews(showWatermark, isRecording, showBleScoreboard);
        if (viewRefs.scoreboardView != null) {
            String elapsedText = isRecordingRunning
                    ? formatDuration(cameraXManager.getElapsedRecordingMs())
                    : "00:00:00";
            // Before layout the scoreboard view's height is 0, so the preview height is used
            // instead, and at least 1 is passed. With scoreboard height 0 and no preview layout,
            // the margin is computed for height 1.
            int fallbackHeight = viewRefs.previewLayout == null ? 1 : viewRefs.previewLayout.getHeight();
            int contentHeight = viewRefs.scoreboardView.getHeight() > 0
                    ? viewRefs.scoreboardView.getHeight() : fallbackHeight;
            float topMargin = BleScoreboardRenderer.computeBottomMargin(
                    Math.max(contentHeight, 1),
                    isLandscape()
            );
            // In landscape computePanelRect returns null, so the view gets no precomputed bounds
            // there.
            viewRefs.scoreboardView.setPreviewDrawBounds(computePanelRect());
            viewRefs.scoreboardView.updateBoard(entries, showBleScoreboard, elapsedText, topMargin,
                    host.getCompletedRallyCount());
        }
        if (viewRefs.shotOverlay != null) {
            // The shot counter is suppressed only in portrait while the scoreboard shows.
            viewRefs.shotOverlay.setShotCounterSuppressed(!isLandscape() && showBleScoreboard);
        }
        updateFooterView(showWatermark, showBleScoreboard, markerState.hasMarkers);
        if (viewRefs.pulseView != null) {
            RectF panelRect = viewRefs.scoreboardView == null ? null : viewRefs.scoreboardView.getLastPanelRectCopy();
            // The pulse view gets the panel rect only while the scoreboard shows; otherwise it
            // gets null.
            viewRefs.pulseView.setPulseData(showShotMarkers, showBleScoreboard ? panelRect : null,
                    markerState.allEntries, markerState.manualDeviceIds);
        }
        if (viewRefs.shotOverlay != null) {
            RectF panelRect = viewRefs.scoreboardView == null ? null : viewRefs.scoreboardView.getLastPanelRectCopy();
            RectF recyclerRect = computeRecyclerRect();
            // The shot overlay is anchored only in landscape, either to the scoreboard panel or,
            // when the scoreboard is hidden, to the legacy list's bottom strip.
            boolean showRecycler = isLandscape() && (showBleScoreboard || recyclerRect != null);
            RectF anchorRect = showBleScoreboard ? panelRect : recyclerRect;
            RectF shotChartRect = null;
            // The overlay's own counter or chart bounds take priority as the anchor; which bounds
            // are used depends on isShowShotChart.
            if (showRecycler) {
                if (viewRefs.shotOverlay.isShowShotChart()) {
                    shotChartRect = viewRefs.shotOverlay.getCounterBounds();
                } else {
                    shotChartRect = viewRefs.shotOverlay.getChartBounds();
                }
            }
            if (shotChartRect != null) {
                anchorRect = shotChartRect;
            }
            // The last argument tells the overlay whether the anchor came from its own bounds
            // rather than from the panel or the list.
            viewRefs.shotOverlay.updateAnchor(anchorRect, showRecycler && anchorRect != null, shotChartRect != null);
        }
        // The camera manager receives the same lists and flags the preview uses, including the
        // marker-only subset from buildMarkerState.
        cameraXManager.setScoreboardEntries(entries, showBleScoreboard, host.getCompletedRallyCount());
        cameraXManager.setDevicePanelEntries(markerState.markerEntries);
        cameraXManager.setBleScoreboardEntries(shotEntries, showShotChart);
        // The legacy list is hidden when the scoreboard, shot training or markers are shown.
        // Otherwise its visibility is only logged, so this method never makes it visible again.
        if (viewRefs.legacyList != null && (showBleScoreboard || showShotTraining || showShotMarkers)) {
            Log.i("BlePanelTrace", "preview_overlay hide legacy rvRecord, shotTraining=" + showShotTraining
                    + ", entries=" + (entries == null ? 0 : entries.size())
                    + ", manualMarker=" + host.isManualMarkerModeEnabled()
                    + ", landscape=" + isLandscape());
            viewRefs.legacyList.setVisibility(View.GONE);
        } else if (viewRefs.legacyList != null) {
            Log.i("BlePanelTrace", "preview_overlay keep legacy rvRecord untouched, showBleScoreboard=" + showBleScoreboard
                    + ", rvVisibility=" + viewRefs.legacyList.getVisibility()
                    + ", entries=" + (entries == null ? 0 : entries.size())
                    + ", manualMarker=" + host.isManualMarkerModeEnabled()
                    + ", landscape=" + isLandscape());
        }
        // The subtitle is read only when "sp_srt_open" is set and the state is 2, and it is shown
        // only while overlays are shown and the text is non-empty.
        String subtitle = showSubtitle && cameraXManager.getRecordingState() == 2
                ? cameraXManager.getCurrentSubtitle()
                : null;
        if (showWatermark && !TextUtils.isEmpty(subtitle)) {
            viewRefs.statusText.setText(subtitle);
            viewRefs.statusText.setVisibility(View.VISIBLE);
        } else {
            viewRefs.statusText.setVisibility(View.GONE);
        }
    }

    /**
     * The container shows only while overlays are shown and the state is 2, otherwise it is
     * hidden. The elapsed label goes first in landscape or with a scoreboard, and is hidden under
     * an extended scoreboard style. spareText is always hidden here.
     */
    public final void updateTimerViews(boolean showWatermark, boolean isRecording, boolean showBleScoreboard) {
        if (viewRefs.timerContainer == null || viewRefs.elapsedText == null || viewRefs.sizeText == null || viewRefs.spareText == null) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        // A null manager makes isRecordingRunning false and causes an early return, so the later
        // calls on cameraXManager only run when it is non-null.
        boolean isRecordingRunning = cameraXManager != null && cameraXManager.getRecordingState() == 2;
        if (!showWatermark || !isRecording || !isRecordingRunning) {
            viewRefs.timerContainer.setVisibility(View.GONE);
            return;
        }
        reorderTimerViews(isLandscape() || showBleScoreboard);
        long elapsedMs = cameraXManager.getElapsedRecordingMs();
        if (showBleScoreboard && BleScoreboardRenderer.isExtendedStyle(BleScoreboardRenderer.getActiveStyle())) {
            viewRefs.elapsedText.setVisibility(View.GONE);
        } else {
            viewRefs.elapsedText.setText(formatDuration(elapsedMs));
            viewRefs.elapsedText.setVisibility(View.VISIBLE);
        }
        // The size label is recomputed on every tick, which includes a file length or storage
        // query.
        viewRefs.sizeText.setText(getProgressLabel());
        viewRefs.sizeText.setVisibility(View.VISIBLE);
        viewRefs.spareText.setVisibility(View.GONE);
        viewRefs.timerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The footer shows only with overlays shown, no markers, footer enabled and non-empty text. In
     * portrait it sits 220 dp above the bottom. In landscape it sits 126 dp up when there is no
     * usable panel top; otherwise it is placed 8 dp above the panel, never less than 8 dp. Example
     * at density 2 with preview height 1080 and panel top 900: 1080 − 900 + 16 = 196 px.
     */
    public final void updateFooterView(boolean showWatermark, boolean showBleScoreboard, boolean showShotMarkers) {
        TextView footerTextView = viewRefs.footerText;
        if (footerTextView == null) {
            return;
        }
        boolean shouldShow = showWatermark
                && !showShotMarkers
                && footerEnabled
                && !TextUtils.isEmpty(footerText);
        if (!shouldShow) {
            footerTextView.setVisibility(View.GONE);
            return;
        }
        footerTextView.setText(footerText);
        footerTextView.setVisibility(View.VISIBLE);
        if (viewRefs.previewLayout == null) {
            return;
        }
        int previewHeight = viewRefs.previewLayout.getHeight();
        // Before the preview is laid out, the text is updated but the margin is left as it was.
        if (previewHeight <= 0) {
            return;
        }
        RectF panelRect = viewRefs.scoreboardView == null ? null : viewRefs.scoreboardView.getLastPanelRectCopy();
        // When the scoreboard view has recorded no panel rect yet, a computed one is tried while
        // the scoreboard shows.
        if (panelRect == null && showBleScoreboard) {
            panelRect = computePanelRect();
        }
        int bottomMargin;
        if (!isLandscape()) {
            bottomMargin = toPx(220);
        } else if (panelRect == null || panelRect.top <= 0) {
            bottomMargin = isLandscape() ? toPx(126) : toPx(220);
        } else {
            bottomMargin = Math.max(
                toPx(8),
                previewHeight - Math.round(panelRect.top) + toPx(8)
            );
        }
        ViewGroup.LayoutParams params = footerTextView.getLayoutParams();
        if (!(params instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
        // Layout params are set only when the margin changes, so repeated ticks with the same
        // value do not request a new layout.
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.bottomMargin = bottomMargin;
            footerTextView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the entry for one team or group. The host maps the team to a device key, and that
     * device, if the adapter holds it, supplies the subtitle and avatar. The score and name always
     * come from the host. With no device, the subtitle is "(0)" under a match rule and empty
     * otherwise. For group keys the group label is group 1 when the key ends in "group:1" and
     * group 2 otherwise.
     */
    public final void addTeamEntry(List<BleScoreboardRenderer.Entry> entries, String team) {
        String deviceKey = host.resolveVoiceScoreTarget(team);
        LinearAdapter adapter = host.getBleAdapter();
        MyBleDevice device = adapter == null ? null : adapter.list.get(deviceKey);
        BleScoreboardRenderer.Entry baseEntry = createEntry(device);
        Context context = host.getContext();
        boolean hasRule = RecordTimeHelper.hasMatchRule(context);
        // twoSet requires a match rule and "sp_match_score_accumulate" being off, which is its
        // default; createEntry and addPlaceholderEntries use the same rule.
        boolean twoSet = hasRule && !SharePreferenceUtils.getBoolean(context, "sp_match_score_accumulate", false);
        entries.add(new BleScoreboardRenderer.Entry(
                deviceKey,
                host.resolveTeamDisplayName(team),
                String.valueOf(host.getScoreForTeam(team)),
                baseEntry == null ? (hasRule ? "(0)" : "") : baseEntry.subtitle,
                RecordTimeHelper.formatMatchRule(context),
                baseEntry == null ? null : baseEntry.avatarPath,
                baseEntry == null ? null : baseEntry.avatarBitmap,
                twoSet,
                DuelPlayerScoreboard.isGroupKey(team)
                        ? DuelPlayerScoreboard.getGroupName(context, team.endsWith("group:1") ? 1 : 2)
                        : ""
        ));
    }

    /**
     * Adds fixed zero-score entries for p1 and p2, so a scoreboard with no usable devices still
     * shows two sides, using the same rule and twoSet logic as real entries.
     */
    public final void addPlaceholderEntries(@NonNull List<BleScoreboardRenderer.Entry> entries) {
        boolean hasRule = RecordTimeHelper.hasMatchRule(host.getContext());
        boolean twoSet = hasRule && !SharePreferenceUtils.getBoolean(host.getContext(), "sp_match_score_accumulate", false);
        String matchRule = RecordTimeHelper.formatMatchRule(host.getContext());
        entries.add(new BleScoreboardRenderer.Entry(
                "p1",
                host.resolveTeamDisplayName("p1"),
                "0",
                hasRule ? "(0)" : "",
                matchRule,
                null,
                null,
                twoSet
        ));
        entries.add(new BleScoreboardRenderer.Entry(
                "p2",
                host.resolveTeamDisplayName("p2"),
                "0",
                hasRule ? "(0)" : "",
                matchRule,
                null,
                null,
                twoSet
        ));
    }

    /**
     * Returns immediately when orientation, scoreboard and watermark flags match the last applied
     * call. The cache is updated before any view is touched, so a view that is null now is not
     * revisited until one of those inputs changes.
     */
    public final void applyLayoutParams(boolean showBleScoreboard, boolean showWatermark) {
        Context context = host.getContext();
        if (context == null) {
            return;
        }
        boolean landscape = isLandscape();
        if (layoutInitialized
            && lastLandscape == landscape
            && lastShowScoreboard == showBleScoreboard
            && lastWatermarkVisible == showWatermark) {
            return;
        }
        layoutInitialized = true;
        lastLandscape = landscape;
        lastShowScoreboard = showBleScoreboard;
        lastWatermarkVisible = showWatermark;
        if (viewRefs.watermarkView != null) {
            // addRule(verb, 0) removes a rule. Each branch first clears rules that the other
            // orientation may have set, because RelativeLayout keeps them otherwise.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRefs.watermarkView.getLayoutParams();
            // The watermark is pinned bottom-start in both orientations; only the margins differ,
            // 18/24 dp in landscape and 8/20 dp in portrait.
            if (landscape) {
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMarginStart(toPx(18));
                params.leftMargin = toPx(18);
                params.topMargin = 0;
                params.bottomMargin = toPx(24);
                params.setMarginEnd(0);
                params.rightMargin = 0;
            } else {
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMarginEnd(0);
                params.rightMargin = 0;
                params.topMargin = 0;
                params.setMarginStart(toPx(8));
                params.leftMargin = toPx(8);
                params.bottomMargin = toPx(20);
            }
            viewRefs.watermarkView.setLayoutParams(params);
        }
        if (viewRefs.controlsRow != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRefs.controlsRow.getLayoutParams();
            // In both orientations the controls row sits to the right of the watermark, aligned to
            // its bottom, 10 dp away. The landscape branch also clears extra alignment rules.
            if (landscape) {
                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_START, 0);
                params.addRule(RelativeLayout.ALIGN_END, 0);
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_preview_watermark);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_preview_watermark);
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.setMarginEnd(0);
                params.rightMargin = 0;
                params.setMarginStart(toPx(10));
                params.leftMargin = toPx(10);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_preview_watermark);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_preview_watermark);
                params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.setMarginEnd(0);
                params.rightMargin = 0;
                params.setMarginStart(toPx(10));
                params.leftMargin = toPx(10);
            }
            viewRefs.controlsRow.setLayoutParams(params);
        }
        if (viewRefs.timerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRefs.timerContainer.getLayoutParams();
            // Every rule the timer could have had is cleared first, so switching between the two
            // placements below leaves no stale anchor.
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_START, 0);
            params.addRule(RelativeLayout.ALIGN_END, 0);
            params.setMarginStart(0);
            params.leftMargin = 0;
            params.setMarginEnd(0);
            params.rightMargin = 0;
            // With a watermark, the timer stacks just above it and spans its width. Without one,
            // it takes the watermark's usual bottom-start spot and margins.
            if (showWatermark) {
                params.addRule(RelativeLayout.ALIGN_START, R.id.iv_preview_watermark);
                params.addRule(RelativeLayout.ALIGN_END, R.id.iv_preview_watermark);
                params.addRule(RelativeLayout.ABOVE, R.id.iv_preview_watermark);
                params.topMargin = 0;
                params.bottomMargin = toPx(landscape ? 5 : 6);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.topMargin = 0;
                params.setMarginStart(toPx(landscape ? 18 : 8));
                params.leftMargin = toPx(landscape ? 18 : 8);
                params.bottomMargin = toPx(landscape ? 24 : 20);
            }
            viewRefs.timerContainer.setLayoutParams(params);
        }
        if (viewRefs.statusText != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRefs.statusText.getLayoutParams();
            params.setMarginStart(toPx(24));
            params.setMarginEnd(toPx(24));
            // With a scoreboard in landscape, the status text is lifted above the panel by base
            // unit + panel margin + 16 dp. For example, base unit 120 and margin 60 at density 2
            // give a 212 px bottom margin.
            if (showBleScoreboard && landscape) {
                int contentWidth = viewRefs.previewLayout != null && viewRefs.previewLayout.getWidth() > 0
                        ? viewRefs.previewLayout.getWidth() : DensityUtil.getScreenWidth(context);
                int contentHeight = viewRefs.previewLayout != null && viewRefs.previewLayout.getHeight() > 0
                        ? viewRefs.previewLayout.getHeight() : DensityUtil.getScreenHeight(context);
                float baseUnit = BleScoreboardRenderer.computeBaseUnit(contentWidth, contentHeight);
                float topMargin = BleScoreboardRenderer.computeBottomMargin(contentHeight, true);
                float panelHeight = baseUnit + topMargin;
                params.bottomMargin = Math.round(panelHeight + toPx(16));
            } else {
                params.bottomMargin = toPx(landscape ? 48 : 88);
            }
            viewRefs.statusText.setLayoutParams(params);
        }
    }

    /**
     * Portrait-only estimate of the scoreboard panel within scoreboardView. It returns null in
     * landscape or before layout. Default size is min(width − 32 dp, 268 dp × style scale) by 82
     * dp × scale. Example at density 3, scale 1, height 1920, no watermark: bottom = 1920 − 396 =
     * 1524, top = 1524 − 246 = 1278.
     */
    @Nullable
    public final RectF computePanelRect() {
        if (viewRefs.scoreboardView == null || isLandscape()) {
            return null;
        }
        int contentWidth = viewRefs.scoreboardView.getWidth();
        int contentHeight = viewRefs.scoreboardView.getHeight();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return null;
        }
        float scale = BleScoreboardRenderer.getStyleScale(BleScoreboardRenderer.getActiveStyle());
        float panelWidth = Math.min(contentWidth - toPx(32), toPx(268) * scale);
        float panelHeight = toPx(82) * scale;
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            int playerCount = DuelPlayerScoreboard.getActivePlayers(host.getContext()).size();
            // With more than two duel players the panel spans the width and grows by grid rows,
            // capped at 40% of the height. For example, 5 players give (5 + 3) / 4 = 2 rows, so 2
            // × 82 + 24 = 188 dp.
            if (playerCount > 2) {
                // four players per row
                int gridRows = (playerCount + 3) / 4;
                panelWidth = contentWidth - toPx(32);
                panelHeight = Math.min(contentHeight * 0.40f, toPx(gridRows * 82 + 24));
            }
        }
        float left = (contentWidth - panelWidth) * 0.5f;
        // The DUEL style hangs the panel near the top at 11.5% of the height (at least 24 dp), and
        // its bottom stays 24 dp inside the view.
        if (BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.DUEL) {
            float top = Math.max(toPx(24), contentHeight * 0.115f);
            float bottom = Math.min(contentHeight - toPx(24), top + panelHeight);
            return new RectF(left, top, left + panelWidth, bottom);
        }
        float bottom = contentHeight - toPx(132);
        // The panel bottom is lifted to 10 dp above a visible watermark, then floored at 120 dp.
        // The top never goes above 24 dp.
        if (viewRefs.watermarkView != null && viewRefs.watermarkView.getVisibility() == View.VISIBLE) {
            bottom = Math.min(bottom, viewRefs.watermarkView.getTop() - toPx(10));
        }
        bottom = Math.max(toPx(120), bottom);
        float top = Math.max(toPx(24), bottom - panelHeight);
        return new RectF(left, top, left + panelWidth, bottom);
    }

    /**
     * Clears the touch listener and the click and long-click flags on the scoreboard view.
     */
    public void disableScoreboardTouch() {
        if (viewRefs.scoreboardView == null) {
            return;
        }
        viewRefs.scoreboardView.setOnTouchListener(null);
        viewRefs.scoreboardView.setClickable(false);
        viewRefs.scoreboardView.setLongClickable(false);
    }

    /**
     * Returns the timer labels to their zero state. The storage part is queried again rather than
     * reused.
     */
    public void resetViews() {
        if (viewRefs.timerContainer != null) {
            viewRefs.timerContainer.setVisibility(View.GONE);
        }
        if (viewRefs.elapsedText != null) {
            viewRefs.elapsedText.setText("00:00:00");
        }
        if (viewRefs.sizeText != null) {
            viewRefs.sizeText.setText("0.0M/" + getStorageLabel());
        }
    }

    /**
     * Puts elapsed and size in the requested order, with a 2 dp gap above whichever comes second.
     * If they are already in order, only the margins are set. Otherwise both are removed and
     * re-added at positions 0 and 1, which moves them ahead of any other children.
     */
    public final void reorderTimerViews(boolean elapsedFirst) {
        if (viewRefs.timerContainer == null || viewRefs.elapsedText == null || viewRefs.sizeText == null) {
            return;
        }
        int elapsedIndex = viewRefs.timerContainer.indexOfChild(viewRefs.elapsedText);
        int sizeIndex = viewRefs.timerContainer.indexOfChild(viewRefs.sizeText);
        if (elapsedIndex < 0 || sizeIndex < 0) {
            return;
        }
        boolean elapsedBeforeSize = elapsedIndex < sizeIndex;
        if (elapsedBeforeSize == elapsedFirst) {
            setTopMargin(viewRefs.elapsedText, elapsedFirst ? 0 : toPx(2));
            setTopMargin(viewRefs.sizeText, elapsedFirst ? toPx(2) : 0);
            return;
        }
        viewRefs.timerContainer.removeView(viewRefs.elapsedText);
        viewRefs.timerContainer.removeView(viewRefs.sizeText);
        if (elapsedFirst) {
            viewRefs.timerContainer.addView(viewRefs.elapsedText, 0);
            viewRefs.timerContainer.addView(viewRefs.sizeText, 1);
            setTopMargin(viewRefs.elapsedText, 0);
            setTopMargin(viewRefs.sizeText, toPx(2));
        } else {
            viewRefs.timerContainer.addView(viewRefs.sizeText, 0);
            viewRefs.timerContainer.addView(viewRefs.elapsedText, 1);
            setTopMargin(viewRefs.sizeText, 0);
            setTopMargin(viewRefs.elapsedText, toPx(2));
        }
    }

    /**
     * Decodes the asset only while no live bitmap is cached. A failed decode leaves it null, and
     * refresh then hides the watermark; an IOException is only logged. try-with-resources closes
     * the stream in every case.
     */
    public final void loadWatermark(@NonNull Context context) {
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            return;
        }
        try (InputStream inputStream = context.getAssets().open("water3.png")) {
            watermarkBitmap = BitmapFactory.decodeStream(inputStream);
            if (viewRefs.watermarkView != null && watermarkBitmap != null) {
                viewRefs.watermarkView.setImageBitmap(watermarkBitmap);
            }
        } catch (IOException e) {
            Log.e("PreviewOverlay", "load preview watermark failed", e);
        }
    }

    /**
     * True as soon as one device in a copy of the adapter's values has a voice-label MAC. A
     * missing or empty adapter list gives false.
     */
    public final boolean hasMarkerDevice() {
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter == null || adapter.list == null || adapter.list.isEmpty()) {
            return false;
        }
        for (MyBleDevice device : new ArrayList<>(adapter.list.values())) {
            if (device != null && RecordTimeHelper.isVoiceLabel(device.getMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses entries in priority order: NONE style gives an empty list; duel players give one
     * entry per group key; DUEL style or an active voice team scoreboard give p1 and p2; otherwise
     * the device list is used, with placeholders.
     */
    @NonNull
    public final List<BleScoreboardRenderer.Entry> buildEntries() {
        List<BleScoreboardRenderer.Entry> entries = new ArrayList<>();
        if (BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.NONE) {
            return entries;
        }
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            for (String player : DuelPlayerScoreboard.buildGroupScoreMap(host.getContext()).keySet()) {
                addTeamEntry(entries, player);
            }
            return entries;
        }
        if (BleScoreboardRenderer.getActiveStyle() == BleScoreboardRenderer.Style.DUEL) {
            addTeamEntry(entries, "p1");
            addTeamEntry(entries, "p2");
            return entries;
        }
        if (host.isVoiceTeamScoreboardActive()) {
            addTeamEntry(entries, "p1");
            addTeamEntry(entries, "p2");
            return entries;
        }
        return collectEntries(entries, true, false);
    }

    /**
     * Returns null without a context, device or MAC. p1 and p2 take the host's team name, while
     * other devices use the stored "ble_name_" name, then the device name, then "Device". The
     * bonus "(okCount)" appears only under a match rule, with negative counts shown as 0.
     */
    @Nullable
    public final BleScoreboardRenderer.Entry createEntry(@Nullable MyBleDevice device) {
        Context context = host.getContext();
        if (context == null || device == null || TextUtils.isEmpty(device.getMac())) {
            return null;
        }
        String address = device.getMac();
        String displayName = host.resolveTeamDisplayName(address);
        if (!"p1".equals(address) && !"p2".equals(address)) {
            displayName = (String) SPUtils.get(context, "ble_name_" + address, "");
            if (TextUtils.isEmpty(displayName)) {
                displayName = device.getName();
            }
        }
        String displayScore = formatDeviceScore(device);
        String scoreBonus = RecordTimeHelper.hasMatchRule(context)
                ? "(" + Math.max(0, device.okCount) + ")"
                : "";
        boolean twoSet = RecordTimeHelper.hasMatchRule(context)
                && !SharePreferenceUtils.getBoolean(context, "sp_match_score_accumulate", false);
        // "volume_hardware" never gets an avatar. Other devices load the stored "ble_head_" path
        // at size 256 when it is non-empty.
        String avatarUrl = "volume_hardware".equals(address) ? "" : (String) SPUtils.get(context, "ble_head_" + address, "");
        Bitmap avatarBitmap = TextUtils.isEmpty(avatarUrl) ? null : BleScoreboardRenderer.loadAvatarCompat(avatarUrl, 256);
        return new BleScoreboardRenderer.Entry(
                address,
                TextUtils.isEmpty(displayName) ? "Device" : displayName,
                displayScore,
                scoreBonus,
                RecordTimeHelper.formatMatchRule(context),
                TextUtils.isEmpty(avatarUrl) ? null : avatarUrl,
                avatarBitmap,
                twoSet
        );
    }

    /**
     * Appends to the given list and returns it. p1 and p2 go first, then the other devices except
     * player keys. Voice-label devices are skipped unless allowMarkerOnly is set. Placeholders are
     * added when the adapter is empty or nothing was produced, but only if includePlaceholders is
     * set.
     */
    @NonNull
    public final List<BleScoreboardRenderer.Entry> collectEntries(@NonNull List<BleScoreboardRenderer.Entry> entries,
                                                             boolean includePlaceholders,
                                                             boolean allowMarkerOnly) {
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter == null || adapter.list == null || adapter.list.isEmpty()) {
            if (includePlaceholders) {
                addPlaceholderEntries(entries);
            }
            return entries;
        }
        ArrayList<MyBleDevice> sortedDevices = new ArrayList<>();
        boolean hasTeamDevice = false;
        // When any device has taps (checked only for the scoreboard case), p1 and p2 are left out
        // entirely, because the loop below skips them as well.
        if (includePlaceholders && !allowMarkerOnly) {
            for (MyBleDevice device : adapter.list.values()) {
                if (device != null && device.tapCount > 0) {
                    hasTeamDevice = true;
                    break;
                }
            }
        }
        MyBleDevice p1 = adapter.list.get("p1");
        MyBleDevice p2 = adapter.list.get("p2");
        if (p1 != null && !hasTeamDevice) {
            sortedDevices.add(p1);
        }
        if (p2 != null && !hasTeamDevice) {
            sortedDevices.add(p2);
        }
        for (MyBleDevice device : new ArrayList<>(adapter.list.values())) {
            if (device == null || "p1".equals(device.getMac()) || "p2".equals(device.getMac())
                    || DuelPlayerScoreboard.isPlayerKey(device.getMac())) {
                continue;
            }
            sortedDevices.add(device);
        }
        for (MyBleDevice device : sortedDevices) {
            if (!allowMarkerOnly && RecordTimeHelper.isVoiceLabel(device.getMac())) {
                continue;
            }
            BleScoreboardRenderer.Entry entry = createEntry(device);
            if (entry != null) {
                entries.add(entry);
            }
        }
        if (entries.isEmpty() && includePlaceholders) {
            addPlaceholderEntries(entries);
        }
        return entries;
    }

    /**
     * With placeholders off and marker-only allowed, the tap check never runs, so p1 and p2 are
     * kept whenever present.
     */
    @NonNull
    public final List<BleScoreboardRenderer.Entry> collectShotEntries() {
        return collectEntries(new ArrayList<>(), false, true);
    }

    /**
     * Voice-label devices always count as markers. Devices with taps count only when neither
     * scoreboard nor shot training shows, and their MACs go to manualDeviceIds. A device can be
     * both; hasMarkers and markerEntries reflect voice-label devices only.
     */
    @NonNull
    public final MarkerOverlayState buildMarkerState(boolean showBleScoreboard, boolean shotTrainingActive) {
        MarkerOverlayState markerState = new MarkerOverlayState();
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter == null || adapter.list == null || adapter.list.isEmpty()) {
            return markerState;
        }
        for (MyBleDevice device : new ArrayList<>(adapter.list.values())) {
            if (device == null || TextUtils.isEmpty(device.getMac())) {
                continue;
            }
            boolean isMarkerDevice = RecordTimeHelper.isVoiceLabel(device.getMac());
            boolean hasManualMarker = device.tapCount > 0 && !showBleScoreboard && !shotTrainingActive;
            if (!isMarkerDevice && !hasManualMarker) {
                continue;
            }
            BleScoreboardRenderer.Entry entry = createEntry(device);
            if (entry == null) {
                continue;
            }
            markerState.allEntries.add(entry);
            if (isMarkerDevice) {
                markerState.hasMarkers = true;
                markerState.markerEntries.add(entry);
            }
            if (hasManualMarker) {
                markerState.manualDeviceIds.add(device.getMac());
            }
        }
        return markerState;
    }

    /**
     * Shows "ok/total" once total is positive, else the plain count clamped at 0. For example, 3
     * ok of 5 gives "3/5", and total 0 with count −2 gives "0".
     */
    @NonNull
    public final String formatDeviceScore(@NonNull MyBleDevice device) {
        return device.totalCount > 0
                ? device.okCount + "/" + device.totalCount
                : String.valueOf(Math.max(0, device.count));
    }

    /**
     * Returns null unless in landscape without shot training, with both views laid out and a
     * visible list that has items. Screen coordinates are turned into overlay-local ones, and only
     * the list's bottom 56 dp is kept. Example at density 2 with the overlay at (0,0) and a
     * 300×200 list at (40,600): left 40, right 340, bottom 800, top max(600, 688) = 688.
     */
    @Nullable
    public final RectF computeRecyclerRect() {
        Context context = host.getContext();
        if (context == null
            || isShotTrainingActive(context)
            || !isLandscape()
            || viewRefs.legacyList == null
            || viewRefs.shotOverlay == null
            || viewRefs.legacyList.getVisibility() != View.VISIBLE
            || viewRefs.legacyList.getWidth() <= 0
            || viewRefs.legacyList.getHeight() <= 0
            || viewRefs.shotOverlay.getWidth() <= 0
            || viewRefs.shotOverlay.getHeight() <= 0
            || viewRefs.legacyList.getAdapter() == null
            || viewRefs.legacyList.getAdapter().getItemCount() <= 0) {
            return null;
        }
        int[] overlayLocation = new int[2];
        int[] recyclerLocation = new int[2];
        viewRefs.shotOverlay.getLocationOnScreen(overlayLocation);
        viewRefs.legacyList.getLocationOnScreen(recyclerLocation);
        float left = recyclerLocation[0] - overlayLocation[0];
        float right = left + viewRefs.legacyList.getWidth();
        float bottom = (recyclerLocation[1] - overlayLocation[1]) + viewRefs.legacyList.getHeight();
        float top = Math.max(
            recyclerLocation[1] - overlayLocation[1],
            bottom - toPx(56)
        );
        left = clamp(left, 0f, viewRefs.shotOverlay.getWidth());
        right = clamp(right, 0f, viewRefs.shotOverlay.getWidth());
        top = clamp(top, 0f, viewRefs.shotOverlay.getHeight());
        bottom = clamp(bottom, 0f, viewRefs.shotOverlay.getHeight());
        // After clamping to the overlay, a rect 1 px or thinner in either direction is treated as
        // absent.
        if (right - left <= 1f || bottom - top <= 1f) {
            return null;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Stops the loop before recycling, so no queued refresh draws with the recycled bitmap.
     * Clearing the field means any later refresh decodes the asset again.
     */
    public void release() {
        stop();
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        watermarkBitmap = null;
        BleScoreboardRenderer.clearBitmapCache();
    }

    /**
     * Supplies live state to the controller on every refresh. getContext and getCameraXManager may
     * return null, and refresh then returns early or resets only the layout.
     */
    public interface Host {
        @Nullable
        Context getContext();

        @Nullable
        CameraXManager getCameraXManager();

        @Nullable
        LinearAdapter getBleAdapter();

        int getAngle();

        @NonNull
        String resolveTeamDisplayName(@NonNull String team);

        String resolveVoiceScoreTarget(String team);

        int getScoreForTeam(String team);

        int getCompletedRallyCount();

        boolean isManualMarkerModeEnabled();

        boolean isVoiceTeamScoreboardActive();
    }

    /**
     * Result of buildMarkerState. allEntries feeds the pulse view, markerEntries (voice-label
     * only) goes to CameraXManager, and manualDeviceIds marks devices included for their taps.
     * Only the enclosing controller can create one.
     */
    public static final class MarkerOverlayState {
        @NonNull
        public final List<BleScoreboardRenderer.Entry> allEntries = new ArrayList<>();
        @NonNull
        public final List<BleScoreboardRenderer.Entry> markerEntries = new ArrayList<>();
        @NonNull
        public final Set<String> manualDeviceIds = new HashSet<>();
        public boolean hasMarkers;

        private MarkerOverlayState() {}
    }

    /**
     * Holds the overlay views, and any of them may be null. A visible logoView turns overlay
     * display off for the watermark, timers, scoreboard, footer and subtitle.
     */
    public static final class ViewRefs {
        public final ImageView watermarkView;
        public final TextView statusText;
        public final LinearLayout timerContainer;
        public final TextView elapsedText;
        public final TextView sizeText;
        public final TextView spareText;
        public final TextView footerText;
        public final BasketballShotOverlayView shotOverlay;
        public final BleScoreboardOverlayView scoreboardView;
        public final BleScorePulseOverlayView pulseView;
        public final RecyclerView legacyList;
        public final RelativeLayout previewLayout;
        public final LinearLayout controlsRow;
        public final ImageView thumbnailView;
        public final ImageView logoView;

        public ViewRefs(@Nullable ImageView watermarkView,
                 @Nullable TextView statusText,
                 @Nullable LinearLayout timerContainer,
                 @Nullable TextView elapsedText,
                 @Nullable TextView sizeText,
                 @Nullable TextView spareText,
                 @Nullable TextView footerText,
                 @Nullable BasketballShotOverlayView shotOverlay,
                 @Nullable BleScoreboardOverlayView scoreboardView,
                 @Nullable BleScorePulseOverlayView pulseView,
                 @Nullable RecyclerView legacyList,
                 @Nullable RelativeLayout previewLayout,
                 @Nullable LinearLayout controlsRow,
                 @Nullable ImageView thumbnailView,
                 @Nullable ImageView logoView) {
            this.watermarkView = watermarkView;
            this.statusText = statusText;
            this.timerContainer = timerContainer;
            this.elapsedText = elapsedText;
            this.sizeText = sizeText;
            this.spareText = spareText;
            this.footerText = footerText;
            this.shotOverlay = shotOverlay;
            this.scoreboardView = scoreboardView;
            this.pulseView = pulseView;
            this.legacyList = legacyList;
            this.previewLayout = previewLayout;
            this.controlsRow = controlsRow;
            this.thumbnailView = thumbnailView;
            this.logoView = logoView;
        }
    }
}
