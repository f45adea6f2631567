package com.evratix.baseproject.base;

/**
 * Payloads of a partial row refresh (RecyclerView notifyItemChanged): which part of a row changed.
 */
public interface IITSListView {

    String REFRESH_LIKE = "refresh_like";
    String REFRESH_COMMENT = "refresh_comment";
    String REFRESH_SHARE = "refresh_share";
    String REFRESH_USERFOLLOW = "refresh_userfollow";
    String REFRESH_CIRCLE_FOLLOW = "refresh_circle_follow";
    String REFRESH_BLACKLIST = "refresh_blacklist";
}
