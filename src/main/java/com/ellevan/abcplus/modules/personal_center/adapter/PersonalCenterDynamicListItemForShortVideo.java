package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForShorVideo;
import com.evratix.baseproject.base.ITSListView;

/**
 * 个人中心动态列表-短视频: the post list's video row; a tap plays the list's videos from this
 * one (listView gives the list).
 */
public class PersonalCenterDynamicListItemForShortVideo extends DynamicListItemForShorVideo {

    public PersonalCenterDynamicListItemForShortVideo(Context ctx, ITSListView listView) {
        super(ctx, 0L, 0L, 0L, listView);
    }
}
