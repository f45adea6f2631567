/*
 * Binds a PhotoViewFragment's view fields to views found under a source view and sends clicks on
 * the complete button to the fragment's onClick. unbind later reverses this by clearing those
 * fields and the listener. The constructor does all the lookups, and unbind can succeed only once
 * per binding.
 */
package com.ellevan.abcplus.modules.photopicker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class PhotoViewFragment_ViewBinding implements Unbinder {
    public PhotoViewFragment target;

    /**
     * The button view is kept here so that unbind can detach its listener after the fragment's own
     * field has been nulled.
     */
    public View btCompleteView;

    @UiThread
    public PhotoViewFragment_ViewBinding(final PhotoViewFragment target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_photos, "field 'mViewPager'", ViewPager.class);
        target.mRbSelectPhoto = Utils.findRequiredViewAsType(source, R.id.rb_select_photo, "field 'mRbSelectPhoto'", CheckBox.class);
        // One required lookup serves both the field and the click listener, so the view is fetched
        // untyped and cast separately.
        view = Utils.findRequiredView(source, R.id.bt_complete, "field 'mBtComplete' and method 'onClick'");
        target.mBtComplete = Utils.castView(view, R.id.bt_complete, "field 'mBtComplete'", TextView.class);
        btCompleteView = view;
        // The debouncing listener filters out rapid repeated taps before they reach the fragment's
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mActivityPhotoView = Utils.findRequiredViewAsType(source, R.id.activity_photo_view, "field 'mActivityPhotoView'", LinearLayout.class);
        target.mRlBottomContainer = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.rl_bottom_container, "field 'mRlBottomContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoViewFragment target = this.target;
        // target is nulled on the first call, so any later unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mRbSelectPhoto = null;
        target.mBtComplete = null;
        target.mActivityPhotoView = null;
        target.mRlBottomContainer = null;

        // Removing the listener drops the button's reference to the fragment through the anonymous
        // listener.
        btCompleteView.setOnClickListener(null);
        btCompleteView = null;
    }
}
