// Stand-in for XPopup's ImageViewerPopupView (not served): a full-screen pager of images, loaded by its XPopupImageLoader.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    public List<Object> urls = new ArrayList<>();
    public int position;
    public boolean isInfinite;
    /**
     * The isShowIndicator, isShowPlaceholder and isShowSaveBtn flags are never read in this stub.
     * XPopup uses them to hide the page indicator, show a placeholder and show a save button.
     */
    public boolean isShowIndicator = true;
    public boolean isShowPlaceholder = true;
    public boolean isShowSaveBtn = true;
    public int bgColor = Color.BLACK;
    public ViewPager pager;
    public TextView tv_pager_indicator;
    public PhotoView snapshotView;
    public XPopupImageLoader imageLoader;
    public ImageView srcView;
    public OnSrcViewUpdateListener srcViewUpdateListener;
    private View mCurrentView;

    public ImageViewerPopupView(Context context) {
        super(context);
        popupInfo.hasShadowBg = false;
    }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls = urls;
        return this;
    }

    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        this.srcViewUpdateListener = listener;
        return this;
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    public View getmCurrentView() {
        return mCurrentView;
    }

    @Override
    protected void initPopupContent() {
        // No save button is built and snapshotView stays invisible, so the viewer has no open or
        // close transition from srcView. XPopup's viewer animates the image to and from the source
        // view's bounds.
        super.initPopupContent();
        snapshotView = new PhotoView(getContext());
        snapshotView.setVisibility(INVISIBLE);
        addView(snapshotView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager = new ViewPager(getContext());
        addView(pager, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv_pager_indicator = new TextView(getContext());
        tv_pager_indicator.setTextColor(Color.WHITE);
        addView(tv_pager_indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return isInfinite ? Integer.MAX_VALUE / 2 : urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                return getInstantateItemView(container, position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                mCurrentView = (View) object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                showIndicator();
                if (srcViewUpdateListener != null) srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, page);
            }
        });
        pager.setCurrentItem(position, false);
        showIndicator();
    }

    @Override
    public BasePopupView show() {
        BasePopupView shown = super.show();
        setBackgroundColor(bgColor);
        return shown;
    }

    private void showIndicator() {
        if (urls.size() > 1) tv_pager_indicator.setText((position % urls.size() + 1) + "/" + urls.size());
    }

    /** The page view for a position: an image view loaded by the image loader; a click closes, a long click asks onImageLongClicked. */
    protected Object getInstantateItemView(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        int index = isInfinite ? position % urls.size() : position;
        if (imageLoader != null) imageLoader.loadImage(index, urls.get(index), photoView, snapshotView);
        photoView.setOnClickListener(v -> dismiss());
        photoView.setOnLongClickListener(v -> onImageLongClicked(position));
        container.addView(photoView);
        return photoView;
    }

    protected boolean onImageLongClicked(int position) {
        return false;
    }

    /** Saves the current image to the gallery, read through the image loader off the main thread. */
    public void save() {
        if (imageLoader == null || urls.isEmpty()) return;
        Object url = urls.get(isInfinite ? position % urls.size() : position);
        Context context = getContext();
        new Thread(() -> {
            File file = imageLoader.getImageFile(context, url);
            Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, file.getName(), null);
            }
        }).start();
    }
}
