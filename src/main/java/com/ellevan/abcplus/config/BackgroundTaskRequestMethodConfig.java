package com.ellevan.abcplus.config;

/**
 * How a background request task is sent.
 */
public enum BackgroundTaskRequestMethodConfig {
    PUT,
    GET_IM_INFO
}
