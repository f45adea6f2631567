/*
 * Keeps a snapshot of scoreboard entries, timer text, progress and a round count. Each draw
 * delegates to BleScoreboardRenderer and stores the panel rect it returns. updateBoard replaces
 * the snapshot and toggles visibility. setPreviewDrawBounds passes an optional bounds rect to the
 * renderer and redraws only when the value changes.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE 榜单叠加层，使用 {@link BleScoreboardRenderer} 绘制。
 */
public class BleScoreboardOverlayView extends View {

    /**
     * The view's own list, refilled on each updateBoard, so later changes to the caller's list do
     * not reach the drawing.
     */
    public final List<BleScoreboardRenderer.Entry> entries = new ArrayList<>();
    public String timerText = "00:00:00";
    public float progress;
    @Nullable
    public RectF lastPanelRect;
    @Nullable
    public RectF previewDrawBounds;
    /**
     * Passed to drawRoundBadge on each draw; updateBoard clamps it to zero or more.
     */
    public int maxEntries;

    public BleScoreboardOverlayView(Context context) {
        super(context);
        initView();
    }

    public BleScoreboardOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BleScoreboardOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Clears the flag so a plain View still receives onDraw.
        setWillNotDraw(false);
    }

    /**
     * 更新榜单快照并请求重绘。
     *
     * @param entries          榜单条目
     * @param shouldShow       是否应显示面板
     * @param timerTextValue   计时文案
     * @param progressValue    当前进度
     * @param maxEntriesValue  最大条目数
     */
    public void updateBoard(@Nullable List<BleScoreboardRenderer.Entry> entries,
                            boolean shouldShow,
                            @NonNull String timerTextValue,
                            float progressValue,
                            int maxEntriesValue) {
        this.entries.clear();
        if (entries != null) {
            this.entries.addAll(entries);
        }
        this.timerText = timerTextValue;
        this.progress = progressValue;
        this.maxEntries = Math.max(0, maxEntriesValue);
        boolean nextVisible = shouldShow && !this.entries.isEmpty();
        if (!nextVisible) {
            // Clearing the rect while hidden makes getLastPanelRectCopy return null until the next
            // draw.
            this.lastPanelRect = null;
        }
        setVisibility(nextVisible ? VISIBLE : GONE);
        invalidate();
    }

    /**
     * 最近一次 onDraw 中由 {@link BleScoreboardRenderer#drawScoreboardInRect} 计算的面板区域的副本。
     */
    @Nullable
    public RectF getLastPanelRectCopy() {
        // A copy is returned so callers cannot alter the stored rect.
        return lastPanelRect == null ? null : new RectF(lastPanelRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != VISIBLE || entries.isEmpty()) {
            return;
        }
        // The title is set statically on the renderer class before each draw, not held per view.
        BleScoreboardRenderer.setCustomTitle(RecordTimeHelper.buildMatchTitle(getContext()));
        lastPanelRect = BleScoreboardRenderer.drawScoreboardInRect(canvas, getWidth(), getHeight(), entries, timerText, progress, previewDrawBounds);
        BleScoreboardRenderer.drawRoundBadge(canvas, lastPanelRect, maxEntries);
    }

    public void setPreviewDrawBounds(@Nullable RectF previewDrawBounds) {
        // Bounds of 1 px or less in either dimension count as none. A redraw happens only if that
        // clears a stored value.
        if (previewDrawBounds == null || previewDrawBounds.width() <= 1f || previewDrawBounds.height() <= 1f) {
            if (this.previewDrawBounds != null) {
                this.previewDrawBounds = null;
                invalidate();
            }
            return;
        }
        // Equal bounds cause no redraw; new bounds are stored as a copy.
        if (this.previewDrawBounds == null || !this.previewDrawBounds.equals(previewDrawBounds)) {
            this.previewDrawBounds = new RectF(previewDrawBounds);
            invalidate();
        }
    }
}
