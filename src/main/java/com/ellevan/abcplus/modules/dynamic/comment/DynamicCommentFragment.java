/*
 * Comment list fragment for dynamics that reuses the short-video comment screen. It builds the
 * shared comment component with itself as the view, gives the inherited mVShadow a status-bar
 * colour, and turns the status bar on.
 */
package com.ellevan.abcplus.modules.dynamic.comment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentPresenterModule;
import com.ellevan.abcplus.modules.shortvideo.list.comment.DaggerCommentComponent;

public class DynamicCommentFragment extends CommentFragment {

    /**
     * The caller's bundle becomes the fragment's arguments unchanged, so the framework keeps it
     * across recreation.
     */
    public static DynamicCommentFragment newInstance(Bundle bundle) {
        DynamicCommentFragment dynamicCommentFragment = new DynamicCommentFragment();
        dynamicCommentFragment.setArguments(bundle);
        return dynamicCommentFragment;
    }

    @Override
    public void componentInject() {
        DaggerCommentComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CommentPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void initView(View rootView) {
        // Base view setup runs first; after it, only the background of mVShadow is changed here.
        super.initView(rootView);
        mVShadow.setBackgroundColor(ContextCompat.getColor(getContext(),
                com.ellevan.abcplus.R.color.masked_color_status_bar_duplicate));
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }
}
