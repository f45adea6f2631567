/*
 * Holds one marked moment of a recording, identified by its `time` and `mac`, together with its
 * duration, score, ball counts, optional clip range and subtitles. The `SerializedName`
 * annotations fix the JSON keys Gson reads and writes. `equals` and `hashCode` use only `time` and
 * `mac`, and `RecordTimeMapUtils` relies on that to find and merge duplicates. Beans whose `mac`
 * equals one of the three constants, or that went through `applyFixedClip`, count as automatic
 * clips, and their displayed duration skips the global offsets from `RecordTimeHelper`.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecordBean implements Serializable {
    /**
     * `isAutoClip` compares these three values against `mac`.
     */
    public static final String aiRallyAuto = "ai_rally_auto";
    public static final String aiBasketballMadeAuto = "ai_basketball_made_auto";
    public static final String lifeSpeechAuto = "life_speech_auto";
    @SerializedName("mTime")
    public long time;
    @SerializedName("mMac")
    public String mac;
    @SerializedName("mAddDuration")
    public int addDuration; // add duration(sec)
    @SerializedName("mUpdateTime")
    public long updateTime;
    @SerializedName("mCount")
    public int count;
    @SerializedName("clipStartMs")
    public long clipStartMs;
    @SerializedName("clipEndMs")
    public long clipEndMs;
    @SerializedName("markerOnly")
    public boolean markerOnly;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("scoreDelta")
    public int scoreDelta;
    /**
     * This flag separates a delta explicitly set to zero from one never set; only `setScoreDelta`
     * turns it on.
     */
    @SerializedName("scoreDeltaKnown")
    public boolean scoreDeltaKnown;
    @SerializedName("customFixedClipRange")
    public boolean customFixedClipRange;


    @SerializedName("mScore")
    public int score;

    @SerializedName("subtitles")
    public List<FFBuildUtil.SubtitleInfo> subtitles = new ArrayList<>();

    @SerializedName("rosterGroup")
    public int rosterGroup;

    @SerializedName("isTrans")
    public boolean trans;

    /**
     * total basketball count
     */
    @SerializedName("totalBall")
    public int totalBall;

    /**
     * ok ball count
     */
    @SerializedName("okBall")
    public int okBall;

    /**
     * The clip range, score, score delta, flags, group and subtitles keep their field defaults.
     */
    public RecordBean(long time, String mac, int addDuration, int count, int totalBall, int okBall) {
        this.time = time;
        this.mac = mac;
        this.addDuration = addDuration;
        this.count = count;
        this.totalBall = totalBall;
        this.okBall = okBall;
    }

    /**
     * Returns the first non-blank `groupName` exactly as stored, without trimming. Returns null
     * when there is none. Null entries are skipped, but the list itself must not be null.
     */
    public static String firstGroupName(List<RecordBean> recordBeanList) {
        for (RecordBean recordBean : recordBeanList) {
            if (recordBean != null && recordBean.groupName != null && !recordBean.groupName.trim().isEmpty()) {
                return recordBean.groupName;
            }
        }
        return null;
    }

    /**
     * Invalid ranges are ignored and the old values kept. For example, (0, 500) is rejected
     * because the start must be strictly positive.
     */
    public void setClipRange(long startMs, long endMs) {
        if (startMs > 0 && endMs > startMs) {
            this.clipStartMs = startMs;
            this.clipEndMs = endMs;
        }
    }

    /**
     * Unlike `setClipRange`, this accepts a start of 0 and leaves `clipStartMs`/`clipEndMs`
     * untouched. It rewrites `time`, `updateTime` and `addDuration` instead. For example,
     * 1000..3500 gives 2.5 s, rounded up to 3. Changing `time` changes `equals` and `hashCode`.
     */
    public void applyFixedClip(long clipStartMs, long clipEndMs, long savedAtMs) {
        if (clipStartMs < 0 || clipEndMs <= clipStartMs) {
            return;
        }
        this.time = clipStartMs;
        this.updateTime = Math.max(clipStartMs, savedAtMs);
        this.addDuration = Math.max(1, (int) Math.ceil((clipEndMs - clipStartMs) / 1000.0));
        this.customFixedClipRange = true;
    }

    public void clearClipRange() {
        clipStartMs = 0;
        clipEndMs = 0;
    }

    /**
     * Uses the same validity test as `setClipRange`, so a cleared range of 0..0 reports false.
     */
    public boolean hasClipRange() {
        return clipStartMs > 0 && clipEndMs > clipStartMs;
    }

    public long getClipStartMs() {
        return clipStartMs;
    }

    public long getClipEndMs() {
        return clipEndMs;
    }

    public void setMarkerOnly(boolean markerOnly) {
        this.markerOnly = markerOnly;
    }

    public boolean isMarkerOnly() {
        return markerOnly;
    }

    /**
     * A negative delta is stored as 0 but still counts as known.
     */
    public void setScoreDelta(int scoreDelta) {
        this.scoreDeltaKnown = true;
        this.scoreDelta = Math.max(0, scoreDelta);
    }

    /**
     * Also true without the flag when a positive delta is present, for example one loaded from
     * JSON.
     */
    public boolean hasScoreDelta() {
        return scoreDeltaKnown || scoreDelta > 0;
    }

    public int getScoreDelta() {
        return Math.max(0, scoreDelta);
    }

    public boolean isAutoClip() {
        return customFixedClipRange || aiRallyAuto.equals(mac) || aiBasketballMadeAuto.equals(mac) || lifeSpeechAuto.equals(mac);
    }

    public boolean isCustomFixedClipRange() {
        return customFixedClipRange;
    }

    /**
     * Automatic clips return their own duration, at least 1. Other beans add two
     * `RecordTimeHelper` values, picked by team mode. For example, `addDuration` 10 with offset 3
     * and saved count 2 gives 15.
     */
    public int getDisplayDuration(boolean isTeamMode){
        if (isAutoClip()) {
            return Math.max(1, addDuration);
        }
        if(isTeamMode){
            return addDuration + RecordTimeHelper.getInstance().getTeamTimeOffset() + RecordTimeHelper.getInstance().getSavedAmount();
        }else {
            return addDuration + RecordTimeHelper.getInstance().getTimeOffsetSeconds() + RecordTimeHelper.getInstance().getSavedCount();
        }
    }

    public int getAddDuration() {
        return addDuration;
    }

    public void setAddDuration(int addDuration) {
        this.addDuration = addDuration;
    }

    /**
     * Identity is only `time` plus `mac`, so beans that differ in every other field are still
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecordBean that = (RecordBean) o;
        return time == that.time && Objects.equals(mac, that.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, mac);
    }
}
