package com.ellevan.abcplus.modules.shortvideo.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Plays the list's video whose centre lies in the play band [rangeTop, rangeBottom] of the
 * screen, the band the video list gives as half the screen height +/- 180 dp.
 */
public class ScrollCalculatorHelper {

    public final int playId;
    public final int rangeTop;
    public final int rangeBottom;
    /** The player started last; null once stopped. */
    public GSYBaseVideoPlayer playingPlayer;

    public ScrollCalculatorHelper(int playId, int rangeTop, int rangeBottom) {
        this.playId = playId;
        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
    }

    /**
     * Starts the first visible player whose centre is inside the band, unless it already plays.
     */
    public void checkPlay(RecyclerView view, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int[] location = new int[2];
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            View player = child == null ? null : child.findViewById(playId);
            if (!(player instanceof GSYBaseVideoPlayer)) {
                continue;
            }
            player.getLocationOnScreen(location);
            int center = location[1] + player.getHeight() / 2;
            if (center >= rangeTop && center <= rangeBottom) {
                GSYBaseVideoPlayer videoPlayer = (GSYBaseVideoPlayer) player;
                if (!videoPlayer.isCurrentMediaListener()) {
                    videoPlayer.startPlayLogic();
                }
                playingPlayer = videoPlayer;
                return;
            }
        }
    }

    public void stopPlay() {
        if (playingPlayer != null) {
            playingPlayer.getCurrentPlayer().onVideoPause();
        }
    }

    public void release() {
        playingPlayer = null;
        GSYVideoManager.releaseAllVideos();
    }
}
