// Stand-in for GSYVideoPlayer's GSYVideoGLViewBaseRender (not served): GL renderers are not rebuilt; only the type
// the players pass along is kept.
package com.shuyu.gsyvideoplayer.render.glrender;

public abstract class GSYVideoGLViewBaseRender {
}
