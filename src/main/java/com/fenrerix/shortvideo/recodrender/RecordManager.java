package com.fenrerix.shortvideo.recodrender;

/** Holds the path of the video that the recorder last wrote. */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private String videoPath;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
