package com.ellevan.abcplus.widget;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.ellevan.abcplus.R;

/**
 * Fade animation for dialogs: the window fades in and out, and a content view can fade in once
 * shown.
 */
public final class DialogFadeAnim {
    public static final long FADE_IN_DURATION_MS = 200;

    private DialogFadeAnim() {
    }

    public static void apply(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogFadeAnimation);
        }
    }

    public static void fadeIn(View view) {
        if (view == null) return;
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(FADE_IN_DURATION_MS).start();
    }
}
