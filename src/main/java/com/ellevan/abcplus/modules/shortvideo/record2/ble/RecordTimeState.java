/*
 * Holds the recording marks in three maps keyed by string. `pendingRecords` holds the current
 * lists, `committedRecords` holds the kept, time-sorted history, and `counters` holds per-key
 * integers. Every method is synchronized on the instance, so each call sees and leaves a
 * consistent state. Snapshot getters return new maps and lists that still share the bean objects.
 * Pending lists are set, reshaped by the consolidate and merge methods, and copied into the
 * committed map through `mergeIntoCommitted` using `RecordTimeMapUtils`. `updateRecord` touches
 * pending first and committed only after pending matched. Clearing pending also clears the
 * counters.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecordTimeState {

    /**
     * Lists written through `mergeIntoCommitted` or `replaceCommitted` are de-duplicated by
     * `equals`, sorted by time and trimmed to the given limit.
     */
    public final LinkedHashMap<String, ArrayList<RecordBean>> committedRecords = new LinkedHashMap<>();
    public final LinkedHashMap<String, ArrayList<RecordBean>> pendingRecords = new LinkedHashMap<>();
    /**
     * Besides holding counts, the presence of a key here decides which pending lists
     * `consolidateCountedPending` folds together.
     */
    public final LinkedHashMap<String, Integer> counters = new LinkedHashMap<>();

    public RecordTimeState() {
    }

    /**
     * The committed list is marked only when the pending list had a bean at `timeSec`. A missing
     * pending list yields false and changes nothing.
     */
    public synchronized boolean updateRecord(String mac, long timeSec, int beforeScore, int afterScore, int clipCount) {
        boolean markedPending = RecordTimeMapUtils.markScoreAt(
                pendingRecords.get(mac),
                timeSec,
                beforeScore,
                afterScore,
                clipCount
        );
        if (!markedPending) {
            return false;
        }

        RecordTimeMapUtils.markScoreAt(
                committedRecords.get(mac),
                timeSec,
                beforeScore,
                afterScore,
                clipCount
        );
        return true;
    }

    /**
     * Each non-empty pending list becomes a single new bean at `mergeTime`, with addDuration 50,
     * zero counts and all subtitles concatenated in list order. The bean takes `mac` from the
     * first bean, while the map keeps the original key. Work is done on a copy and then written
     * back through `replacePending`, which also drops the empty lists that were skipped here.
     */
    public synchronized void mergeIntoSingleBean(long mergeTime, int limit) {
        LinkedHashMap<String, ArrayList<RecordBean>> pendingSnapshot = getPendingSnapshot();
        for (Map.Entry<String, ArrayList<RecordBean>> entry : pendingSnapshot.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            List<FFBuildUtil.SubtitleInfo> subtitles = new ArrayList<>();
            RecordBean firstBean = entry.getValue().get(0);
            RecordBean recordBean = new RecordBean(mergeTime, firstBean.mac, 50, 0, 0, 0);
            for (RecordBean bean : entry.getValue()) {
                if (bean != null && bean.subtitles != null && !bean.subtitles.isEmpty()) {
                    subtitles.addAll(bean.subtitles);
                }
            }
            recordBean.subtitles = subtitles;
            ArrayList<RecordBean> oneList = new ArrayList<>();
            oneList.add(recordBean);
            entry.setValue(oneList);
        }
        replacePending(pendingSnapshot, limit);
    }

    /**
     * Committed beans earlier than startTime are dropped, a device left empty goes, and each list
     * keeps its last limit beans.
     */
    public synchronized void trimCommittedBefore(long startTime, int limit) {
        // The explicit iterator is needed so that entries can be removed during the loop.
        Iterator<Map.Entry<String, ArrayList<RecordBean>>> iterator = committedRecords.entrySet().iterator();
        while (iterator.hasNext()) {
            ArrayList<RecordBean> list = iterator.next().getValue();
            if (list != null) {
                list.removeIf(bean -> bean == null || bean.time < startTime);
            }
            if (list == null || list.isEmpty()) {
                iterator.remove();
            } else {
                RecordTimeMapUtils.trimToLimit(list, limit);
            }
        }
    }

    /**
     * Unlike `trimCommittedBefore`, this never removes keys, even when a list is empty.
     */
    public synchronized void trimCommitted(int limit) {
        for (Map.Entry<String, ArrayList<RecordBean>> entry : committedRecords.entrySet()) {
            RecordTimeMapUtils.trimToLimit(entry.getValue(), limit);
        }
    }

    /**
     * Committed records, pending records and counters all end up empty, because `clearPending`
     * also clears the counters.
     */
    public synchronized void resetRecords() {
        committedRecords.clear();
        clearPending();
    }

    public synchronized void clearCounters() {
        counters.clear();
    }

    /**
     * Counters are cleared here too, so anything that relies on them must be set up again after
     * this call.
     */
    public synchronized void clearPending() {
        pendingRecords.clear();
        counters.clear();
    }

    public synchronized boolean hasPending(String mac) {
        return pendingRecords.containsKey(mac);
    }

    public synchronized boolean hasCounter(String mac) {
        return counters.containsKey(mac);
    }

    /**
     * A null key is ignored, and an existing value is never overwritten.
     */
    public synchronized void putCounterIfAbsent(String mac, int count) {
        if (mac == null || counters.containsKey(mac)) {
            return;
        }
        counters.put(mac, count);
    }

    /**
     * Counts keys, not beans.
     */
    public synchronized int getPendingCount() {
        return pendingRecords.size();
    }

    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> getPendingSnapshot() {
        return RecordTimeMapUtils.copyMap(pendingRecords);
    }

    /**
     * Returns null when the key is absent, otherwise a new list holding the same beans.
     */
    public synchronized ArrayList<RecordBean> getPendingList(String mac) {
        ArrayList<RecordBean> list = pendingRecords.get(mac);
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * Both bounds are inclusive. Keys with no matching bean are left out of the result.
     */
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> getCommittedBetween(long startTime, long endTime) {
        LinkedHashMap<String, ArrayList<RecordBean>> result = new LinkedHashMap<>();
        if (committedRecords.isEmpty()) {
            return result;
        }
        for (Map.Entry<String, ArrayList<RecordBean>> entry : committedRecords.entrySet()) {
            ArrayList<RecordBean> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> hits = new ArrayList<>();
            for (RecordBean bean : list) {
                if (bean != null && bean.time >= startTime && bean.time <= endTime) {
                    hits.add(bean);
                }
            }
            if (!hits.isEmpty()) {
                result.put(entry.getKey(), hits);
            }
        }
        return result;
    }

    /**
     * Takes the larger of `time` and `updateTime` over all pending beans, and returns 0 when there
     * are none. For example, a bean with time 100 and updateTime 130 contributes 130.
     */
    public synchronized long getMaxEndTime() {
        long maxEndTime = 0;
        for (ArrayList<RecordBean> list : pendingRecords.values()) {
            if (list == null) {
                continue;
            }
            for (RecordBean bean : list) {
                if (bean == null) {
                    continue;
                }
                maxEndTime = Math.max(maxEndTime, Math.max(bean.time, bean.updateTime));
            }
        }
        return maxEndTime;
    }

    public synchronized int getCounterCount() {
        return counters.size();
    }

    public synchronized LinkedHashMap<String, Integer> getCounterSnapshot() {
        return new LinkedHashMap<>(counters);
    }

    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> getCommittedSnapshot() {
        return RecordTimeMapUtils.copyMap(committedRecords);
    }

    public synchronized int getCommittedCount() {
        int count = 0;
        for (ArrayList<RecordBean> list : committedRecords.values()) {
            if (list != null) {
                count += list.size();
            }
        }
        return count;
    }

    public synchronized boolean hasPendingRecords() {
        return !pendingRecords.isEmpty();
    }

    public synchronized boolean hasCounters() {
        return !counters.isEmpty();
    }

    /**
     * Gathers every pending bean in key order, sorts them if a comparator is given, and leaves
     * `publicMac` as the only key. When no bean is found, the map is left as it was, including any
     * empty lists. Counters are not touched.
     */
    public synchronized void consolidatePending(String publicMac, Comparator<RecordBean> comparator) {
        ArrayList<RecordBean> allPending = new ArrayList<>();
        for (ArrayList<RecordBean> list : pendingRecords.values()) {
            if (list != null) {
                allPending.addAll(list);
            }
        }
        if (allPending.isEmpty()) {
            return;
        }
        if (comparator != null) {
            Collections.sort(allPending, comparator);
        }
        pendingRecords.clear();
        pendingRecords.put(publicMac, allPending);
    }

    /**
     * Only keys that have a counter are moved into the combined list; the other keys stay as they
     * are. `publicMac` is then written last: an existing `publicMac` entry without a counter is
     * overwritten, while one with a counter was already folded into the combined list.
     */
    public synchronized void consolidateCountedPending(String publicMac, Comparator<RecordBean> comparator) {
        ArrayList<RecordBean> allPending = new ArrayList<>();
        Iterator<Map.Entry<String, ArrayList<RecordBean>>> iterator = pendingRecords.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<RecordBean>> entry = iterator.next();
            if (!counters.containsKey(entry.getKey())) {
                continue;
            }
            if (entry.getValue() != null) {
                allPending.addAll(entry.getValue());
            }
            iterator.remove();
        }
        if (allPending.isEmpty()) {
            return;
        }
        if (comparator != null) {
            Collections.sort(allPending, comparator);
        }
        pendingRecords.put(publicMac, allPending);
    }

    public synchronized void mergeIntoCommitted(LinkedHashMap<String, ArrayList<RecordBean>> recordMap, int limit) {
        RecordTimeMapUtils.mergeMaps(committedRecords, recordMap, limit);
    }

    /**
     * Stores a copy of the list. A null or empty list removes the key instead.
     */
    public synchronized void setPendingList(String mac, List<RecordBean> list) {
        if (mac == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            pendingRecords.remove(mac);
            return;
        }
        pendingRecords.put(mac, new ArrayList<>(list));
    }

    /**
     * Overwrites any existing value; a null key is ignored.
     */
    public synchronized void setCounter(String mac, int count) {
        if (mac == null) {
            return;
        }
        counters.put(mac, count);
    }

    /**
     * `removeAll` compares with `RecordBean.equals`, so any bean with the same `time` and `mac` is
     * removed, not only the identical object. Keys whose lists become empty are dropped.
     */
    public synchronized void removeCommitted(LinkedHashMap<String, ArrayList<RecordBean>> recordMap) {
        if (recordMap == null || recordMap.isEmpty() || committedRecords.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ArrayList<RecordBean>>> iterator = committedRecords.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<RecordBean>> entry = iterator.next();
            ArrayList<RecordBean> currentList = entry.getValue();
            ArrayList<RecordBean> removeList = recordMap.get(entry.getKey());
            if (currentList == null || currentList.isEmpty() || removeList == null || removeList.isEmpty()) {
                continue;
            }
            currentList.removeAll(removeList);
            if (currentList.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears the map and then merges, so the new lists are de-duplicated, sorted by time and
     * trimmed. The caller's lists are not kept, but their beans are.
     */
    public synchronized void replacePending(LinkedHashMap<String, ArrayList<RecordBean>> recordMap, int limit) {
        pendingRecords.clear();
        RecordTimeMapUtils.mergeMaps(pendingRecords, recordMap, limit);
    }

    public synchronized void replaceCommitted(LinkedHashMap<String, ArrayList<RecordBean>> recordMap, int limit) {
        committedRecords.clear();
        RecordTimeMapUtils.mergeMaps(committedRecords, recordMap, limit);
    }

    /**
     * Keeps every key and sets its value to 0, whereas `clearCounters` removes the keys.
     */
    public synchronized void resetCounters() {
        for (Map.Entry<String, Integer> entry : counters.entrySet()) {
            entry.setValue(0);
        }
    }
}
