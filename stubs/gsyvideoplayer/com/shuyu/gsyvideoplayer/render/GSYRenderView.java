// Stand-in for GSYVideoPlayer's GSYRenderView (not served): puts a player's render view into its container.
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

public class GSYRenderView {
    protected View mShowView;

    public View getShowView() {
        return mShowView;
    }

    public void requestLayout() {
        if (mShowView != null) mShowView.requestLayout();
    }

    /** Adds a TextureView render view, centred, to the container. */
    public void addView(Context context, ViewGroup textureViewContainer, int rotate, IGSYSurfaceListener surfaceListener,
                        MeasureHelper.MeasureFormVideoParamsListener videoParamsListener, GSYVideoGLView.ShaderInterface effectFilter,
                        float[] transform, GSYVideoGLViewBaseRender customRender, int renderMode) {
        // Always builds a TextureView and ignores effectFilter, transform, customRender and
        // renderMode, while the library chooses the render view type from its settings.
        GSYTextureView textureView = new GSYTextureView(context);
        textureView.setIGSYSurfaceListener(surfaceListener);
        textureView.setVideoParamsListener(videoParamsListener);
        textureView.setRotation(rotate);
        mShowView = textureView;
        if (textureViewContainer.getChildCount() > 0) textureViewContainer.removeAllViews();
        textureViewContainer.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
