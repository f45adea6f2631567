/*
 * Binds the search fragment's views into its fields by id when created, and clears them on unbind
 * so the fragment holds no views afterwards. It covers the cancel text, an editable search field
 * with delete support, the no-location and current-location labels, and two images.
 */
package com.ellevan.abcplus.modules.chat.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.edittext.DeleteEditText;

// 搜索地址页布局注解
public class LocationFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    public LocationFragment target;

    @UiThread
    public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;

        // Each lookup throws if the view is absent or of another type. The search field is found
        // through com.fenrerix.video.R, not this app's R.
        target.mTvSearchCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvSearchCancel'", TextView.class);
        target.mTvSearch = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_center, "field 'mTvSearch'", DeleteEditText.class);
        target.mTvNoLocation = Utils.findRequiredViewAsType(source, R.id.tv_nolocation, "field 'mTvNoLocation'", TextView.class);
        target.mTvCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'mTvCurrentLocation'", TextView.class);
        target.mIvAnimation = Utils.findRequiredViewAsType(source, R.id.iv_animation, "field 'mIvAnimation'", ImageView.class);
        target.mIvLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'mIvLocation'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationFragment target = this.target;
        // unbind may run only once per binding; a second call throws instead of quietly nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding keeps no reference to the fragment once unbind
        // returns.
        this.target = null;

        target.mTvSearchCancel = null;
        target.mTvSearch = null;
        target.mTvNoLocation = null;
        target.mTvCurrentLocation = null;
        target.mIvAnimation = null;
        target.mIvLocation = null;
    }
}
