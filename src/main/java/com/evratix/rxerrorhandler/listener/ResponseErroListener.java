package com.evratix.rxerrorhandler.listener;

import android.content.Context;

/**
 * Told of each error a request subscription ends with.
 */
public interface ResponseErroListener {

    void handleResponseError(Context context, Throwable e);
}
