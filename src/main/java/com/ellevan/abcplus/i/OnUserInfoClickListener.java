package com.ellevan.abcplus.i;

import com.ellevan.abcplus.data.beans.UserInfoBean;

/**
 * Click on a user's name or avatar inside a list row.
 */
public interface OnUserInfoClickListener {
    void onUserInfoClick(UserInfoBean userInfoBean);
}
