package com.evratix.baseproject.share;

/**
 * Told how a share goes; onCustomCallBack is a tap on one of the screen's own actions.
 */
public interface OnShareCallbackListener {

    void onStart(Share share);

    /**
     * @param resourceId the shared item's id, when known
     */
    void onSuccess(Share share, Long resourceId);

    void onError(Share share, Throwable throwable);

    void onCancel(Share share);

    void onCustomCallBack(Share share);
}
