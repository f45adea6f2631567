package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForFiveImage;

/**
 * 个人中心动态列表-五图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForFiveImage extends DynamicListItemForFiveImage {

    public PersonalCenterDynamicListItemForFiveImage(Context ctx) {
        super(ctx);
    }
}
