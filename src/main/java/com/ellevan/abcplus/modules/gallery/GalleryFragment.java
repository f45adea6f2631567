/*
 * Pager of full-screen pictures: initView copies the picture list, per-picture rects, start index
 * and loading flag out of the arguments, then builds a state pager that makes one
 * GalleryPictureFragment per picture. The pager's count and pages read imageBeans and rects
 * directly, so both must be filled before the adapter is set.
 */
package com.ellevan.abcplus.modules.gallery;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.AnimationRectBean;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.mvp.i.IBasePresenter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures GalleryActivity was started with, one a page, opened on the given index; a tap on a
 * picture or back closes the gallery.
 */
public class GalleryFragment extends TSFragment<IBasePresenter> {

    public ViewPager mVpPhotos;
    public MagicIndicator mMiIndicator;

    public List<ImageBean> imageBeans = new ArrayList<>();
    public List<AnimationRectBean> rects;
    public int currentIndex;
    public boolean startLoading;

    public static GalleryFragment newInstance(Bundle bundle) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            List<ImageBean> images = args.getParcelableArrayList("imags");
            // A missing list leaves imageBeans empty, so the pager has no pages and the indicator
            // is hidden.
            if (images != null) {
                imageBeans.addAll(images);
            }
            rects = args.getParcelableArrayList("rect");
            currentIndex = args.getInt("imags_positon");
            startLoading = args.getBoolean("start_loding");
        }
        // With this behaviour only the current page is resumed; neighbouring pages are created but
        // held at started.
        mVpPhotos.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // A page past the end of rects, or any page when there are no rects, gets a null
                // rect; with 3 pictures and 2 rects, page 2 gets null.
                AnimationRectBean rect = rects != null && position < rects.size() ? rects.get(position) : null;
                return GalleryPictureFragment.newInstance(imageBeans.get(position), rect, position, startLoading);
            }

            @Override
            public int getCount() {
                return imageBeans.size();
            }
        });
        ViewPagerHelper.bind(mMiIndicator, mVpPhotos);
        // A single picture shows no indicator.
        mMiIndicator.setVisibility(imageBeans.size() > 1 ? View.VISIBLE : View.GONE);
        // Index 0 is already the first page; an out-of-range index such as 5 with 3 pictures
        // leaves the pager on page 0.
        if (currentIndex > 0 && currentIndex < imageBeans.size()) {
            mVpPhotos.setCurrentItem(currentIndex, false);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean onBackPressed() {
        mActivity.finish();
        return true;
    }
}
