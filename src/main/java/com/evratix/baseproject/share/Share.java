package com.evratix.baseproject.share;

/**
 * The choices of a share sheet: the platforms shared to and the screen's own actions.
 */
public enum Share {
    WEIXIN,
    WEIXIN_CIRCLE,
    DOWNLOAD,
    EDIT,
    DELETE,
    REPORT,
    PUBLISH,
    CLASSIFY,
    TOP_TO_ALL,
    CANCEL_TOP_TO_ALL,
    TOP_TO_CLASSIFY,
    CANCEL_TOP_TO_CLASSIFY,
    GOODS_UP,
    GOODS_DOWN,
    GOODS_ADMIN_UP,
    GOODS_ADMIN_DOWN,
    DISABLEUSER,
    BLACKLIST,
    REPORT_CIRCLE,
    DELETE_CIRCLE,
    EXIT
}
