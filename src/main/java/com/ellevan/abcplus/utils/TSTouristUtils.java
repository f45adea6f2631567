package com.ellevan.abcplus.utils;

import android.content.Context;
import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;

/**
 * Guards screens that a visitor without an account may not open.
 */
public final class TSTouristUtils {
    static final String LOGIN_ACTIVITY = "com.ellevan.abcplus.modules.login.LoginActivity";

    private TSTouristUtils() {
    }

    /**
     * Returns true, and opens the login screen when needLogin is set, if the current user is a
     * visitor; the caller then opens nothing. A signed-in user gets false.
     */
    public static boolean handleActivityTourist(boolean needLogin) {
        AppApplication app = AppApplication.getAppInstance();
        if (app.getAuthRepository() != null && !app.getAuthRepository().isTourist()) {
            return false;
        }
        if (needLogin) {
            Context context = app.getApplicationContext();
            context.startActivity(new Intent().setClassName(context, LOGIN_ACTIVITY)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }
}
