package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForSevenImage;

/**
 * 个人中心动态列表-七图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForSevenImage extends DynamicListItemForSevenImage {

    public PersonalCenterDynamicListItemForSevenImage(Context ctx) {
        super(ctx);
    }
}
