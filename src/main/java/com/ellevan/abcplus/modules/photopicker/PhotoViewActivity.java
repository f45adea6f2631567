/*
 * Starts the photo viewer. Both photo lists travel in the intent as path strings, together with
 * the animation rects, the maximum count and the start position. The activity then hands its whole
 * extras bundle to PhotoViewFragment as arguments.
 */
package com.ellevan.abcplus.modules.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.data.beans.AnimationRectBean;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;

import java.util.ArrayList;

import me.iwf.photopicker.entity.Photo;

/**
 * Full-screen pager over picked photos: one can be ticked or unticked, "完成" hands the ticked ones
 * to the screen that asked the photo selector last, and closes the viewer.
 */
public class PhotoViewActivity extends TSActivity {

    public static final String EXTRA_ALL_PHOTOS = "all_photos";
    /**
     * Uses the selector's key, so the viewer's result can be read like the selector's own.
     */
    public static final String EXTRA_SELECTED_PHOTOS = PhotoSelectorImpl.EXTRA_SELECTED_PHOTOS;
    public static final String EXTRA_RECTS = "animation_rects";
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_POSITION = "position";

    public static void startPhotoView(Activity activity, ArrayList<Photo> allPhotos, ArrayList<Photo> selectedPhotos,
                                      ArrayList<AnimationRectBean> rects, int maxCount, int position) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        // Photo objects are reduced to their paths because PhotoViewFragment reads string lists.
        bundle.putStringArrayList(EXTRA_ALL_PHOTOS, pathsOf(allPhotos));
        bundle.putStringArrayList(EXTRA_SELECTED_PHOTOS, pathsOf(selectedPhotos));
        bundle.putParcelableArrayList(EXTRA_RECTS, rects);
        bundle.putInt(EXTRA_MAX_COUNT, maxCount);
        bundle.putInt(EXTRA_POSITION, position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * A null list gives an empty list. Order and duplicates are kept.
     */
    public static ArrayList<String> pathsOf(ArrayList<Photo> photos) {
        ArrayList<String> paths = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                paths.add(photo.getPath());
            }
        }
        return paths;
    }

    @Override
    public void componentInject() {
    }

    @Override
    public PhotoViewFragment getFragment() {
        // The extras may be null; newInstance accepts a null bundle.
        return PhotoViewFragment.newInstance(getIntent().getExtras());
    }
}
