/*
 * Shows recording switches whose state lives in stored settings rather than in the window. ROW_IDS
 * maps each position constant to a checkable row. show() reads every setting into the rows, and a
 * row tap flips the stored value through flip() before telling the listener. isOn and flip pair
 * each position with its setting, so adding a switch needs a constant, a ROW_IDS entry and a case
 * in both methods.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordFeatureFlags;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.evratix.common.utils.SharePreferenceUtils;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Bottom window with the recording settings as switches: basketball AI (position 0), shot chart
 * (1), manual markers (2), power saving (3) and cloud voice recognition (4). A tap flips the stored setting and reports the
 * position and the row; the recorder applies the settings when the window closes.
 */
public class SettingsPopWindwow extends CustomPopupWindow {
    /**
     * Positions double as indexes into ROW_IDS, so their values must match the order of that
     * array.
     */
    public static final int ITEM_BASKETBALL_AI = 0;
    public static final int ITEM_SHOT_CHART = 1;
    public static final int ITEM_MANUAL_MARKER = 2;
    public static final int ITEM_POWER_SAVING = 3;
    public static final int ITEM_VOICE_RECOGNITION = 4;

    /**
     * Index i holds the row for position i. Both the constructor and show() walk this array.
     */
    private static final int[] ROW_IDS = {R.id.ctv_basketball_ai, R.id.ctv_shot_chart, R.id.ctv_manual_marker,
            R.id.ctv_power_saving, R.id.ctv_voice_recognition};

    public interface OnShareItemClickListener {
        void onItemClick(int position, View view);
    }

    public static CBuilder builder() {
        return new CBuilder();
    }

    public SettingsPopWindwow(CBuilder builder) {
        super(builder);
        TextView tip = mContentView.findViewById(R.id.tv_tip);
        tip.setText(builder.tip);
        for (int i = 0; i < ROW_IDS.length; i++) {
            // Copied to a final local so the lambda captures this row's index.
            final int position = i;
            CheckedTextView row = mContentView.findViewById(ROW_IDS[i]);
            row.setOnClickListener(v -> {
                // The check mark comes from the value read back after writing, and the listener is
                // told only after the setting has changed.
                row.setChecked(flip(v.getContext(), position));
                if (builder.listener != null) builder.listener.onItemClick(position, v);
            });
        }
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> hide());
    }

    @Override
    public void show() {
        // The rows are refreshed before the isShowing check, so calling show() on an open window
        // still syncs them with settings changed elsewhere.
        Context context = mContentView.getContext();
        for (int i = 0; i < ROW_IDS.length; i++) {
            ((CheckedTextView) mContentView.findViewById(ROW_IDS[i])).setChecked(isOn(context, i));
        }
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Any unmatched position, ITEM_POWER_SAVING included, falls to power saving, and so do
     * out-of-range values. Voice recognition reads a plain preference that defaults to false.
     */
    static boolean isOn(Context context, int position) {
        switch (position) {
            case ITEM_BASKETBALL_AI:
                return RecordFeatureFlags.isBasketballAiEnabled(context);
            case ITEM_SHOT_CHART:
                return RecordFeatureFlags.isBasketballShotChartEnabled(context);
            case ITEM_MANUAL_MARKER:
                return RecordFeatureFlags.isManualMarkerModeEnabled(context);
            case ITEM_VOICE_RECOGNITION:
                return SharePreferenceUtils.getBoolean(context, RecordTimeHelper.PREF_VOICE_RECOGNITION_OPEN, false);
            default:
                return RecordFeatureFlags.isPowerSavingModeEnabled(context);
        }
    }

    /** Flips the setting at position and returns its new value. */
    static boolean flip(Context context, int position) {
        // The stored value is read first, so the new value is its opposite; for example, stored
        // false becomes true.
        boolean on = !isOn(context, position);
        switch (position) {
            case ITEM_BASKETBALL_AI:
                RecordFeatureFlags.setBasketballAiEnabled(context, on);
                break;
            case ITEM_SHOT_CHART:
                RecordFeatureFlags.setBasketballShotChartEnabled(context, on);
                break;
            case ITEM_MANUAL_MARKER:
                RecordFeatureFlags.setManualMarkerModeEnabled(context, on);
                break;
            case ITEM_VOICE_RECOGNITION:
                SharePreferenceUtils.saveBoolean(context, RecordTimeHelper.PREF_VOICE_RECOGNITION_OPEN, on);
                break;
            default:
                RecordFeatureFlags.setPowerSavingModeEnabled(context, on);
        }
        // Reads the value again instead of returning on, so the caller gets what was actually
        // stored.
        return isOn(context, position);
    }

    public static final class CBuilder extends Builder {
        private String tip;
        private OnShareItemClickListener listener;

        public CBuilder tip(String tip) {
            this.tip = tip;
            return this;
        }

        /**
         * Only one listener is kept, so a later call replaces it.
         */
        public CBuilder onShareItemClickLisener(OnShareItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Overridden only so chaining keeps the CBuilder type.
         */
        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public CBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public SettingsPopWindwow build() {
            // The layout id and wrap flag are set just before construction, after any chained
            // calls.
            contentViewId = R.layout.ppw_for_settings;
            isWrap = true;
            return new SettingsPopWindwow(this);
        }
    }
}
