/*
 * Connects CoverFragment's view fields to its inflated layout. The constructor looks up six views
 * in the source view by id and casts each to its field type. unbind nulls those fields and
 * releases the fragment, and may succeed only once.
 */
package com.ellevan.abcplus.modules.shortvideo.cover;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.helper.VideoCoverView;
import com.fenrerix.shortvideo.view.VideoPreviewView;

public class CoverFragment_ViewBinding implements Unbinder {
    public CoverFragment target;

    @UiThread
    public CoverFragment_ViewBinding(CoverFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, naming the field in its message.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoPreviewView.class);
        target.mToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'mToolbarRight'", TextView.class);
        // The three toolbar ids resolve through com.fenrerix.video.R, not the app's own R.
        target.mToolbarLeft = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_left, "field 'mToolbarLeft'", TextView.class);
        target.mToolbarCenter = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_center, "field 'mToolbarCenter'", TextView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.rl_toolbar, "field 'mToolBar'", RelativeLayout.class);
        target.mVideoCoverView = Utils.findRequiredViewAsType(source, R.id.vc_cover_container, "field 'mVideoCoverView'", VideoCoverView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CoverFragment target = this.target;
        // A second unbind fails here because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the view references lets the destroyed views be collected while the fragment
        // object lives on.
        target.mVideoView = null;
        target.mToolbarRight = null;
        target.mToolbarLeft = null;
        target.mToolbarCenter = null;
        target.mToolBar = null;
        target.mVideoCoverView = null;
    }
}
