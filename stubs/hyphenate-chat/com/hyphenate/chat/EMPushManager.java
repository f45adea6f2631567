// Stand-in for the hyphenate chat SDK's EMPushManager: whether the account gets offline pushes (no push service
// runs here; the choice is kept).
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {
    private volatile boolean offlinePush = true;

    public void enableOfflinePush() throws HyphenateException {
        offlinePush = true;
    }

    /** No offline push from the hour start to end (the hours are not kept: no push service runs here). */
    public void disableOfflinePush(int start, int end) throws HyphenateException {
        offlinePush = false;
    }

    public boolean isOfflinePushEnabled() {
        return offlinePush;
    }
}
