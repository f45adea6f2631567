// Stand-in for JPush's JPushInterface (push SDK, not served): a plain stand-in; no push service is reached, the
// setting is only kept.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static volatile boolean smartPushEnabled = true;

    public static void setSmartPushEnable(Context context, boolean enable) {
        smartPushEnabled = enable;
    }
}
