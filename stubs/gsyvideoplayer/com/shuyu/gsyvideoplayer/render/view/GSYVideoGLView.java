// Stand-in for GSYVideoPlayer's GSYVideoGLView (not served): the stand-in renders on a TextureView; only the shader
// type the players pass along is kept.
package com.shuyu.gsyvideoplayer.render.view;

public class GSYVideoGLView {
    public interface ShaderInterface {
    }
}
