/*
 * Opens a full-screen image gallery inside a container fragment built from the launching intent's
 * extras. startGalleryWithLoading packs the image list, start index, loading flag and animation
 * rects into one bundle. getFragment passes that bundle unchanged to GalleryFragment.newInstance,
 * so these keys must match what the fragment reads. Back presses go to the container fragment
 * instead of the default handling.
 */
package com.ellevan.abcplus.modules.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.data.beans.AnimationRectBean;
import com.zhiqi.liuhaitools.LiuhaiScreenTools;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends TSActivity {

    public static void startGallery(Context context, int index, List<ImageBean> imags,List<AnimationRectBean> rects) {
        startGalleryWithLoading(context, index, imags, rects, false);
    }

    public static void startGalleryWithLoading(Context context, int index, List<ImageBean> imags,List<AnimationRectBean> rects,boolean startloading) {
        Intent intent = new Intent(context, GalleryActivity.class);
        Bundle bundle = new Bundle();
        // The casts require ArrayList arguments: any other List type throws ClassCastException,
        // while a null list passes through.
        bundle.putParcelableArrayList("imags", (ArrayList<? extends Parcelable>) imags);
        bundle.putInt("imags_positon", index);
        bundle.putBoolean("start_loding", startloading);
        bundle.putParcelableArrayList("rect", (ArrayList<? extends Parcelable>) rects);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        ((BaseFragment) mContanierFragment).onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8.0 系统上不设置屏幕方向，其余系统固定为竖屏
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This runs after super.onCreate, so it applies to a window that the base activity has
        // already set up.
        LiuhaiScreenTools.getInstance().applyToWindow(getWindow(), this);
    }

    @Override
    public void componentInject() {

    }

    @Override
    public boolean useWindowFullScreen() {
        return true;
    }

    @Override
    public Fragment getFragment() {
        // Extras may be null if the activity was started without going through
        // startGalleryWithLoading.
        return GalleryFragment.newInstance(getIntent().getExtras());
    }
}
