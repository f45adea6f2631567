// Stand-in for banner 1.x's ImageLoaderInterface (2.x, which is served, dropped it): makes and fills the image
// view of each banner page.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    T createImageView(Context context);

    /** Loads the image at path into the view, telling onImageSourceReady (if any) whether it loaded. */
    void displayImage(Context context, Object path, T imageView, OnImageSourceReady onImageSourceReady);

    /** Loads a base64 image into the view. */
    void displayImage(Context context, String base64, T imageView);

    interface OnImageSourceReady {
        void onImageSourceRead(boolean ready);
    }
}
