package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForEightImage;

/**
 * 个人中心动态列表-八图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForEightImage extends DynamicListItemForEightImage {

    public PersonalCenterDynamicListItemForEightImage(Context ctx) {
        super(ctx);
    }
}
