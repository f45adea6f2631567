// Stand-in for GSYVideoPlayer's IjkPlayerManager (not served): the stand-in plays with the platform MediaPlayer, so
// there is no IJK log to set.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    public static void setLogLevel(int logLevel) {
    }
}
