// Stand-in for XPopup's XPopupImageLoader (not served): how the image viewer loads and saves its images.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.photoview.PhotoView;

import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object url, ImageView imageView, PhotoView snapshotView);

    File getImageFile(Context context, Object uri);
}
