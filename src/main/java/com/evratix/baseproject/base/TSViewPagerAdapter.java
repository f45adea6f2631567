/*
 * A FragmentStatePagerAdapter that swaps its page list, and optional titles, through bindData,
 * which calls notifyDataSetChanged. getItemPosition then keeps fragments still in the new list and
 * drops the others. instantiateItem and destroyItem also add or remove each fragment's root view
 * in the container directly. saveState returns null, so nothing is saved for the pager to restore.
 */
package com.evratix.baseproject.base;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * @describe 基类adapter，可以动态地添加显示的fragment
 */
public class TSViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until a bindData call, so bindData must run before the pager calls getCount, getItem or
     * destroyItem.
     */
    private List<Fragment> list;
    /**
     * Indexed like list, so when set it needs at least as many entries as list.
     */
    private String[] mLitles;

    public TSViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void bindData(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        super.destroyItem(container, position, object);
        View fragmentView = null;
        if (object instanceof Fragment) {
            fragmentView = ((Fragment) object).getView();
        }

        // The size check covers a list replaced by a shorter one. For example, destroying position
        // 3 after binding two fragments skips the lookup.
        if (null == fragmentView && position < list.size()) {
            fragmentView = list.get(position).getView();
        }

        if (null != fragmentView) {
            container.removeView(fragmentView);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public List<Fragment> getFragmens() {
        return list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // 列表中仍包含该 fragment 则保持不变，否则移除
        if (list.contains(object)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    public void bindData(List<Fragment> list, String[] litles) {
        this.list = list;
        this.mLitles = litles;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mLitles != null) {
            return mLitles[position];
        } else {
            return super.getPageTitle(position);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only a fragment that already has a view gets that view added to the container here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        View fragmentView = fragment.getView();
        if (null != fragmentView) {
            container.addView(fragmentView);
        }
        return fragment;
    }

    /**
     * Returning null means the pager gets no saved fragment states back when it restores.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
