package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForThreeImage;

/**
 * 个人中心动态列表-三图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForThreeImage extends DynamicListItemForThreeImage {

    public PersonalCenterDynamicListItemForThreeImage(Context ctx) {
        super(ctx);
    }
}
