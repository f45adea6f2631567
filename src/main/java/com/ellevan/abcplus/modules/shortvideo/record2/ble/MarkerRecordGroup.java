/*
 * Holds one group of marker records: its id, source, primary, fallback and last times, counts, a
 * flag, records grouped under string keys, and per-device summaries. MarkerRecordActivity reads
 * the times to find a video, the records to check them against a clip span, and the devices and
 * clip count for its totals.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** 打点记录的聚合分组 */
public class MarkerRecordGroup {
    public final String id;
    /** 组来源，同步录制的组为 "sync_record" */
    public final String source;
    public final long primaryTimeMs;
    public final long fallbackTimeMs;
    public final long lastTimeMs;
    public final int ballCount;
    public final boolean flagged;
    public final int clipCount;
    public final ArrayList<DeviceSummary> devices;
    public final LinkedHashMap<String, ArrayList<RecordBean>> records;

    /**
     * clipCount comes before ballCount here, unlike the field order. Both are ints, so swapped
     * arguments still compile.
     */
    public MarkerRecordGroup(String id,
                             String source,
                             long primaryTimeMs,
                             long fallbackTimeMs,
                             long lastTimeMs,
                             boolean flagged,
                             int clipCount,
                             int ballCount,
                             LinkedHashMap<String, ArrayList<RecordBean>> records,
                             List<DeviceSummary> devices) {
        this.id = id;
        this.source = source;
        this.primaryTimeMs = primaryTimeMs;
        this.fallbackTimeMs = fallbackTimeMs;
        this.lastTimeMs = lastTimeMs;
        this.flagged = flagged;
        this.clipCount = clipCount;
        this.ballCount = ballCount;
        this.records = RecordTimeMapUtils.copyMap(records);
        // A null device list becomes empty; otherwise the entries are placed in a new list owned
        // by the group.
        this.devices = new ArrayList<>(devices == null ? Collections.emptyList() : devices);
    }

    public int getBallCount() {
        return ballCount;
    }

    public List<DeviceSummary> getDevices() {
        // Returns a new list each call, so adding or removing entries does not change the group's
        // device list.
        return new ArrayList<>(devices);
    }

    public long getLastTimeMs() {
        return lastTimeMs;
    }

    public LinkedHashMap<String, ArrayList<RecordBean>> getRecords() {
        return RecordTimeMapUtils.copyMap(records);
    }

    public String getId() {
        return id;
    }

    public long getPrimaryTimeMs() {
        return primaryTimeMs;
    }

    public String getSource() {
        return source;
    }

    public long getFallbackTimeMs() {
        return fallbackTimeMs;
    }

    public int getClipCount() {
        return clipCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public static class DeviceSummary {
        public final int rank;
        public final String id;
        public final String name;
        public final int count;

        /**
         * Arguments are id, name, count, rank, which differs from the field order.
         */
        public DeviceSummary(String id, String name, int count, int rank) {
            this.rank = rank;
            this.id = id;
            this.name = name;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getRank() {
            return rank;
        }
    }
}
