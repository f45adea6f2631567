/*
 * Inflates the avatar layout into itself and keeps its three images. Callers load the avatar image
 * and toggle the visibility of the two marks. Each mark accepts either a raw visibility constant
 * or a boolean, and false hides it with GONE.
 */
package com.evratix.baseproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evratix.baseproject.R;

/**
 * A user's avatar with a verified mark and a member mark at its lower right.
 */
public class UserAvatarView extends FrameLayout {

    private final ImageView mIvAvatar;
    private final ImageView mIvVerify;
    private final ImageView mIvMember;

    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_user_avatar, this, true);
        // The avatar is looked up inside the inflated root, child 0, so the layout must place it
        // there.
        mIvAvatar = getChildAt(0).findViewById(R.id.iv_user_avatar);
        mIvVerify = findViewById(R.id.iv_user_verify);
        mIvMember = findViewById(R.id.iv_user_member);
    }

    public ImageView getIvAvatar() {
        return mIvAvatar;
    }

    public void setVerifyVisible(int visibility) {
        mIvVerify.setVisibility(visibility);
    }

    /**
     * false gives GONE, not INVISIBLE, so a hidden mark frees its space.
     */
    public void setVerifyVisible(boolean visible) {
        setVerifyVisible(visible ? VISIBLE : GONE);
    }

    public void setMemberVisible(int visibility) {
        mIvMember.setVisibility(visibility);
    }

    /**
     * Same mapping as the verify mark: true shows it and false hides it with GONE.
     */
    public void setMemberVisible(boolean visible) {
        setMemberVisible(visible ? VISIBLE : GONE);
    }
}
