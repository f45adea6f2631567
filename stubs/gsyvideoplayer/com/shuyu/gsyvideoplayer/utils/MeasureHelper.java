// Stand-in for GSYVideoPlayer's MeasureHelper (not served).
package com.shuyu.gsyvideoplayer.utils;

public class MeasureHelper {
    /** The size of the video a render view shows. */
    public interface MeasureFormVideoParamsListener {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();
    }
}
