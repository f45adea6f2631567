/*
 * Reads and writes per-user recording switches, each stored as a boolean through
 * SharePreferenceUtils under the KEY_ constants, plus a few fixed answers taken from constants.
 * Every getter returns false for a null Context and every setter then does nothing. The shot-chart
 * switch depends on the basketball AI switch on both read and write, and a separate touched flag
 * decides whether its stored value or an on default applies.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;

import com.evratix.common.utils.SharePreferenceUtils;

public final class RecordFeatureFlags {
    public static final String KEY_BASKETBALL_AI_ENABLED = "sp_debug_basketball_ai_enabled";
    public static final String KEY_BASKETBALL_SHOT_CHART_ENABLED = "sp_debug_basketball_shot_chart_enabled";
    public static final String KEY_TRANSITION_ANIMATION_TYPE = "sp_debug_transition_animation_type";
    public static final String KEY_BASKETBALL_SHOT_CHART_SWITCH_TOUCHED = "sp_basketball_shot_chart_switch_touched";
    public static final String KEY_MANUAL_MARKER_MODE_ENABLED = "sp_manual_marker_mode_enabled";
    public static final String KEY_SPORT_SCENE_ENABLED = "sp_sport_scene_enabled";
    public static final String KEY_POWER_SAVING_MODE_ENABLED = "sp_record_power_saving_mode_enabled";

    public static final boolean featureEnabledDefault = true;
    public static final boolean shotChartDefault = false;
    public static final boolean aiDefault = true;
    public static final boolean manualMarkerDefault = false;
    public static final boolean powerSavingDefault = true;
    public static final boolean legacyFlagDefault = false;
    public static final boolean debugFlagDefault = false;
    public static final boolean transitionFlagDefault = true;

    public static final int TRANSITION_TYPE_NONE = 0;
    public static final int TRANSITION_TYPE_FIRST = 1;
    public static final int TRANSITION_TYPE_SECOND = 2;
    public static final int TRANSITION_TYPE_THIRD = 3;

    public static boolean isRecordFeatureSupported() {
        return featureEnabledDefault;
    }

    /**
     * Returns TRANSITION_TYPE_NONE for any context; no stored transition value is read.
     */
    public static int getTransitionAnimationType(Context context) {
        return TRANSITION_TYPE_NONE;
    }

    public static boolean isBasketballAiEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // A storage failure reads as off, the same as a null context.
        try {
            return SharePreferenceUtils.getBoolean(context, KEY_BASKETBALL_AI_ENABLED, aiDefault);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Off whenever AI is off. While the touched flag is false, meaning the user never changed this
     * switch, the chart is on; afterwards the stored value decides. Unlike the other getters, a
     * read failure here reads as on.
     */
    public static boolean isBasketballShotChartEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (!isBasketballAiEnabled(context)) {
            return false;
        }
        try {
            boolean touched = SharePreferenceUtils.getBoolean(context, KEY_BASKETBALL_SHOT_CHART_SWITCH_TOUCHED, false);
            if (!touched) {
                return true;
            }
            return SharePreferenceUtils.getBoolean(context, KEY_BASKETBALL_SHOT_CHART_ENABLED, true);
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static boolean isManualMarkerModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return SharePreferenceUtils.getBoolean(context, KEY_MANUAL_MARKER_MODE_ENABLED, manualMarkerDefault);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isPowerSavingModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // An unset preference reads as off.
            return SharePreferenceUtils.getBoolean(context, KEY_POWER_SAVING_MODE_ENABLED, false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isLegacyRecordEnabled() {
        return legacyFlagDefault;
    }

    /**
     * E.g. 2 stays 2, while -1 or 4 become TRANSITION_TYPE_NONE.
     */
    public static int clampTransitionType(int type) {
        if (type < TRANSITION_TYPE_NONE || type > TRANSITION_TYPE_THIRD) {
            return TRANSITION_TYPE_NONE;
        }
        return type;
    }

    /**
     * Writes only the AI key; a stored shot-chart value is left as is, though
     * isBasketballShotChartEnabled reports off while AI is off.
     */
    public static void setBasketballAiEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, KEY_BASKETBALL_AI_ENABLED, enabled);
    }

    /**
     * Marks the switch touched, so the read stops defaulting to on, and stores enabled only while
     * AI is on: turning the chart on with AI off saves false, and turning AI back on later does
     * not restore it.
     */
    public static void setBasketballShotChartEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, KEY_BASKETBALL_SHOT_CHART_SWITCH_TOUCHED, true);
        SharePreferenceUtils.saveBoolean(context, KEY_BASKETBALL_SHOT_CHART_ENABLED, isBasketballAiEnabled(context) && enabled);
    }

    public static void setTransitionAnimationType(Context context, int type) {
    }

    /** Whether the chosen sport scene drives the recording (scoreboard, AI); on until switched off. */
    public static boolean isSportSceneEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return SharePreferenceUtils.getBoolean(context, KEY_SPORT_SCENE_ENABLED, true);
    }

    /**
     * Stores the value read by isSportSceneEnabled.
     */
    public static void setSportSceneEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, KEY_SPORT_SCENE_ENABLED, enabled);
    }

    public static void setManualMarkerModeEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, KEY_MANUAL_MARKER_MODE_ENABLED, enabled);
    }

    public static void setPowerSavingModeEnabled(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.saveBoolean(context, KEY_POWER_SAVING_MODE_ENABLED, enabled);
    }

}
