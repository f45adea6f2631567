package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForOneImage;

/**
 * 个人中心动态列表-一图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForOneImage extends DynamicListItemForOneImage {

    public PersonalCenterDynamicListItemForOneImage(Context ctx) {
        super(ctx);
    }
}
