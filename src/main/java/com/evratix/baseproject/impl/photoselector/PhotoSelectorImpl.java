package com.evratix.baseproject.impl.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evratix.baseproject.R;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.common.utils.SystemMediaPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.entity.Photo;

/**
 * Picks pictures for a screen: from the system's picker (several, up to a count) or a new one
 * from the camera. The chosen pictures are copied into the app and handed to the screen as
 * ImageBeans (imgUrl: the local path), after the ones it had chosen before.
 */
public class PhotoSelectorImpl {

    /**
     * The screen that asked last; pages that get picker results by event check it.
     */
    public static String CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = "";

    public static final int REQUEST_CODE_SELECTOR = 1000;
    public static final int REQUEST_CODE_CAMERA = 1001;
    /**
     * The paths of the photos left ticked in a preview, in a selector result: they are the whole
     * selection.
     */
    public static final String EXTRA_SELECTED_PHOTOS = "selected_photos";

    /**
     * Told of the pictures picked.
     */
    public interface IPhotoBackListener {
        void getPhotoSuccess(List<ImageBean> photoList);

        void getPhotoFailure(String errorMsg);
    }

    private final IPhotoBackListener mPhotoBackListener;
    private final Fragment mFragment;
    /**
     * The shape a picked picture is cropped to; pictures are taken whole (no crop tool is served).
     */
    private final int mCropShape;
    private int mMaxCount;
    private final List<ImageBean> mSelected = new ArrayList<>();
    private File mCameraFile;

    public PhotoSelectorImpl(IPhotoBackListener photoBackListener, Fragment fragment, int cropShape) {
        this.mPhotoBackListener = photoBackListener;
        this.mFragment = fragment;
        this.mCropShape = cropShape;
    }

    /**
     * Opens the picker for up to maxCount pictures, counting the ones already chosen.
     */
    public void getPhotoListFromSelector(int maxCount, ArrayList<Photo> selectedPhotos) {
        keepSelected(selectedPhotos);
        mMaxCount = maxCount;
        int left = Math.max(1, maxCount - mSelected.size());
        mFragment.startActivityForResult(SystemMediaPicker.createImagePickerIntent(left > 1, left), REQUEST_CODE_SELECTOR);
    }

    /**
     * Takes one picture with the camera.
     */
    public void getPhotoFromCamera(ArrayList<Photo> selectedPhotos) {
        keepSelected(selectedPhotos);
        mMaxCount = mSelected.size() + 1;
        try {
            File dir = new File(mFragment.requireContext().getCacheDir(), SystemMediaPicker.CACHE_DIR_PICKED_IMAGES);
            dir.mkdirs();
            mCameraFile = File.createTempFile("camera", ".jpg", dir);
            Uri output = FileProvider.getUriForFile(mFragment.requireContext(),
                    mFragment.requireContext().getPackageName() + ".fileprovider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mFragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (IOException | RuntimeException e) {
            mPhotoBackListener.getPhotoFailure(mFragment.getString(R.string.photo_camera_fail_base));
        }
    }

    private void keepSelected(ArrayList<Photo> selectedPhotos) {
        mSelected.clear();
        if (selectedPhotos != null) {
            for (Photo photo : selectedPhotos) {
                mSelected.add(toImageBean(photo.getPath()));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<ImageBean> result = new ArrayList<>(mSelected);
        try {
            if (requestCode == REQUEST_CODE_SELECTOR && data != null && data.hasExtra(EXTRA_SELECTED_PHOTOS)) {
                result.clear();
                for (String path : data.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS)) {
                    result.add(toImageBean(path));
                }
            } else if (requestCode == REQUEST_CODE_SELECTOR) {
                for (Uri uri : SystemMediaPicker.extractResultUris(data)) {
                    if (mMaxCount > 0 && result.size() >= mMaxCount) {
                        break;
                    }
                    File file = SystemMediaPicker.copyImageUriToCache(mFragment.requireContext(), uri);
                    result.add(toImageBean(file.getAbsolutePath()));
                }
            } else if (requestCode == REQUEST_CODE_CAMERA && mCameraFile != null && mCameraFile.length() > 0) {
                result.add(toImageBean(mCameraFile.getAbsolutePath()));
            } else {
                return;
            }
        } catch (IOException | RuntimeException e) {
            mPhotoBackListener.getPhotoFailure(mFragment.getString(R.string.photo_pick_fail_base));
            return;
        }
        mPhotoBackListener.getPhotoSuccess(result);
    }

    /**
     * A picked file as an ImageBean: its path, type and size.
     */
    static ImageBean toImageBean(String path) {
        ImageBean bean = new ImageBean();
        bean.setImgUrl(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        bean.setMime(options.outMimeType);
        bean.setDimension(new ImageBean.Dimension(options.outWidth, options.outHeight));
        return bean;
    }
}
