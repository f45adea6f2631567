/*
 * Shows one gallery page. onCreate builds the component and sets the injected GalleryPresenter,
 * initView reads the picture, rect and position from the arguments and wires the clicks, and
 * initData asks the presenter to check the picture, which answers by calling reLoadImage or by
 * warning. reLoadImage loads into mIvPager, or into mIvOriginPager for the original, and decides
 * from the loaded size whether the original button appears.
 */
package com.ellevan.abcplus.modules.gallery;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AnimationRectBean;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;

/**
 * One picture of the gallery. The picture shows at once; "查看原图" loads the original over it, a
 * GIF can be paused and played again, and a paid picture asks the presenter first.
 */
public class GalleryPictureFragment extends TSFragment<GalleryConstract.Presenter> implements GalleryConstract.View {

    public GalleryPresenter mGalleryPresenter;

    public FrameLayout mFlGalleryPhoto;
    public FrameLayout mFlImageContaienr;
    public ImageView mIvOriginPager;
    public ImageView mIvPager;
    public ImageView mPbProgressImage;
    public TextView mTvOriginPhoto;
    public ImageView mIvGifControl;

    public ImageBean mImageBean;
    public AnimationRectBean mRect;
    public int mPosition;

    public static GalleryPictureFragment newInstance(ImageBean imageBean, AnimationRectBean rect, int position, boolean startLoading) {
        GalleryPictureFragment fragment = new GalleryPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", imageBean);
        bundle.putParcelable("rect", rect);
        bundle.putInt("position", position);
        bundle.putBoolean("start_loding", startLoading);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerGalleryComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new GalleryPresenterModule(this))
                .build().inject(this);
        setPresenter(mGalleryPresenter);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_gallery_picture;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            mImageBean = getArguments().getParcelable("image");
            mRect = getArguments().getParcelable("rect");
            mPosition = getArguments().getInt("position");
        }
        // Taps on the page and on either picture all go to the activity's back handling.
        mFlGalleryPhoto.setOnClickListener(v -> mActivity.onBackPressed());
        mIvPager.setOnClickListener(v -> mActivity.onBackPressed());
        mIvOriginPager.setOnClickListener(v -> mActivity.onBackPressed());
        mTvOriginPhoto.setOnClickListener(v -> reLoadImage(true));
        mIvGifControl.setOnClickListener(v -> toggleGif());
        // A picture counts as GIF when its mime holds "gif"; a null bean or mime hides the pause
        // control.
        boolean gif = mImageBean != null && mImageBean.getMime() != null && mImageBean.getMime().contains("gif");
        mIvGifControl.setVisibility(gif ? View.VISIBLE : View.GONE);
        // The original button and view start hidden; onResourceReady may show the button once the
        // first load finishes.
        mTvOriginPhoto.setVisibility(View.GONE);
        mIvOriginPager.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Loading starts only through checkNote, so without a presenter the picture never loads.
        // checkNote reads mImageBean, which initView sets, so this must run after initView.
        if (mGalleryPresenter != null) {
            mGalleryPresenter.checkNote(mPosition);
        }
    }

    @Override
    public ImageBean getCurrentImageBean() {
        return mImageBean;
    }

    /**
     * Loads the picture into the page, or its original over it; the progress mark shows until it
     * is in.
     */
    @Override
    public void reLoadImage(boolean loadOrignel) {
        Object model = imageModel();
        // No bean or no address means nothing is loaded and the progress mark is not shown.
        if (model == null) {
            return;
        }
        ImageView target = loadOrignel ? mIvOriginPager : mIvPager;
        target.setVisibility(View.VISIBLE);
        mPbProgressImage.setVisibility(View.VISIBLE);
        // The original is decoded at its own size; the shown picture at the size of its view.
        Glide.with(this).load(model)
                .override(loadOrignel ? Target.SIZE_ORIGINAL : -1)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object m, Target<Drawable> t, boolean isFirstResource) {
                        // The progress mark is hidden on failure too; returning false lets Glide
                        // go on with its normal error handling for the target.
                        mPbProgressImage.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                        mPbProgressImage.setVisibility(View.GONE);
                        // The original is offered only over a picture shown smaller than it is.
                        boolean hasLarger = mImageBean.getDimension() != null
                                && mImageBean.getDimension().getWidth() > resource.getIntrinsicWidth();
                        // Shown only after a normal load, never after the original itself.
                        mTvOriginPhoto.setVisibility(!loadOrignel && hasLarger ? View.VISIBLE : View.GONE);
                        return false;
                    }
                })
                .into(target);
        if (loadOrignel) {
            // Hides the button as soon as the original is requested, before its load ends, so it
            // cannot be tapped again meanwhile.
            mTvOriginPhoto.setVisibility(View.GONE);
        }
    }

    private Object imageModel() {
        if (mImageBean == null) {
            return null;
        }
        // Picks a local uri first, then url when non-empty, else imgUrl; imgUrl may itself be
        // null, which stops the load.
        if (mImageBean.getUri() != null) {
            return mImageBean.getUri();
        }
        return TextUtils.isEmpty(mImageBean.getUrl()) ? mImageBean.getImgUrl() : mImageBean.getUrl();
    }

    private void toggleGif() {
        Drawable drawable = mIvPager.getDrawable();
        // Only the normal picture view is toggled; while it is still loading or holds a still
        // image the drawable is not Animatable and the tap does nothing.
        if (drawable instanceof Animatable) {
            Animatable gif = (Animatable) drawable;
            if (gif.isRunning()) {
                gif.stop();
            } else {
                gif.start();
            }
        }
    }
}
