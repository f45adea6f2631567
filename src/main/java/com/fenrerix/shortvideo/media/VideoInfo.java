/*
 * Holds one video's location, names, times, size and stream details so they can be passed between
 * screens. writeToParcel and the Parcel constructor go field by field in one fixed order. Java
 * serialization skips the transient Uri and keeps only uriString, which setUri keeps in step and
 * getUri parses back on first use. selected carries list selection state along with the media
 * data.
 */
package com.fenrerix.shortvideo.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One video of the phone or of the app's folders: where it is, its name, times, size and frame.
 * It travels in intents (Parcelable) and in bundles as Serializable; the Uri travels as text.
 */
public class VideoInfo implements Parcelable, Serializable {

    /**
     * Declared explicitly, so the serialized form does not depend on a computed id.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String path;
    /**
     * Marked transient because android.net.Uri is not Serializable; only uriString is written.
     */
    private transient Uri uri;
    private String uriString;
    private String coverPath;
    /** MediaStore DATE_ADDED in seconds, or a file's lastModified in milliseconds. */
    private String date;
    private String createTime;
    private String recordTime;
    /** Milliseconds. */
    private int duration;
    private long size;
    private int width;
    private int height;
    private int rotation;
    private int bitrate;
    private int frameRate;
    private boolean selected;

    public VideoInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one must go at the same
     * place in the other, or every later value is misread.
     */
    protected VideoInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        // Only the text form travels; getUri rebuilds the Uri from it.
        uriString = in.readString();
        coverPath = in.readString();
        date = in.readString();
        createTime = in.readString();
        recordTime = in.readString();
        duration = in.readInt();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        bitrate = in.readInt();
        frameRate = in.readInt();
        // A boolean travels as one byte, 0 meaning false.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(uriString);
        dest.writeString(coverPath);
        dest.writeString(date);
        dest.writeString(createTime);
        dest.writeString(recordTime);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
        dest.writeInt(bitrate);
        dest.writeInt(frameRate);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            // Used by the platform to build arrays of this type from a Parcel.
            return new VideoInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name without its extension, as MediaStore's TITLE. */
    public String getTitle() {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Because of dot > 0, a name starting with its only dot, such as ".mp4", stays whole.
        // "a.b.mp4" gives "a.b", since only the last extension is removed.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        // Parses once and caches the result, so a copy that came through a Parcel or Java
        // serialization gets its Uri back on the first call.
        if (uri == null && uriString != null) {
            uri = Uri.parse(uriString);
        }
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // Keeps both forms together. Null clears both, so getUri then returns null.
        this.uriString = uri == null ? null : uri.toString();
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
