/*
 * Shows a short toast through the application context and skips a null context or message. The
 * one-argument form takes its context from BaseApplication.getBaseApplication().
 */
package com.evratix.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.evratix.common.base.BaseApplication;

/**
 * Short toasts.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message) {
        showToast(BaseApplication.getBaseApplication(), message);
    }
}
