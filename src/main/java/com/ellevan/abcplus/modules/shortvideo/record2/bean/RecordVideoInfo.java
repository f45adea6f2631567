/*
 * A mutable holder pairing a recorded video's path with a timestamp, exposed both as public fields
 * and through getters and setters.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.bean;

public class RecordVideoInfo {

    public String path; // 视频路径
    public long timestamp;// 视频经过的时间

    public long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
