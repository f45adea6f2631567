/*
 * Reads the photo paths, the ticked paths, the maximum and the start position from its arguments,
 * and pages through the photos with one PhotoViewPictureFragment per path. Every tick or page
 * change goes through refreshCheck, which syncs the check box and the counter on the complete
 * button. On complete, the ticked paths are posted on the EventBus and the activity finishes.
 */
package com.ellevan.abcplus.modules.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ToastUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * Pages through the photos; the check box ticks the current one (up to the maximum) and the
 * button shows how many are ticked.
 */
public class PhotoViewFragment extends TSFragment {

    public ViewPager mViewPager;
    public CheckBox mRbSelectPhoto;
    public TextView mBtComplete;
    public LinearLayout mActivityPhotoView;
    public RelativeLayout mRlBottomContainer;
    /**
     * Both lists default to empty, so missing arguments give an empty pager rather than null.
     */
    public ArrayList<String> allPhotos = new ArrayList<>();
    public ArrayList<String> selectedPhotos = new ArrayList<>();
    public int maxCount;

    public static PhotoViewFragment newInstance(@Nullable Bundle args) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_photo_view;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.getStringArrayList(PhotoViewActivity.EXTRA_ALL_PHOTOS) != null) {
                allPhotos = args.getStringArrayList(PhotoViewActivity.EXTRA_ALL_PHOTOS);
            }
            if (args.getStringArrayList(PhotoViewActivity.EXTRA_SELECTED_PHOTOS) != null) {
                // The ticked list is copied, so ticking and unticking do not change the argument
                // bundle's list.
                selectedPhotos = new ArrayList<>(args.getStringArrayList(PhotoViewActivity.EXTRA_SELECTED_PHOTOS));
            }
            // When the key is absent, the maximum defaults to the number of photos. For example, 5
            // photos without the key allow 5 ticks.
            maxCount = args.getInt(PhotoViewActivity.EXTRA_MAX_COUNT, allPhotos.size());
        }
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. The state
        // adapter can destroy pages that are off screen and rebuild them from allPhotos.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return PhotoViewPictureFragment.newInstance(allPhotos.get(position));
            }

            @Override
            public int getCount() {
                return allPhotos.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A new page may hold a different tick state, so the box and the counter are
                // refreshed.
                refreshCheck();
            }
        });
        // A click listener is used, not a checked-change listener, so refreshCheck can set the box
        // back after a refused tick without firing toggleCurrent again.
        mRbSelectPhoto.setOnClickListener(v -> toggleCurrent());
    }

    @Override
    protected void initData() {
        int position = getArguments() == null ? 0 : getArguments().getInt(PhotoViewActivity.EXTRA_POSITION, 0);
        // The position is clamped into the list. With 3 photos, 7 becomes 2 and -1 becomes 0. With
        // no photos, min gives -1 and max turns it into 0.
        mViewPager.setCurrentItem(Math.max(0, Math.min(position, allPhotos.size() - 1)), false);
        refreshCheck();
    }

    /**
     * Paths are matched by string equality. At the limit, a toast is shown and the selection stays
     * unchanged. The CheckBox has already ticked itself on click, so refreshCheck sets it back to
     * unticked.
     */
    public final void toggleCurrent() {
        if (allPhotos.isEmpty()) {
            return;
        }
        String photo = allPhotos.get(mViewPager.getCurrentItem());
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else if (selectedPhotos.size() >= maxCount) {
            ToastUtils.showToast(getContext(), "最多选择" + maxCount + "张");
        } else {
            selectedPhotos.add(photo);
        }
        refreshCheck();
    }

    public final void refreshCheck() {
        // An empty list always leaves the box unticked.
        boolean checked = !allPhotos.isEmpty() && selectedPhotos.contains(allPhotos.get(mViewPager.getCurrentItem()));
        mRbSelectPhoto.setChecked(checked);
        // The button text is formatted with the ticked count and the maximum.
        mBtComplete.setText(getString(R.string.photo_view_complete, selectedPhotos.size(), maxCount));
    }

    /**
     * Only the complete button is handled. The posted list keeps the order of the ticks: the paths
     * passed in come first, newly ticked ones are appended, and unticked ones are removed.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.bt_complete && getActivity() != null) {
            // The screens that open the preview wait for its result as they wait for the selector's.
            EventBus.getDefault().post(new Intent().putStringArrayListExtra(PhotoViewActivity.EXTRA_SELECTED_PHOTOS, selectedPhotos),
                    "sendDynamicPhotFirstOpenSendDynamicPage");
            // Finishes after posting, so the viewer closes once the result is out.
            getActivity().finish();
        }
    }
}
