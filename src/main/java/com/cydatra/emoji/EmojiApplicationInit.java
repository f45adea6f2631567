package com.cydatra.emoji;

import android.content.Context;

/** Gives the emoji library the application, from which it reads its emoji table. */
public final class EmojiApplicationInit {

    private static Context appContext;

    private EmojiApplicationInit() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getContext() {
        return appContext;
    }
}
