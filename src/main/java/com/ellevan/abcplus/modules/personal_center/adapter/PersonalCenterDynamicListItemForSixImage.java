package com.ellevan.abcplus.modules.personal_center.adapter;

import android.content.Context;

import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForSixImage;

/**
 * 个人中心动态列表-六图: the post list's row, in the lists of the personal center's kind.
 */
public class PersonalCenterDynamicListItemForSixImage extends DynamicListItemForSixImage {

    public PersonalCenterDynamicListItemForSixImage(Context ctx) {
        super(ctx);
    }
}
