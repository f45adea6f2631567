package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForZeroImage;

/**
 * 个人中心动态列表-无图片: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListForZeroImage extends DynamicListItemForZeroImage {

    public PersonalCenterDynamicListForZeroImage(Context ctx) {
        super(ctx);
    }
}
