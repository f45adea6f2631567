/*
 * Declares how content is shared: an implementation holds one ShareContent behind a getter and
 * setter, and offers two share calls that each take an Activity and a callback listener.
 */
package com.evratix.baseproject.share;

import android.app.Activity;

/**
 * Shares a ShareContent to a platform.
 */
public interface SharePolicy {

    ShareContent getShareContent();

    void setShareContent(ShareContent shareContent);

    void setOnShareCallbackListener(OnShareCallbackListener listener);

    void shareWechat(Activity activity, OnShareCallbackListener listener);

    void shareMoment(Activity activity, OnShareCallbackListener listener);
}
