package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForTwoImage;

/**
 * 个人中心动态列表-两图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForTwoImage extends DynamicListItemForTwoImage {

    public PersonalCenterDynamicListItemForTwoImage(Context ctx) {
        super(ctx);
    }
}
