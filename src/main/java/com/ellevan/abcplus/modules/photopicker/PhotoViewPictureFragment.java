/*
 * One pager page: it loads the path from its "photo_path" argument into the ivAnimation image view
 * with Glide.
 */
package com.ellevan.abcplus.modules.photopicker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;

/** One photo of the viewer, fitted to the screen. */
public class PhotoViewPictureFragment extends TSFragment {

    public static final String EXTRA_PATH = "photo_path";

    public View ivAnimation;

    public static PhotoViewPictureFragment newInstance(String path) {
        PhotoViewPictureFragment fragment = new PhotoViewPictureFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_photo_view_picture;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
        String path = getArguments() == null ? null : getArguments().getString(EXTRA_PATH);
        // With no arguments the path is null. The placeholder drawable is shown while the image
        // loads. The load is tied to this fragment's lifecycle through Glide.with(this).
        Glide.with(this).load(path).placeholder(R.drawable.shape_default_image).into((ImageView) ivAnimation);
    }
}
