package com.ellevan.abcplus.modules.shortvideo.record2;

import java.io.Serializable;

/**
 * The result of one take, handed back to the caller under "record_return_entity". duration is the
 * text the recorder reports, in seconds. primaryPath and secondaryPath are the files a discard
 * deletes: the video, and a second file of the same take (null when there is none).
 */
public class RecordReturnEntity implements Serializable {
    public String folder;
    public String videoPath;
    public String coverPath;
    public int rotation;
    public int width;
    public int height;
    public String duration;
    public long size;
    public String primaryPath;
    public String secondaryPath;

    public RecordReturnEntity(String folder, String videoPath, int width, int height, String duration, long size) {
        this.folder = folder;
        this.videoPath = videoPath;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = size;
        this.primaryPath = videoPath;
    }
}
