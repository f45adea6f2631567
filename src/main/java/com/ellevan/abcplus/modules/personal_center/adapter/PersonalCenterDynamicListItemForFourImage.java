package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForFourImage;

/**
 * 个人中心动态列表-四图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForFourImage extends DynamicListItemForFourImage {

    public PersonalCenterDynamicListItemForFourImage(Context ctx) {
        super(ctx);
    }
}
