/*
 * Analysis states; the clip recorder opens or extends a rally only on RALLY.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

/**
 * 实时球拍类姿态分析状态
 */
public enum RacketSportState {
    UNKNOWN,
    NOT_STARTED,
    READY,
    RALLY
}
