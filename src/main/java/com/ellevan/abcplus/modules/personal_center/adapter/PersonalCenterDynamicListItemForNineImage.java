package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForNineImage;

/**
 * 个人中心动态列表-九图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForNineImage extends DynamicListItemForNineImage {

    public PersonalCenterDynamicListItemForNineImage(Context ctx) {
        super(ctx);
    }
}
