/*
 * Opens a screen that hosts a fragment built from its intent extras. The static launchers pack a
 * folder tag, an optional video info, a marker stats group id or the AI Vlog pick flags into a
 * Bundle, and start the screen from an Activity context. Orientation follows the user's rotation
 * setting until unlockOrientation hands it to the system. applyImmersiveUi hides the system bars
 * in landscape or while unlocked, and otherwise restores the window's original visibility and
 * cutout mode. onCreate, configuration changes, resume and window focus all call it again, and
 * pause and resume are forwarded to the hosted fragment.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evratix.baseproject.base.TSActivity;
import com.fenrerix.shortvideo.media.VideoInfo;

public class LocalVideoSelectActivity extends TSActivity {

    /**
     * The decor view's system UI flags, captured on the first applyImmersiveUi call; null means
     * nothing has been captured yet. Both branches build on this value, so the immersive flags
     * added earlier are never folded into it.
     */
    public Integer originalSystemUiVisibility;
    /**
     * Set by unlockOrientation. While it is true, onResume does not reapply the user orientation,
     * focus changes do not reapply the UI, and applyImmersiveUi stays immersive in any
     * orientation.
     */
    public boolean orientationUnlocked = false;

    /**
     * The cutout mode restored by the non-immersive branch. It is read from the window on API 28+
     * at first capture and otherwise keeps this default.
     */
    public int originalCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;

    /**
     * AI Vlog 录制点选片模式入口。
     * @param context    Activity context
     * @param folderName 视频文件夹名（同普通入口）
     * @param recordSessionStartTime 本次录制开始时间戳（ms）
     */
    public static void startAiVlogPick(Context context, String folderName, long recordSessionStartTime) {
        // The context is cast to Activity below, so any other Context throws ClassCastException.
        // This entry sets no video_info and no markerStatsGroupId.
        Intent intent = new Intent(context, LocalVideoSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("folder_name", folderName);
        bundle.putBoolean("ai_vlog_pick_mode", true);
        bundle.putLong("ai_vlog_session_start_time", recordSessionStartTime);
        intent.putExtras(bundle);
        ((Activity) context).startActivity(intent);
    }


    public static void start(Context context, String tag) {
        startWithVideoInfo(context, tag, null);
    }

    public static void startWithVideoInfo(Context context, String tag, @Nullable VideoInfo currentVideoInfo) {
        startInternal(context, tag, currentVideoInfo, null);
    }

    /**
     * Same as the three-argument startWithVideoInfo.
     */
    public static void start(Context context, String tag, @Nullable VideoInfo currentVideoInfo) {
        startWithVideoInfo(context, tag, currentVideoInfo);
    }

    public static void startWithVideoInfo(Context context, String tag, @Nullable VideoInfo currentVideoInfo,
                                          @Nullable String markerStatsGroupId) {
        startInternal(context, tag, currentVideoInfo, markerStatsGroupId);
    }

    /**
     * The video id is stored under the folder_name key, exactly as a folder tag would be.
     */
    public static void startWithVideoId(Context context, String videoId) {
        start(context, videoId);
    }

    public static void startForFolder(Context context, String folderName) {
        start(context, folderName);
    }

    public static void startInternal(Context context, String tag, @Nullable VideoInfo currentVideoInfo, @Nullable String markerStatsGroupId) {
        Intent toMine = new Intent(context, LocalVideoSelectActivity.class);
        Bundle bundle = new Bundle();
        // Put even when null. video_info is added only when a video is given, so the fragment must
        // treat it as optional.
        bundle.putString("markerStatsGroupId", markerStatsGroupId);
        bundle.putString("folder_name", tag);
        if (currentVideoInfo != null) {
            bundle.putParcelable("video_info", currentVideoInfo);
        }
        toMine.putExtras(bundle);
        ((Activity) context).startActivity(toMine);
    }

    /**
     * 方向跟随用户的旋转设置，并刷新沉浸式 UI。
     */
    public void lockLandscape() {
        // Clears the unlocked flag so that onResume and focus changes keep applying this
        // orientation and the immersive UI.
        orientationUnlocked = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        applyImmersiveUi();
    }

    @Override
    public void componentInject() {
        // No DI
    }

    @Override
    public Fragment getFragment() {
        // Receives the activity's own extras, which can be null if the screen was started without
        // any.
        return LocalVideoSelectFragment.newInstance(getIntent().getExtras());
    }

    /**
     * 解除方向限制，由系统决定屏幕方向。
     */
    public void unlockOrientation() {
        orientationUnlocked = true;
        // The UI is not refreshed here; the next configuration change calls applyImmersiveUi,
        // which then stays immersive in every orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the landscape check in applyImmersiveUi, so the bars must be
        // re-evaluated.
        applyImmersiveUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockLandscape();
        applyImmersiveUi();
    }


    @Override
    public void onPause() {
        super.onPause();
        mContanierFragment.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume after unlocking keeps the system-chosen orientation instead of going back to
        // the user setting.
        if (!orientationUnlocked) {
            lockLandscape();
        }
        mContanierFragment.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden bars can come back while another window holds focus, so they are hidden again
        // once focus returns, unless the orientation is unlocked.
        if (hasFocus && !orientationUnlocked) {
            applyImmersiveUi();
        }
    }

    public final void applyImmersiveUi() {
        // Capturing only once ensures a later restore returns to the pre-immersive flags, not to
        // flags this method set itself.
        if (originalSystemUiVisibility == null) {
            originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                originalCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
            }
        }
        int orientation = getResources().getConfiguration().orientation;
        // For example, portrait with orientationUnlocked true is still immersive, while portrait
        // with it false takes the restoring branch.
        boolean shouldImmersive = orientation == Configuration.ORIENTATION_LANDSCAPE || orientationUnlocked;
        if (shouldImmersive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Short-edges mode lets content draw into the display cutout area.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Removes the hiding flags but keeps layout fullscreen and stable, so content stays
            // laid out behind a visible, light-styled status bar.
            getWindow().getDecorView().setSystemUiVisibility((originalSystemUiVisibility & ~(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Puts back the mode captured before the first immersive pass.
                lp.layoutInDisplayCutoutMode = originalCutoutMode;
                getWindow().setAttributes(lp);
            }
        }
    }
}
