/*
 * Binds the fragment's ivAnimation field to a required view under the source view and nulls it on
 * unbind, which throws if called a second time.
 */
package com.ellevan.abcplus.modules.photopicker;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class PhotoViewPictureFragment_ViewBinding implements Unbinder {
    public PhotoViewPictureFragment target;

    @UiThread
    public PhotoViewPictureFragment_ViewBinding(PhotoViewPictureFragment target, View source) {
        this.target = target;

        // Fails at bind time if the id is missing, and stores the view as a plain View with no
        // cast.
        target.ivAnimation = Utils.findRequiredView(source, R.id.iv_animation, "field 'ivAnimation'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoViewPictureFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAnimation = null;
    }
}
