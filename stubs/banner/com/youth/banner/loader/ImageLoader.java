// Stand-in for banner 1.x's ImageLoader, as the app's fork has it (its pages are FilterImageViews).
package com.youth.banner.loader;

import android.content.Context;

import com.evratix.baseproject.widget.imageview.FilterImageView;

public abstract class ImageLoader implements ImageLoaderInterface<FilterImageView> {
    @Override
    public FilterImageView createImageView(Context context) {
        return new FilterImageView(context);
    }
}
