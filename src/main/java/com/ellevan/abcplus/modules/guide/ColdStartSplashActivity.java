/*
 * Shows a fullscreen splash that extends into the display cutout, starts GuideWarmUpService, and
 * waits for the layout's first pre-draw pass before it schedules navigation. onCreate sets up the
 * window, inflates the layout, starts the service, and then registers a one-shot pre-draw
 * listener. That listener posts navigateToGuide on the root view after SPLASH_DELAY_MS.
 * navigateToGuide forwards the launch intent's action, data and extras to GuideActivity, and
 * hasNavigated makes it run at most once.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.ellevan.abcplus.R;

/**
 * 冷启动启动页：首次 preDraw 后再过 180ms 打开 GuideActivity，并无动画地 finish 本页。
 */
public class ColdStartSplashActivity extends Activity {

    public static final long SPLASH_DELAY_MS = 180L;
    /**
     * Set by navigateToGuide before it starts GuideActivity, so a second call, or a call made
     * while finishing, returns early.
     */
    public boolean hasNavigated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenWithCutout();
        setContentView(R.layout.activity_cold_start_splash);
        startWarmUpService();

        View root = findViewById(R.id.cold_start_splash_root);
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so that only the first pre-draw pass schedules
                // navigation, and returning true lets that frame draw.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                // The delay is counted from the first frame about to be drawn, not from onCreate.
                root.postDelayed(() -> navigateToGuide(), SPLASH_DELAY_MS);
                return true;
            }
        });
    }

    public final void setFullScreenWithCutout() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28, so older versions get just the
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /** 打开 GuideActivity（透传 action、data 与 extras），随后无动画地结束本页 */
    public final void navigateToGuide() {
        if (hasNavigated || isFinishing()) {
            return;
        }
        hasNavigated = true;

        Intent sourceIntent = getIntent();
        Intent guideIntent = new Intent(this, GuideActivity.class);
        if (sourceIntent != null) {
            guideIntent.setAction(sourceIntent.getAction());
            guideIntent.setData(sourceIntent.getData());
            Bundle bundle = sourceIntent.getExtras();
            if (bundle != null) {
                guideIntent.putExtras(bundle);
            }
        }
        // If GuideActivity is already on top, SINGLE_TOP delivers this intent to its onNewIntent
        // instead of creating a second instance.
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(guideIntent);
        // Passing zero animations here and again after finish suppresses both the opening and the
        // closing transition.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    public final void startWarmUpService() {
        // Any exception from startService is swallowed, so the splash still goes on to navigation.
        try {
            startService(new Intent(this, GuideWarmUpService.class));
        } catch (Exception ignore) {
            // ignore
        }
    }
}
