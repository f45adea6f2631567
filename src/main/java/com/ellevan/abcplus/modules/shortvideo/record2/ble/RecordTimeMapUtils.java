/*
 * Static helpers for maps from a string key to a time-ordered list of `RecordBean`. `mergeMaps`
 * drives the main path: it calls `mergeBean` for each incoming bean, and `mergeBean` folds
 * duplicates with `mergeBeans` or appends new ones. `mergeMaps` then sorts each touched list by
 * `time` and cuts it with `trimToLimit`. `markScoreAt` writes a new score into a list in place.
 * Beans are mutated in place and shared between lists rather than cloned.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

final class RecordTimeMapUtils {

    public RecordTimeMapUtils() {
    }

    /**
     * Removes from the front so that the last `limit` entries stay, which in a time-sorted list
     * are the newest. For example, size 7 with limit 5 drops indices 0 and 1. A limit of 0 or less
     * means no trimming.
     */
    public static void trimToLimit(ArrayList<RecordBean> list, int limit) {
        if (list == null || limit <= 0) {
            return;
        }
        if (list.size() > limit) {
            list.subList(0, list.size() - limit).clear();
        }
    }

    /**
     * Scans linearly using `RecordBean.equals` (`time` and `mac`). The first match is replaced by
     * the merged bean, which is the same mutated object. A bean with no match is appended at the
     * end, so the list may no longer be in order.
     */
    public static void mergeBean(ArrayList<RecordBean> list, RecordBean bean) {
        if (list == null || bean == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            RecordBean existing = list.get(i);
            if (bean.equals(existing)) {
                list.set(i, mergeBeans(existing, bean));
                return;
            }
        }
        list.add(bean);
    }

    /**
     * Mutates and returns `existing`. Counters take the maximum of the two beans, flags are OR-ed,
     * and a nonzero incoming score wins. The score delta is written only when either bean has one,
     * so an unset delta stays unset.
     */
    public static RecordBean mergeBeans(RecordBean existing, RecordBean incoming) {
        if (existing == null) {
            return incoming;
        }
        if (incoming == null) {
            return existing;
        }

        existing.setAddDuration(Math.max(existing.getAddDuration(), incoming.getAddDuration()));
        existing.updateTime = Math.max(existing.updateTime, incoming.updateTime);
        existing.count = Math.max(existing.count, incoming.count);
        // An incoming score of 0 cannot wipe out an existing score.
        existing.score = incoming.score != 0 ? incoming.score : existing.score;
        existing.setMarkerOnly(existing.isMarkerOnly() || incoming.isMarkerOnly());
        if (existing.hasScoreDelta() || incoming.hasScoreDelta()) {
            existing.setScoreDelta(Math.max(existing.getScoreDelta(), incoming.getScoreDelta()));
        }
        existing.totalBall = Math.max(existing.totalBall, incoming.totalBall);
        existing.okBall = Math.max(existing.okBall, incoming.okBall);
        existing.trans = existing.trans || incoming.trans;
        // Subtitles are never merged together; they are copied from the incoming bean only when
        // the existing list is null or empty.
        if ((existing.subtitles == null || existing.subtitles.isEmpty())
                && incoming.subtitles != null
                && !incoming.subtitles.isEmpty()) {
            existing.subtitles = new ArrayList<>(incoming.subtitles);
        }
        return existing;
    }

    /**
     * Each list is a new `ArrayList`, but it holds the same bean objects, so changing a bean
     * through the copy also changes it in the source. A null list becomes an empty one.
     */
    public static LinkedHashMap<String, ArrayList<RecordBean>> copyMap(LinkedHashMap<String, ArrayList<RecordBean>> source) {
        LinkedHashMap<String, ArrayList<RecordBean>> target = new LinkedHashMap<>();
        if (source == null || source.isEmpty()) {
            return target;
        }
        for (Map.Entry<String, ArrayList<RecordBean>> entry : source.entrySet()) {
            ArrayList<RecordBean> list = entry.getValue();
            target.put(entry.getKey(), list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
        return target;
    }

    /**
     * Null or empty source lists are skipped and create no key. A missing target list is created
     * on demand. Only the keys that were touched get sorted and trimmed.
     */
    public static void mergeMaps(LinkedHashMap<String, ArrayList<RecordBean>> target,
                                 LinkedHashMap<String, ArrayList<RecordBean>> source,
                                 int limit) {
        if (target == null || source == null || source.isEmpty()) {
            return;
        }

        for (Map.Entry<String, ArrayList<RecordBean>> entry : source.entrySet()) {
            String mac = entry.getKey();
            ArrayList<RecordBean> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> targetList = target.get(mac);
            if (targetList == null) {
                targetList = new ArrayList<>();
                target.put(mac, targetList);
            }
            for (RecordBean bean : list) {
                mergeBean(targetList, bean);
            }
            // Sorting is needed because `mergeBean` appends new beans at the end, and
            // `trimToLimit` assumes the oldest beans come first.
            Collections.sort(targetList, new Comparator<RecordBean>() {
                @Override
                public int compare(RecordBean o1, RecordBean o2) {
                    return Long.compare(o1.time, o2.time);
                }
            });
            trimToLimit(targetList, limit);
        }
    }

    /**
     * Every bean whose `time` equals `timeSec` gets the delta and takes `afterScore` as both score
     * and count. After a match, following marker-only or zero-delta beans whose max(count, score)
     * equals `beforeScore` or `afterScore` are moved to `afterScore`. The first bean that fails
     * this test stops the walk. For example, times 10, 12 (marker, score 3), 15 with `timeSec` 10
     * and 3→5: 10 and 12 become 5, and 15 ends the walk. Returns whether any bean matched.
     */
    public static boolean markScoreAt(ArrayList<RecordBean> beans, long timeSec, int beforeScore, int afterScore, int clipCount) {
        if (beans == null) {
            return false;
        }

        boolean updatedAny = false;
        for (RecordBean bean : beans) {
            if (bean.time == timeSec) {
                bean.setScoreDelta(clipCount);
                updatedAny = true;
                bean.score = afterScore;
                bean.count = afterScore;
            } else if (updatedAny) {
                int effectiveScore = Math.max(bean.count, bean.score);
                if ((bean.isMarkerOnly() || (bean.hasScoreDelta() && bean.getScoreDelta() == 0))
                        && (effectiveScore == beforeScore || effectiveScore == afterScore)) {
                    bean.score = afterScore;
                    bean.count = afterScore;
                    continue;
                }
                break;
            }
        }
        return updatedAny;
    }
}
